package uk.ac.lanmevex.jast.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Java class of the <code>Catalogue</code> element of Catalogue.xml: 
 * the root, holding films and television shows. Following the conventions 
 * of Unmarshaller and Marshaller, the children are held in fields with an 
 * add-method named after their class.
 */
public class Catalogue {

	// the films, in the order added
	private List<Film> films = new ArrayList<Film>();

	// the television shows, in the order added
	private List<TVShow> tvShows = new ArrayList<TVShow>();

	public List<Film> getFilms() {
		return films;
	}

	public void addFilm(Film film) {
		films.add(film);
	}

	public List<TVShow> getTvShows() {
		return tvShows;
	}

	public void addTVShow(TVShow tvShow) {
		tvShows.add(tvShow);
	}
}
