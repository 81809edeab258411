/*
 * Accepts exactly the nodes its wrapped filter rejects, and not() unwraps it again.
 */
package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;

public class NotFilter extends Filter {
	private Filter filter;

	@Override
	public boolean accept(Content node) {
		return !filter.accept(node);
	}

	@Override
	public Filter not() {
		// logical double-negation
		return filter;
	}

	@Override
	protected AndFilter andNodeFilter(NodeFilter filter) {
		// Here filter is the NodeFilter parameter. The mask cannot be pushed inside a negation, so
		// it sits first beside it and is tested first.
		return new AndFilter(filter, this);
	}

	public NotFilter(Filter filter) {
		super();
		this.filter = filter;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder("NotFilter(");
		str.append(filter).append(")");
		return str.toString();
	}
}
