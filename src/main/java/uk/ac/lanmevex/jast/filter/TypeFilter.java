/*
 * Accepts a node only when three tests pass in turn: the node-type mask of MaskFilter, a regular
 * expression for the lexical space of the named type, and a value check. The value check covers
 * the integer bounds and month lengths that the expression cannot capture. The constructor strips
 * any prefix from the name, and compileType sets up the lexical filter, the bounds and the dated
 * flag once. accept only reads them, and andNodeFilter copies them into a filter with a narrower
 * mask.
 */
package uk.ac.lanmevex.jast.filter;

import java.math.BigInteger;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.xml.Content;

/**
 * TypeFilter is a special implementation of MaskFilter that accepts nodes
 * whose text lies in the lexical space of an XML Schema built-in datatype
 * (XML Schema Part 2: Datatypes), named with or without an "xs:" or "xsd:"
 * prefix. The text is tested as it stands: no whitespace is collapsed, so
 * " 5" is no integer and " a" no token. By default only nodes of the
 * VALUENODES types are considered for tests.
 */
public class TypeFilter extends MaskFilter {
	// Building blocks of the lexical spaces, following the productions of Part 2 and of XML 1.0.
	private static final String NAME_START = ":A-Z_a-z\\u00C0-\\u00D6\\u00D8-\\u00F6\\u00F8-\\u02FF"
			+ "\\u0370-\\u037D\\u037F-\\u1FFF\\u200C-\\u200D\\u2070-\\u218F\\u2C00-\\u2FEF"
			+ "\\u3001-\\uD7FF\\uF900-\\uFDCF\\uFDF0-\\uFFFD\\x{10000}-\\x{EFFFF}";
	private static final String NAME_CHAR = NAME_START + "\\-.0-9\\u00B7\\u0300-\\u036F\\u203F-\\u2040";
	private static final String NAME = "[" + NAME_START + "][" + NAME_CHAR + "]*";
	/**
	 * substring(1) drops the leading ':' from both classes, so an NCName holds no colon: "a:b" is
	 * a Name but not an NCName.
	 */
	private static final String NCNAME = "[" + NAME_START.substring(1) + "][" + NAME_CHAR.substring(1) + "]*";
	/**
	 * A name token may start with any name character, so "-1" and ".x" match here but not as a
	 * Name.
	 */
	private static final String NMTOKEN = "[" + NAME_CHAR + "]+";
	private static final String INTEGER = "[+-]?[0-9]+";
	/**
	 * There must be digits on at least one side of the point: "5.", ".5" and "+1.0" match, while
	 * "." and "" do not.
	 */
	private static final String DECIMAL = "[+-]?(?:[0-9]+(?:\\.[0-9]*)?|\\.[0-9]+)";
	// The year has at least four digits, no leading zero beyond four, and is never 0000.
	private static final String YEAR = "-?(?:[1-9][0-9]{3,}|0(?!000)[0-9]{3})";
	private static final String MONTH = "(?:0[1-9]|1[0-2])";
	/**
	 * Allows day 31 in every month; matchDay narrows it per month.
	 */
	private static final String DAY = "(?:0[1-9]|[12][0-9]|3[01])";
	// 24:00:00 is the first instant of the next day; there are no leap seconds.
	private static final String TIME = "(?:(?:[01][0-9]|2[0-3]):[0-5][0-9]:[0-5][0-9](?:\\.[0-9]+)?|24:00:00(?:\\.0+)?)";
	/**
	 * Offsets run up to 14:00 either way, with nonzero minutes only below 14 hours; the whole zone
	 * is optional.
	 */
	private static final String ZONE = "(?:Z|[+-](?:(?:0[0-9]|1[0-3]):[0-5][0-9]|14:00))?";
	/**
	 * A base64 character may be followed by one space, so single spaces can separate characters.
	 */
	private static final String B64 = "[A-Za-z0-9+/] ?";

	private String typeName;
	/**
	 * The lexical test; null for string types that take any text.
	 */
	private Filter lexical = null;
	/**
	 * Value bounds of the integer types that NumberFilter cannot check; null when unbounded.
	 */
	private BigInteger lowest = null;
	/**
	 * Both bounds are inclusive and are set together by setBounds.
	 */
	private BigInteger highest = null;
	/**
	 * Set for the types holding a month and a day, whose day must exist in that month.
	 */
	private boolean dated = false;

	@Override
	public boolean accept(Content node) {
		// The lexical test runs before matchValue, which relies on it: BigInteger and the fixed
		// offsets in matchDay assume the text already lies in the lexical space.
		if (super.accept(node) && (lexical == null || lexical.accept(node)))
			return matchValue(node.getText());
		return false;
	}

	@Override
	protected TypeFilter andNodeFilter(NodeFilter filter) {
		// The new filter shares every test of this one and differs only in its mask, the
		// intersection of both masks.
		return new TypeFilter(this, mask & filter.getMask());
	}

