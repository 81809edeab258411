package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;

/**
 * Filter forms the root class of the filtering model used to analyse a
 * stream of XML nodes. All currently defined Filter implementations are
 * designed to work with any object derived from the Content class. Filter
 * instances can be aggregated using the logical NOT, AND and OR operators to
 * form arbitrarily complex filters. Constant definitions are provided for
 * common selections of content types.
 */
public abstract class Filter {
	/**
	 * Type selections are bit masks combined with & and |. For example, NAMENODES & PARENTNODES =
	 * 3 & 258 = 2. ALLCONTENT covers every bit that MaskFilter keeps.
	 */
	public static final int ALLCONTENT = 511;
	public static final int NAMENODES = 3;
	public static final int VALUENODES = 15;
	public static final int PARENTNODES = 258;
	public static final int PROPERTYNODES = 114;
	public static final int XPATHNODES = 431;
	public static final int XPATHTEXT = 12;

	protected Filter() {
	}

	/**
	 * In normal usage the accept(Content) method is called once for every
	 * node in an XML document. Nodes that produce a true value are passed
	 * through to the caller or next filter in the chain, those that produce
	 * false are dropped.
	 * 
	 * @param node A Java reference to a Content subclass instance that
	 *        represents an abstracted XML token.
	 * @return True if the node is accepted (passed through) or false if the
	 *         node is to be rejected (filtered out).
	 */
	public abstract boolean accept(Content node);

	/**
	 * The default not() method wraps the current filter in a NotFilter.
	 * 
	 * @return A Filter that returns the logical complement of the current
	 *         filter's acceptance test.
	 */
	public Filter not() {
		return new NotFilter(this);
	}

	/**
	 * The default and(Filter) method uses a virtual double-dispatch to
	 * defer and() calls to a more likely available implementation in another
	 * class. This gives subclasses the opportunity to create more efficiently
	 * packed filters at the lower levels.
	 * 
	 * @param filter A Filter that may be any committed implementation.
	 * @return A Filter that returns the logical conjunction of the current
	 *         filter's acceptance test combined with that of the supplied
	 *         filter.
	 */
	public Filter and(Filter filter) {
		// NodeFilter and IndexFilter get the first chance to merge. Anything else falls back to a
		// plain AndFilter, which tests this filter first and short-circuits.
		if (filter instanceof NodeFilter)
			return andNodeFilter((NodeFilter) filter);
		else if (filter instanceof IndexFilter)
			return andIndexFilter((IndexFilter) filter);
		return new AndFilter(this, filter);
	}

	/**
	 * The default or(Filter) method uses a virtual double-dispatch to
	 * defer or() calls to a more likely available implementation in another
	 * class. This gives subclasses the opportunity to create more efficiently
	 * packed filters at the lower levels.
	 * 
	 * @param filter A Filter that may be any committed implementation.
	 * @return A Filter that returns the logical disjunction of the current
	 *         filter's acceptance test combined with that of the supplied
	 *         filter.
	 */
	public Filter or(Filter filter) {
		// Only a NodeFilter argument has a merging path for disjunction.
		if (filter instanceof NodeFilter)
			return orNodeFilter((NodeFilter) filter);
		return new OrFilter(this, filter);
	}

	/**
	 * The second stage of the and() double-dispatch used to deliver a
	 * conjunction with the index-based IndexFilter.
	 * 
	 * @param filter An IndexFilter that may be any committed implementation.
	 * @return An IndexFilter that combines the supplied filter with this one.
	 */
	protected IndexFilter andIndexFilter(IndexFilter filter) {
		// The call is reversed so that the IndexFilter folds this filter into its sibling
		// selection, instead of testing it after indexing.
		return filter.and(this);
	}

	/**
	 * The second stage of the and() double-dispatch used to deliver a
	 * conjunction with a NodeFilter.
	 * 
	 * @param filter A NodeFilter that may be any committed implementation.
	 * @return A Filter that returns the logical conjunction of the type
	 *         mask.
	 */
	protected Filter andNodeFilter(NodeFilter filter) {
		// Fallback when no mask can be merged. This filter is tested before the NodeFilter, so the
		// NodeFilter only sees nodes this filter accepts.
		return new AndFilter(this, filter);
	}

	/**
	 * The second stage of the or() double-dispatch used to deliver a
	 * disjunction with a NodeFilter.
	 * 
	 * @param filter A NodeFilter that may be any committed implementation.
	 * @return A Filter that returns the logical disjunction of the type
	 *         mask.
	 */
	protected Filter orNodeFilter(NodeFilter filter) {
		return new OrFilter(this, filter);
	}

	@Override
	public String toString() {
		// Subclasses without their own toString print only the class name, for example
		// "NodeFilter", so their masks are not shown.
		return getClass().getSimpleName();
	}
}
