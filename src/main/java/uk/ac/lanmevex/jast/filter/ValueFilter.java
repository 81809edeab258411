package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;

public class ValueFilter extends MaskFilter {

	private String value;
	
	public ValueFilter(String value) {
		super(VALUENODES);
		this.value = value;
	}

	public ValueFilter(String value, int node) {
		super(node & VALUENODES);
		this.value = value;
	}
	
	/**
      * Accepts a particular document node.
      * <p>The node is accepted when the mask-based filter
      * accepts the node and the node has the required content.</p>
      */
	public boolean accept(Content test) {
		// Exact, case-sensitive comparison. Because equals is called on value, a null text gives
		// false rather than throwing.
		if (super.accept(test) && value.equals(test.getText())) {
			return true;
		}
		return false;
	} 

	protected ValueFilter andNodeFilter(NodeFilter filter) {
		return new ValueFilter(value, mask & filter.mask);
	}	
}
