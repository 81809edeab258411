package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;

public class WidthFilter extends EvalFilter {
	private int fieldWidth = 0;
	
	private WidthFilter(WidthFilter that, int node) {
		super(that, node);
		fieldWidth = that.fieldWidth;
	}

	/**
	 * A width that is not an integer is ignored and leaves the field width at 0.
	 */
	public WidthFilter(String operator, String width) {
		super(operator, VALUENODES);
		try {
			fieldWidth = Integer.parseInt(width);
		} catch (NumberFormatException e) {};
	}

	public WidthFilter(String operator, String width, int ccode) {
		super(operator, ccode & VALUENODES);
		try {
			fieldWidth = Integer.parseInt(width);
		} catch (NumberFormatException e) {};
	}

	/**
      * Accepts a particular document node.
      * <p>Accepts if the mask-based filter accepts the node and the
      * length of its text compares as required with the field width.</p>
      */
	public boolean accept(Content test) {
		// Compares the character count of the text; with width "5", "hello" has length 5.
		if (super.accept(test) && compareIntegral(test.getText().length(), fieldWidth)) {
			return true;
		}
		return false;
	} 

	protected WidthFilter andNodeFilter(NodeFilter filter) {
		return new WidthFilter(this, mask & filter.mask);
	}	
}
