package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.xml.Content;

/**
 * NumberFilter is a special implementation of MaskFilter that stores a type
 * identifying an XSD number type (byte, short, int, long, their unsigned
 * forms, float or double) in 'ieeeType' and accepts nodes whose text parses
 * as that type. By default only nodes of the VALUENODES types are considered
 * for tests.
 */
public class NumberFilter extends MaskFilter {
	private static final int UNDEFINED = 0;
	private static final int BYTE = 1;
	private static final int SHORT = 2;
	private static final int INT = 3;
	private static final int LONG = 4;
	private static final int FLOAT = 5;
	private static final int DOUBLE = 6;

	private int ieeeType = UNDEFINED;
	/**
	 * Set only by signed type names. Unsigned types also require the text to start with a digit,
	 * which rejects a leading sign as in "-0" or "+5".
	 */
	private boolean signed = false;

	@Override
	public boolean accept(Content node) {
		if (super.accept(node))
			return matchType(node.getText());
		return false;
	}

	@Override
	protected NumberFilter andNodeFilter(NodeFilter filter) {
		return new NumberFilter(this, mask & filter.getMask());
	}

	/**
	 * Drops any namespace prefix, so "xs:int" becomes "int". A null name throws
	 * NullPointerException.
	 */
	private String normalise(String typeName) throws NullPointerException {
		if (typeName == null)
			throw new NullPointerException("expected a non-null XSD IEEE number type.");
		int position = typeName.indexOf(':');
		return (position == -1) ? typeName : typeName.substring(position + 1);
	}

	private int getTypeFor(String ieeeName) throws SemanticError {
		if (ieeeName.equals("byte")) {
			signed = true;
			return BYTE;
		} else if (ieeeName.equals("unsignedByte"))
			return BYTE;
		else if (ieeeName.equals("short")) {
			signed = true;
			return SHORT;
		} else if (ieeeName.equals("unsignedShort"))
			return SHORT;
		else if (ieeeName.equals("int")) {
			signed = true;
			return INT;
		} else if (ieeeName.equals("unsignedInt"))
			return INT;
		else if (ieeeName.equals("long")) {
			signed = true;
			return LONG;
		} else if (ieeeName.equals("unsignedLong"))
			return LONG;
		else if (ieeeName.equals("float"))
			return FLOAT;
		else if (ieeeName.equals("double"))
			return DOUBLE;
		// This exception is unchecked, since the constructors do not declare it, so an unknown
		// type name fails construction.
		throw new SemanticError("Unrecognised XSD IEEE number type: '" + ieeeName + "'.");
	}

	private boolean matchType(String value) {
		try {
			switch (ieeeType) {
			case BYTE:
				// Empty text fails the parse first, so charAt(0) is never reached on an empty
				// string. Unsigned values run past the signed maximum, up to 255 here.
				if (signed)
					Byte.parseByte(value);
				else if (Integer.parseUnsignedInt(value) > 0xff)
					return false;
				return signed ? true : Character.isDigit(value.charAt(0));
			case SHORT:
				if (signed)
					Short.parseShort(value);
				else if (Integer.parseUnsignedInt(value) > 0xffff)
					return false;
				return signed ? true : Character.isDigit(value.charAt(0));
			case INT:
				if (signed)
					Integer.parseInt(value);
				else
					Integer.parseUnsignedInt(value);
				return signed ? true : Character.isDigit(value.charAt(0));
			case LONG:
				if (signed)
					Long.parseLong(value);
				else
					Long.parseUnsignedLong(value);
				return signed ? true : Character.isDigit(value.charAt(0));
			case FLOAT:
				// XSD writes infinities as INF, so "-INF" becomes "-Infinity". Java parsing also
				// accepts forms such as "NaN" and "1e3".
				Float.parseFloat(value.replace("INF", "Infinity"));
				break;
			case DOUBLE:
				Double.parseDouble(value.replace("INF", "Infinity"));
				break;
			default:
				return false;
			}
			return true;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	private NumberFilter(NumberFilter filter, int type) {
		super(type);
		this.ieeeType = filter.ieeeType;
		this.signed = filter.signed;
	}

	public NumberFilter(String typeName) {
		super(VALUENODES);
		ieeeType = getTypeFor(normalise(typeName));
	}

	public NumberFilter(String typeName, int type) {
		super(type & VALUENODES);
		ieeeType = getTypeFor(normalise(typeName));
	}
}
