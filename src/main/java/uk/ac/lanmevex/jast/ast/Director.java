/*
 * Holds a director's text in content, which is null until setContent is called.
 */
package uk.ac.lanmevex.jast.ast;

/**
 * The Java class of the <code>Director</code> element of Catalogue.xml: 
 * the director of a film or show, whose text is held in the <code>content</code> field.
 */
public class Director {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
