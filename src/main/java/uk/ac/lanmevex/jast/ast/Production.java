/*
 * Shared data of films and shows: two attribute values and at most one Title and one Director,
 * each held in a plain field.
 */
package uk.ac.lanmevex.jast.ast;

/**
 * The common Java base of the <code>Film</code> and <code>TVShow</code> elements
 * of Catalogue.xml, which the schema gives the one type Production: 
 * the attributes <code>date</code> (its year) and <code>rating</code>, 
 * and a Title and a Director as children. Each attribute is a field with 
 * get and set methods; each child is a field with an add-method.
 */
public abstract class Production {

	/**
	 * 0 until setDate is called.
	 */
	private int date;

	private String rating;

	private Title title;

	private Director director;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public String getRating() {
		return rating;
	}

	public void setRating(String rating) {
		this.rating = rating;
	}

	public Title getTitle() {
		return title;
	}

	/**
	 * Replaces any earlier Title, so with two Title children only the last is kept.
	 */
	public void addTitle(Title title) {
		this.title = title;
	}

	public Director getDirector() {
		return director;
	}

	public void addDirector(Director director) {
		this.director = director;
	}
}
