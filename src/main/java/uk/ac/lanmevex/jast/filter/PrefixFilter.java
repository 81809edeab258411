package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Markup;

/**
 * PrefixFilter is a special implementation of MaskFilter that stores only
 * the interned namespace prefix part of an XML-like qualified name.
 * By default nodes of the NAMENODES types are considered for tests.
 */
public class PrefixFilter extends MaskFilter {
	private String prefix;

	@Override
	public boolean accept(Content node) {
		// The cast relies on every type within NAMENODES being a Markup.
		if (super.accept(node))
			return matchPrefix((Markup) node);
		return false;
	}

	@Override
	protected PrefixFilter andNodeFilter(NodeFilter filter) {
		return new PrefixFilter(prefix, mask & filter.getMask());
	}

	private boolean matchPrefix(Markup node) {
		// References are compared: a node matches only when it returns the same String instance as
		// the interned prefix.
		return (node.getPrefix() == prefix) ? true : false;
	}

	public PrefixFilter(String prefix) {
		super(NAMENODES);
		// A null prefix throws NullPointerException.
		this.prefix = prefix.intern();
	}

	public PrefixFilter(String prefix, int type) {
		super(type & NAMENODES);
		this.prefix = prefix.intern();
	}
}
