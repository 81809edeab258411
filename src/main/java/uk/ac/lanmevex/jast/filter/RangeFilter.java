package uk.ac.lanmevex.jast.filter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.ac.lanmevex.jast.xml.Content;

/**
  * A filter that only accepts nodes with a range of values as contents.
  */
public class RangeFilter extends MaskFilter {

	private Set<String> range;
	
	/**
	 * Commas or bars separate values, and only when neither appears is the value split on single
	 * spaces. "a, b|c" gives {a, b, c} and "a b" gives {a, b}. Duplicates collapse, and repeated
	 * spaces leave an empty string in the set.
	 */
	private Set<String> convert(String value) {
		String[] parts = value.split(",|\\|");
		if (parts.length == 1) 
			parts = value.split(" ");
		for (int i = 0; i < parts.length; i++) {
			parts[i] = parts[i].trim();
		}
		return convert(Arrays.asList(parts));
	}

	private Set<String> convert(List<String> value) {
		return new HashSet<>(value);
	}
	
	/**
	 * The copy shares the same range set, so addValue on either filter changes both.
	 */
	private RangeFilter(RangeFilter that, int node) {
		super(node & VALUENODES);
		range = that.range;		
	}

	/**
      * Creates a basic range filter for nodes with any content.
      */
	public RangeFilter() {
		super(VALUENODES);
		range = new HashSet<>();		
	}

	/**
      * Creates a basic range filter with a fixed node type.
      */
	public RangeFilter(int node) {
		super(VALUENODES & node);
		range = new HashSet<>();		
	}
	
	/**
      * Creates a new range filter with a given range.
      */
	public RangeFilter(String range) {
		super(VALUENODES);
		this.range = convert(range);
	}

	/**
      * Creates a new range filter with a range and fixed type.
      */
	public RangeFilter(String range, int node) {
		super(VALUENODES & node);
		this.range = convert(range);
	}	
	
	/**
      * Creates a new range filter with a given range.
      */
	public RangeFilter(List<String> range) {
		super(VALUENODES);
		this.range = convert(range);
	}

	/**
      * Creates a new range filter with a range and fixed type.
      */
	public RangeFilter(List<String> range, int node) {
		super(VALUENODES & node);
		this.range = convert(range);
	}	

	/**
      * Accepts a particular document node.
      * <p>The node is accepted if the mask-based filter accepts the node
      * and the node's content is within the range.</p>
      */
	public boolean accept(Content test) {
		// Matching is exact and case-sensitive on the whole text; an empty range accepts nothing.
		if (super.accept(test) && range.contains(test.getText())) {
			return true;
		}
		return false;
	} 
	
	/**
	 * Adds to the set in place and returns this for chaining.
	 */
	public RangeFilter addValue(String value) {
         range.add(value);
		return this;
	}
	
	protected RangeFilter andNodeFilter(NodeFilter filter) {
		return new RangeFilter(this, mask & filter.mask);
	}		
}
