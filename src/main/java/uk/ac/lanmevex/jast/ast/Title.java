/*
 * Holds a title's text in content, which is null until setContent is called.
 */
package uk.ac.lanmevex.jast.ast;

/**
 * The Java class of the <code>Title</code> element of Catalogue.xml: 
 * the title of a film or show, whose text is held in the <code>content</code> field.
 */
public class Title {

	private String content;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