	/**
	 * Drops any namespace prefix, so "xs:date" becomes "date". A null name throws
	 * NullPointerException.
	 */
	private String normalise(String typeName) throws NullPointerException {
		if (typeName == null)
			throw new NullPointerException("expected a non-null XSD built-in type.");
		// Everything up to the first colon is dropped, whatever the prefix: "xsd:int" and "p:int"
		// both give "int".
		int position = typeName.indexOf(':');
		return (position == -1) ? typeName : typeName.substring(position + 1);
	}

	/**
	 * Anchors the expression at the very end too: PatternFilter's \Z alone would let one trailing
	 * line terminator through, as in "12\n".
	 */
	private static Filter pattern(String expression) {
		// The group keeps alternatives together under the lookahead, so in "true|false|1|0" every
		// choice is anchored, not just the last.
		return new PatternFilter("(?:" + expression + ")(?![\\s\\S])");
	}

	private static String list(String item) {
		// Items are separated by exactly one space, with none leading or trailing: "a b" matches,
		// while "a  b" and "a " do not.
		return item + "(?: " + item + ")*";
	}

	private void setBounds(String low, String high) {
		lowest = (low == null) ? null : new BigInteger(low);
		highest = (high == null) ? null : new BigInteger(high);
	}

	/**
	 * Sets up the tests of a type from its local name; an unknown name is a SemanticError.
	 */
	private void compileType(String name) throws SemanticError {
		switch (name) {
		case "string":
		case "anySimpleType":
			// lexical stays null, so any text is accepted.
			break;
		case "normalizedString":
			lexical = pattern("[^\\t\\n\\r]*");
			break;
		case "token":
			// Empty text is a token. Otherwise words are separated by single spaces, so " a", "a "
			// and "a  b" are rejected.
			lexical = pattern("(?:[^\\t\\n\\r ]+(?: [^\\t\\n\\r ]+)*)?");
			break;
		case "language":
			lexical = pattern("[a-zA-Z]{1,8}(?:-[a-zA-Z0-9]{1,8})*");
			break;
		case "Name":
		case "name":
			lexical = pattern(NAME);
			break;
		case "NCName":
		case "ID":
		case "IDREF":
		case "ENTITY":
			lexical = pattern(NCNAME);
			break;
		case "IDREFS":
		case "ENTITIES":
			lexical = pattern(list(NCNAME));
			break;
		case "NMTOKEN":
			lexical = pattern(NMTOKEN);
			break;
		case "NMTOKENS":
			lexical = pattern(list(NMTOKEN));
			break;
		case "QName":
		case "NOTATION":
			lexical = pattern("(?:" + NCNAME + ":)?" + NCNAME);
			break;
		case "anyURI":
			lexical = pattern("\\S*");
			break;
		case "hexBinary":
			lexical = pattern("(?:[0-9a-fA-F]{2})*");
			break;
		// Before '=' padding, the last character must leave no stray bits: one of
		// [AEIMQUYcgkosw048] before a single '=', and one of [AQgw] before two.
		case "base64Binary":
			// the last group ends without a space: empty, or groups of four ending in a full one
			lexical = pattern("(?:(?:(?:" + B64 + "){4})*(?:(?:" + B64 + "){3}[A-Za-z0-9+/]|(?:" + B64
					+ "){2}[AEIMQUYcgkosw048] ?=|" + B64 + "[AQgw] ?= ?=))?");
			break;
		case "boolean":
			lexical = pattern("true|false|1|0");
			break;
		case "decimal":
			lexical = pattern(DECIMAL);
			break;
		case "float":
		case "double":
			// XML Schema 1.0 allows no sign on NaN and no plus sign on INF.
			lexical = pattern(DECIMAL + "(?:[eE][+-]?[0-9]+)?|-?INF|NaN");
			break;
		case "integer":
			lexical = pattern(INTEGER);
			break;
		case "nonPositiveInteger":
			lexical = pattern(INTEGER);
			// Signs are read by value, so "-0" and "+0" both pass the bound 0 as zero.
			setBounds(null, "0");
			break;
		case "negativeInteger":
			lexical = pattern(INTEGER);
			setBounds(null, "-1");
			break;
		case "nonNegativeInteger":
			lexical = pattern(INTEGER);
			setBounds("0", null);
			break;
		case "positiveInteger":
			lexical = pattern(INTEGER);
			setBounds("1", null);
			break;
		case "long":
		case "int":
		case "short":
		case "byte":
			// NumberFilter checks the range; the pattern keeps out digits other than 0-9.
			lexical = pattern(INTEGER).and(new NumberFilter(name));
			break;
		case "unsignedLong":
			// The unsigned types are written as digits alone, without a sign.
			lexical = pattern("[0-9]+");
			// "256" passes the pattern for unsignedByte but fails its bound, and "+1" fails every
			// unsigned pattern.
			setBounds("0", "18446744073709551615");
			break;
		case "unsignedInt":
			lexical = pattern("[0-9]+");
			setBounds("0", "4294967295");
			break;
		case "unsignedShort":
			lexical = pattern("[0-9]+");
			setBounds("0", "65535");
			break;
		case "unsignedByte":
			lexical = pattern("[0-9]+");
			setBounds("0", "255");
			break;
		// "P1Y2MT3H" and "-P0D" match, while "P", "PT" and "P1YT" do not.
		case "duration":
			// At least one field follows the P, and at least one follows a T.
			lexical = pattern("-?P(?=[0-9]|T)(?:[0-9]+Y)?(?:[0-9]+M)?(?:[0-9]+D)?"
					+ "(?:T(?=[0-9])(?:[0-9]+H)?(?:[0-9]+M)?(?:[0-9]+(?:\\.[0-9]+)?S)?)?");
			break;
		case "dateTime":
			lexical = pattern(YEAR + "-" + MONTH + "-" + DAY + "T" + TIME + ZONE);
			// dated makes matchValue also check the day against its month, since the pattern alone
			// accepts "2023-02-31".
			dated = true;
			break;
		case "date":
			lexical = pattern(YEAR + "-" + MONTH + "-" + DAY + ZONE);
			dated = true;
			break;
		case "time":
			lexical = pattern(TIME + ZONE);
			break;
		case "gYearMonth":
			lexical = pattern(YEAR + "-" + MONTH + ZONE);
			break;
		case "gYear":
			lexical = pattern(YEAR + ZONE);
			break;
		case "gMonthDay":
			lexical = pattern("--" + MONTH + "-" + DAY + ZONE);
			// A month and day carry no year, so matchDay lets "--02-29" through.
			dated = true;
			break;
		// Without a month, day 31 always stands, so this type is not dated.
		case "gDay":
			lexical = pattern("---" + DAY + ZONE);
			break;
		case "gMonth":
			lexical = pattern("--" + MONTH + ZONE);
			break;
		default:
			// Unchecked, as in NumberFilter, so an unknown type name fails construction.
			throw new SemanticError("Unrecognised XSD built-in type: '" + name + "'.");
		}
	}

