package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;

/**
 * MaskFilter is an abstract implementation of Filter that contains an integer
 * bit mask of accepted XML content types, ALLCONTENT by default. A node is
 * accepted when its type lies within the mask. MaskFilter exists to provide a
 * place to store values and behaviour common to other implementations.
 */
public abstract class MaskFilter extends Filter {
	protected int mask;

	@Override
	public boolean accept(Content node) {
		// A null node gets type -1, which no mask within ALLCONTENT covers, so it is rejected. A
		// type passes only if all its bits lie in the mask, and type 0 always passes.
		int type = (node == null) ? Content.UNDEFINED : node.getType();
		return (type & mask) == type;
	}

	protected MaskFilter(int type) {
		// Bits outside ALLCONTENT are dropped, which keeps a complemented mask within range.
		mask = type & ALLCONTENT;
	}

	protected MaskFilter() {
		mask = ALLCONTENT;
	}

	/**
	 * An accessor to the integer mask used to filter node types.
	 * 
	 * @return An unsigned integer bit mask.
	 */
	public int getMask() {
		return mask;
	}
}
