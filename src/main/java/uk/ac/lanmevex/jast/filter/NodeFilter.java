package uk.ac.lanmevex.jast.filter;

/**
 * NodeFilter is a special implementation of MaskFilter that contains an
 * integer mask initialised with any XML content types. By default nodes of
 * any type are considered for tests. NodeFilter provides the anchoring point
 * for the double-dispatch of and() and or() combinations.
 */
public class NodeFilter extends MaskFilter {
	/**
	 * The not() method overrides the default implementation by returning
	 * a NodeFilter with the complemented type mask.
	 * 
	 * @return A Filter that returns the logical complement of the current
	 *         filter's acceptance test.
	 */
	@Override
	public NodeFilter not() {
		// The constructor trims the complement to ALLCONTENT. For example, NAMENODES gives ~3 &
		// 511 = 508.
		return new NodeFilter(~mask);
	}

	/**
	 * This and(Filter) method overrides the default implementation by
	 * using a virtual double-dispatch to defer and() calls to a more likely
	 * available implementation in another class. This gives subclasses a
	 * chance to calculate more efficient filter packing.
	 * 
	 * @param filter A Filter that may be any committed implementation.
	 * @return A Filter that returns the logical conjunction of the current
	 *         filter's acceptance test combined with that of the supplied
	 *         filter.
	 */
	@Override
	public Filter and(Filter filter) {
		// The argument receives this as a NodeFilter, so each subclass decides how to absorb the
		// mask. Two NodeFilters merge into a single mask instead of an AndFilter.
		return filter.andNodeFilter(this);
	}

	/**
	 * This or(Filter) method overrides the default implementation by
	 * using a virtual double-dispatch to defer or() calls to a more likely
	 * available implementation in another class. This gives subclasses a
	 * chance to calculate more efficient filter packing.
	 * 
	 * @param filter A Filter that may be any committed implementation.
	 * @return A Filter that returns the logical disjunction of the current
	 *         filter's acceptance test combined with that of the supplied
	 *         filter.
	 */
	@Override
	public Filter or(Filter filter) {
		// Subclasses that do not override orNodeFilter produce an OrFilter with themselves tested
		// first.
		return filter.orNodeFilter(this);
	}

	/**
	 * The second stage of the and() double-dispatch used to deliver a
	 * conjunction with a NodeFilter.
	 * 
	 * @param filter A NodeFilter that may be any committed implementation.
	 * @return A NodeFilter that returns the logical conjunction of the type
	 *         mask.
	 */
	@Override
	protected NodeFilter andNodeFilter(NodeFilter filter) {
		// For example, VALUENODES & PARENTNODES = 15 & 258 = 2.
		return new NodeFilter(mask & filter.getMask());
	}

	/**
	 * The second stage of the or() double-dispatch used to deliver a
	 * disjunction with a NodeFilter.
	 * 
	 * @param filter A NodeFilter that may be any committed implementation.
	 * @return A NodeFilter that returns the logical disjunction of the
	 *         supplied type mask.
	 */
	@Override
	protected NodeFilter orNodeFilter(NodeFilter filter) {
		// For example, NAMENODES | XPATHTEXT = 3 | 12 = 15, which equals VALUENODES.
		return new NodeFilter(mask | filter.getMask());
	}

	/**
	 * The default constructor is used to create a NodeFilter instance
	 * initialised with the ALLCONTENT mask.
	 */
	public NodeFilter() {
		super();
	}

	/**
	 * This constructor is used to create a NodeFilter instance with an
	 * explicit type mask before being passed to the MaskFilter
	 * base-constructor.
	 * 
	 * @param type An integer containing an XML-like content flag.
	 */
	public NodeFilter(int type) {
		super(type);
	}
}
