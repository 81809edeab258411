/*
 * Accepts value nodes whose text compares, under the operator given to EvalFilter, with a fixed
 * value. The constructor guesses the value's type once and caches its parsed form. Each accept
 * then parses the node's text as that same type and passes both values to the matching compare
 * method. compareAsType can replace the guess later, and andNodeFilter copies the cached state
 * into a filter with a narrower mask.
 */
package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;

public class RestrictFilter extends EvalFilter {

	public static final int BOOLEAN = 0;
	public static final int INTEGRAL = 1;
	public static final int DECIMAL = 2;
	public static final int STRING = 3;

	/**
	 * Holds one of the four constants above and decides which cached field compareValue reads.
	 */
	private int valueType;
	
	private boolean booleanValue;
	private long integralValue;
	private double decimalValue;
	private String stringValue;

	private boolean parseBoolean(String value) throws NumberFormatException {
		if (value.equalsIgnoreCase("true")) 			
			return true;
		if (value.equalsIgnoreCase("false")) 			
			return false;
		throw new NumberFormatException();
	}
	
	/**
	 * Tries boolean, then long, then double, and keeps the first that parses: "42" gives INTEGRAL,
	 * "4.2" gives DECIMAL and "abc" gives STRING. The loop stops before STRING, which needs no
	 * parsing.
	 */
	private int detectValueType(String value) {
		for (int type = BOOLEAN; type < STRING; type++) {
			try {
				switch(type) {
				case BOOLEAN:
					booleanValue = parseBoolean(value);
					return BOOLEAN;
				
				case INTEGRAL:
					integralValue = Long.parseLong(value);
					return INTEGRAL;
				
				case DECIMAL:
					decimalValue = Double.parseDouble(value);
					return DECIMAL;
				}				
			} catch (NumberFormatException e) {};			
		}		
		return STRING; 		
	}

	private boolean compareValue(String value) {
		try {
			switch(valueType) {
				case BOOLEAN:
					return compareBoolean(parseBoolean(value), booleanValue);
				case INTEGRAL:
					return compareIntegral(Long.parseLong(value), integralValue);
				case DECIMAL:
					return compareDecimal(Double.parseDouble(value), decimalValue);
			}				
			return compareString(value, stringValue);			
		} catch (NumberFormatException e) {
			return false;
		}
	}
		
	private RestrictFilter(RestrictFilter that, int node) {
		super(that, node);
		valueType = that.valueType;
		booleanValue = that.booleanValue;
		integralValue = that.integralValue;
		decimalValue = that.decimalValue;
		stringValue = that.stringValue;
	}

	public RestrictFilter(String operator, String value) {
		super(operator, VALUENODES);
		valueType = detectValueType(value);
		// Kept whatever type was detected, so STRING comparison and compareAsType can both use the
		// raw text.
		stringValue = value;
	}

	public RestrictFilter(String operator, String value, int ccode) {
		super(operator, ccode & VALUENODES);
		valueType = detectValueType(value);
		stringValue = value;
	}
	
	public boolean accept(Content test) {
		if (super.accept(test) && compareValue(test.getText())) {
			return true;
		}
		return false;
	} 
	
	protected RestrictFilter andNodeFilter(NodeFilter filter) {
		return new RestrictFilter(this, mask & filter.mask);
	}	

	/**
	 * Reparses stringValue as newType and switches only if that succeeds. A failed parse or an
	 * unknown code leaves the filter unchanged.
	 */
	public RestrictFilter compareAsType(int newType) {
		try {
			switch(newType) {
				case BOOLEAN:
					booleanValue = parseBoolean(stringValue);
					break; 
				case INTEGRAL:
					integralValue = Long.parseLong(stringValue);
					break; 
				case DECIMAL:
					decimalValue = Double.parseDouble(stringValue);
					break;
				case STRING:
					break;
				default:
					return this;
			}
			valueType = newType;
		} catch (NumberFormatException e) {};
		
		return this;
	}	
}
