/*
 * Integer codes for the lexical tokens of an XML/DTD scanner, plus toString, which maps a code
 * back to its constant's name for diagnostics. The codes are distinct and run from -1 to 31.
 */
package uk.ac.lanmevex.jast;

/**
 * The Tokens class is a collection of integer-valued constants that are used to
 * identify content tokens that represent keywords (such as ‘&lt;?’ and ‘?&gt;’)
 * and types of content (such as unqualified names and the text that will appear 
 * between tags).
 */

public final class Tokens {
	/**
	 * END_OF_INPUT is the only negative code, so it cannot be mistaken for a real token.
	 */
	public static final int END_OF_INPUT = -1;
	public static final int START_OF_INPUT = 0;
	public static final int START_OPENING = 1;         // '<'
	public static final int END_OPENING = 2;           // '>'
	public static final int START_CLOSING = 3;         // '</'
	public static final int END_CLOSING = 4;           // '/>'
	public static final int START_DIRECTIVE = 5;       // '<?'
	public static final int END_DIRECTIVE = 6;         // '?>'
	public static final int START_DOCTYPE = 7;         // '<!DOCTYPE'
	public static final int START_ELEMENT = 8;         // '<!ELEMENT'
	public static final int START_ATTLIST = 9;         // '<!ATTLIST'
	public static final int START_ENTITY = 10;         // '<!ENTITY'
	/**
	 * The text '>' is shared with END_OPENING, so the two can only be told apart by context.
	 */
	public static final int END_DOCTYPE = 11;          // '>'
	public static final int START_CDATA = 12;          // '<![CDATA['
	public static final int END_CDATA = 13;            // ']]>'
	public static final int START_COMMENT = 14;        // '<!--'
	public static final int END_COMMENT = 15;          // '-->'
	/**
	 * The codes from here on stand for kinds of content and DTD punctuation rather than fixed
	 * keywords.
	 */
	public static final int NAME_TOKEN = 16;
	public static final int KEY_WORD = 17;
	public static final int PRINT_TEXT = 18;
	public static final int SPACE_TEXT = 19;
	public static final int ESCAPE_TEXT = 20;
	public static final int ENTITY_REF = 21;
	public static final int ENUM_RANGE = 22;
	public static final int OPEN_QUOTE = 23;
	public static final int CLOSE_QUOTE = 24;
	public static final int OPEN_PAREN = 25;
	public static final int CLOSE_PAREN = 26;
	public static final int SEQUENCE_MARK = 27;
	public static final int SELECTION_MARK = 28;
	public static final int ZERO_ONE_MARK = 29;
	public static final int ZERO_MANY_MARK = 30;
	public static final int ONE_MANY_MARK = 31;
	
   /**
	* Returns a readable description of a lexical token, matching the
	* name of the constant defined above.
	* @param token An integer-valued lexical token.
	* @return A constant String; null if the token is not known.
	*/

	public static String toString(int token) {
		// Each case returns its constant's exact name, and any code outside -1 to 31 yields null.
		// A new constant needs its own case here.
		switch (token) {
			case START_OF_INPUT: return "START_OF_INPUT";
			case END_OF_INPUT: return "END_OF_INPUT";
			case START_OPENING: return "START_OPENING";
			case END_OPENING: return "END_OPENING";
			case START_CLOSING: return "START_CLOSING";
			case END_CLOSING: return "END_CLOSING";
			case START_DIRECTIVE: return "START_DIRECTIVE";
			case END_DIRECTIVE: return "END_DIRECTIVE";
			case START_DOCTYPE: return "START_DOCTYPE";
			case START_ELEMENT: return "START_ELEMENT";
			case START_ATTLIST: return "START_ATTLIST";
			case START_ENTITY: return "START_ENTITY";
			case END_DOCTYPE: return "END_DOCTYPE";
			case START_CDATA: return "START_CDATA";
			case END_CDATA: return "END_CDATA";
			case START_COMMENT: return "START_COMMENT";
			case END_COMMENT: return "END_COMMENT";
			case NAME_TOKEN: return "NAME_TOKEN";
			case KEY_WORD: return "KEY_WORD";
			case PRINT_TEXT: return "PRINT_TEXT";
			case SPACE_TEXT: return "SPACE_TEXT";
			case ESCAPE_TEXT: return "ESCAPE_TEXT";
			case ENTITY_REF: return "ENTITY_REF";
			case ENUM_RANGE: return "ENUM_RANGE";
			case OPEN_QUOTE: return "OPEN_QUOTE";
			case CLOSE_QUOTE: return "CLOSE_QUOTE";
			case OPEN_PAREN: return "OPEN_PAREN";
			case CLOSE_PAREN: return "CLOSE_PAREN";
			case SEQUENCE_MARK: return "SEQUENCE_MARK";
			case SELECTION_MARK: return "SELECTION_MARK";
			case ZERO_ONE_MARK: return "ZERO_ONE_MARK";
			case ZERO_MANY_MARK: return "ZERO_MANY_MARK";
			case ONE_MANY_MARK: return "ONE_MANY_MARK";
			default: return null;   // unknown token
		}
	}
}
