package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;

/**
 * ChildFilter is a special implementation of MaskFilter that accepts nodes
 * having at least one child that is accepted by its restricting filter. By
 * default, nodes of the PARENTNODES types are considered in the test.
 */
public class ChildFilter extends MaskFilter {
	/**
	 * Defaults to a NodeFilter over ALLCONTENT, so by default any node with at least one child is
	 * accepted.
	 */
	private Filter restrict;

	@Override
	public boolean accept(Content node) {
		// Only the node's own type is masked. Its children are tested by restrict alone, and a
		// node with no contents is rejected.
		if (super.accept(node)) {
			for (Content child : node.getContents())
				if (restrict.accept(child))
					return true;
		}
		return false;
	}

	@Override
	public Filter and(Filter filter) {
		if (filter instanceof ChildFilter)
			return andChildFilter((ChildFilter) filter);
		return super.and(filter);
	}

	@Override
	protected ChildFilter andNodeFilter(NodeFilter filter) {
		return new ChildFilter(restrict, mask & filter.getMask());
	}

	protected ChildFilter andChildFilter(ChildFilter filter) {
		// Both restrictions must hold on the same child. This is stricter than an AndFilter of two
		// ChildFilters, where different children may satisfy each one.
		return new ChildFilter(restrict.and(filter.restrict), mask & filter.mask);
	}

	/**
	 * Replaces the restriction on this instance and returns it for chaining.
	 */
	public ChildFilter restrict(Filter newRestriction) {
		restrict = restrict.and(newRestriction);
		return this;
	}

	public ChildFilter broaden(Filter newRestriction) {
		restrict = restrict.or(newRestriction);
		return this;
	}

	public ChildFilter() {
		super(PARENTNODES);
		restrict = new NodeFilter();
	}

	public ChildFilter(int type) {
		// For example, ChildFilter(ALLCONTENT) keeps 511 & 258 = 258, the full PARENTNODES mask.
		super(type & PARENTNODES);
		restrict = new NodeFilter();
	}

	public ChildFilter(Filter filter) {
		super(PARENTNODES);
		restrict = filter;
	}

	public ChildFilter(Filter filter, int type) {
		super(type & PARENTNODES);
		restrict = filter;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder("ChildFilter(");
		str.append(restrict).append(")");
		return str.toString();
	}
}
