/*
 * Root of the catalogue object tree: productions of either subclass share one list in the order
 * added, so films and shows stay interleaved as in the document.
 */
package uk.ac.lanmevex.jast.ast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Java class of the <code>Catalogue</code> element of Catalogue.xml: 
 * the root, holding films and television shows. Following the conventions 
 * of Unmarshaller and Marshaller, the children are held in a field with an 
 * add-method named after their common class, Production, so that they keep 
 * their document order.
 */
public class Catalogue {

	// the films and television shows, in the order added
	private List<Production> productions = new ArrayList<Production>();

	/**
	 * Returns the live list, not a copy.
	 */
	public List<Production> getProductions() {
		return productions;
	}

	public void addProduction(Production production) {
		productions.add(production);
	}
}
