package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Markup;

/**
 * NameFilter is a special implementation of MaskFilter that stores an
 * interned Java String containing an XML-like qualified name in the form
 * prefix:local or simply local. Qualified names are analysed and an internal
 * flag set for the simple (local name only) test. By default nodes of the
 * NAMENODES types are considered for tests.
 */
public class NameFilter extends MaskFilter {
	private String name;
	private boolean simple;

	@Override
	public boolean accept(Content node) {
		// The cast relies on every type within NAMENODES being a Markup.
		if (super.accept(node))
			return matchName((Markup) node);
		return false;
	}

	@Override
	protected NameFilter andNodeFilter(NodeFilter filter) {
		return new NameFilter(name, mask & filter.getMask());
	}

	private boolean matchName(Markup node) {
		// References are compared, not contents: a node matches only when it returns the same
		// String instance as the interned name. A name without a colon checks the local name
		// alone, so "a" matches both a and x:a.
		return simple ? node.getName() == name : node.getIdentifier() == name;
	}

	public String getName() {
		return name;
	}

	public NameFilter(String identifier) {
		super(NAMENODES);
		// A null identifier throws NullPointerException.
		name = identifier.intern();
		simple = (identifier.indexOf(':') == -1);
	}

	public NameFilter(String identifier, int type) {
		super(type & NAMENODES);
		name = identifier.intern();
		simple = (identifier.indexOf(':') == -1);
	}
}
