/*
 * Accepts a node when the held XPath, "." by default, matches at least one node from it; accept
 * checks only the XPath and not the XPATHNODES mask.
 */
package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xpath.XPath;

public class XPathFilter extends MaskFilter {

	private XPath xpath;

	public XPathFilter() {
		   super(XPATHNODES);
		   this.xpath = new XPath(".");
	}

	public XPathFilter(String xpath) {
		super(XPATHNODES);
		this.xpath = new XPath(xpath);
	}
	
	public boolean accept(Content node) {
		return !xpath.match(node).isEmpty();
	} 

	public String toString() {
		return "XPathFilter<" + xpath.getRules() + ">";
	}

}