	/**
	 * Checks what the pattern cannot: the bounds of integer values and the days of each month.
	 * The text already lies in the lexical space of the type.
	 */
	private boolean matchValue(String value) {
		// Only the integer types set bounds, and compareTo handles values of any size, such as the
		// unsignedLong upper bound.
		if (lowest != null || highest != null) {
			BigInteger number = new BigInteger(value);
			if (lowest != null && number.compareTo(lowest) < 0)
				return false;
			if (highest != null && number.compareTo(highest) > 0)
				return false;
		}
		if (dated)
			return matchDay(value);
		return true;
	}

	/**
	 * Checks the day against the length of its month, Feb 29 only in leap years. A month and day
	 * without a year ("--02-29") allow Feb 29.
	 */
	private boolean matchDay(String value) {
		BigInteger year = null;
		int split = 1;
		if (!value.startsWith("--")) {
			// the year runs, after an optional minus, up to the next hyphen
			split = value.indexOf('-', 1);
			year = new BigInteger(value.substring(0, split));
		}
		// The month sits at split+1 to split+3 and the day at split+4 to split+6. "2024-02-30"
		// gives month 2 and day 30, which fails against 29. For "--02-29", split stays 1 and the
		// same offsets give month 2 and day 29.
		int month = Integer.parseInt(value.substring(split + 1, split + 3));
		int day = Integer.parseInt(value.substring(split + 4, split + 6));
		int last;
		switch (month) {
		case 2:
			last = (year == null || isLeapYear(year)) ? 29 : 28;
			break;
		case 4:
		case 6:
		case 9:
		case 11:
			last = 30;
			break;
		default:
			last = 31;
		}
		return day <= last;
	}

	/**
	 * A year divisible by 400, or by 4 and not by 100, is a leap year (Part 2, 3.2.7).
	 */
	private static boolean isLeapYear(BigInteger year) {
		// mod always returns 0 to 399, so negative years work too. 1900 leaves 300, which is
		// divisible by 4 and by 100 and is not 0, so it is no leap year. 2000 leaves 0 and is a
		// leap year.
		int by400 = year.mod(BigInteger.valueOf(400)).intValue();
		return (by400 % 4 == 0) && (by400 % 100 != 0 || by400 == 0);
	}

	/**
	 * Shares the compiled tests rather than compiling the type again.
	 */
	private TypeFilter(TypeFilter filter, int maskBits) {
		super(maskBits);
		typeName = filter.typeName;
		lexical = filter.lexical;
		lowest = filter.lowest;
		highest = filter.highest;
		dated = filter.dated;
	}

	/**
	 * A null name throws NullPointerException, and a name that is no XML Schema built-in datatype
	 * throws SemanticError.
	 */
	public TypeFilter(String typeName) throws SemanticError, NullPointerException {
		// Starts with the VALUENODES mask; compileType throws for an unknown name before any test
		// is set.
		super(VALUENODES);
		this.typeName = normalise(typeName);
		compileType(this.typeName);
	}

	@Override
	public String toString() {
		return "TypeFilter(" + typeName + ")";
	}
}
