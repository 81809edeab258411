package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;

public class PositionFilter extends EvalFilter {
	private Content parent = null;
	private Content first = null;
	private int index = 0;
	private int count = 0;

	@Override
	public boolean accept(Content node) {
		if (super.accept(node) && inRange(node))
			return true;
		return false;
	}

	@Override
	public Filter and(Filter filter) {
		if (filter instanceof PositionFilter)
			return super.and(filter);
		// Another filter becomes the receiver. In the default AndFilter case it is tested first,
		// so this counter only advances on nodes it accepts.
		return filter.and(this);
	}

	@Override
	protected PositionFilter andNodeFilter(NodeFilter filter) {
		return new PositionFilter(this, mask & filter.getMask());
	}

	/**
	 * Counts are 1-based per parent, among nodes that passed the mask. For example, "<=" with 2
	 * accepts the first two such nodes. A new pass, which comes back to the first node counted,
	 * starts counting anew.
	 */
	private boolean inRange(Content node) {
		Content nodeParent = node.getParent();
		if (parent != nodeParent || node == first) {
			count = 0;
			parent = nodeParent;
			first = node;
		}
		return compareIntegral(++count, index);
	}

	/**
	 * The copy starts with a fresh counter and no parent.
	 */
	private PositionFilter(PositionFilter filter, int maskBits) {
		super(filter, maskBits);
		index = filter.index;
	}

	public PositionFilter(String relation, int i) {
		super(relation);
		index = i;
	}

	public PositionFilter(String relation, int i, int maskBits) {
		super(relation, maskBits);
		index = i;
	}
}
