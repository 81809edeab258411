/*
 * Maps a relation string to one of six comparison opcodes, fixed at construction, and applies it
 * to long, double, String or boolean operands for subclasses. The copying constructor lets a
 * subclass rebuild itself with a new mask while keeping the operator.
 */
package uk.ac.lanmevex.jast.filter;

/**
 * EvalFilter is an abstract MaskFilter that parses a relational operator
 * ("=", "==", "!=", "<", "<=", ">", ">=") into an instance-private opcode and
 * provides comparison helpers for integral, decimal, string and boolean
 * operands. Derived classes call these helpers in their acceptance tests.
 */
public abstract class EvalFilter extends MaskFilter {
	private static final int UNDEFINED = 0;
	private static final int EQUALS = 1;
	private static final int NOTEQUALS = 2;
	private static final int LESSTHAN = 3;
	private static final int GREATERTHAN = 4;
	private static final int LESSEQUAL = 5;
	private static final int GREATEREQUAL = 6;
	/**
	 * Stays UNDEFINED for an unrecognised relation, and then every compare helper returns false.
	 */
	private int operator;

	private int detectOperator(String relation) {
		int opcode = UNDEFINED, length = (relation != null) ? relation.length() : 0;
		// Null, empty or over-long relations, and an unknown first character, leave the opcode
		// UNDEFINED.
		if ((length > 0) && (length < 3))
			switch (relation.charAt(0)) {
			case '!':
				// A lone "!" stays UNDEFINED.
				opcode = (length > 1) && (relation.charAt(1) == '=') ? NOTEQUALS : UNDEFINED;
				break;
			case '=':
				// So "=", "==" and any two-character relation starting with '=' all give EQUALS.
				opcode = (length > 1) && (relation.charAt(1) == '=') ? EQUALS : EQUALS;
				break;
			case '<':
				// For example "<=" gives LESSEQUAL, while "<" or "<>" gives LESSTHAN.
				opcode = (length > 1) && (relation.charAt(1) == '=') ? LESSEQUAL : LESSTHAN;
				break;
			case '>':
				opcode = (length > 1) && (relation.charAt(1) == '=') ? GREATEREQUAL : GREATERTHAN;
				break;
			}
		return opcode;
	}

	protected boolean compareIntegral(long op1, long op2) {
		switch (operator) {
		case EQUALS:
			return op1 == op2;
		case NOTEQUALS:
			return op1 != op2;
		case LESSTHAN:
			return op1 < op2;
		case GREATERTHAN:
			return op1 > op2;
		case LESSEQUAL:
			return op1 <= op2;
		case GREATEREQUAL:
			return op1 >= op2;
		}
		return false;
	}

	protected boolean compareDecimal(double op1, double op2) {
		switch (operator) {
		case EQUALS:
			return op1 == op2;
		case NOTEQUALS:
			return op1 != op2;
		case LESSTHAN:
			return op1 < op2;
		case GREATERTHAN:
			return op1 > op2;
		case LESSEQUAL:
			return op1 <= op2;
		case GREATEREQUAL:
			return op1 >= op2;
		}
		return false;
	}

	protected boolean compareString(String op1, String op2) {
		switch (operator) {
		case EQUALS:
			// Orders lexicographically by char value, so "B" is less than "a".
			return op1.compareTo(op2) == 0;
		case NOTEQUALS:
			return op1.compareTo(op2) != 0;
		case LESSTHAN:
			return op1.compareTo(op2) < 0;
		case GREATERTHAN:
			return op1.compareTo(op2) > 0;
		case LESSEQUAL:
			return op1.compareTo(op2) <= 0;
		case GREATEREQUAL:
			return op1.compareTo(op2) >= 0;
		}
		return false;
	}

	protected boolean compareBoolean(boolean op1, boolean op2) {
		switch (operator) {
		case EQUALS:
			return op1 == op2;
		case NOTEQUALS:
			return op1 ^ op2;
		case LESSTHAN:
			// Treats false as less than true, so LESSTHAN holds only for (false, true).
			return !op1 && op2;
		case GREATERTHAN:
			return !op2 && op1;
		case LESSEQUAL:
			return !op1 || op2;
		case GREATEREQUAL:
			return op1 || !op2;
		}
		return false;
	}

	protected EvalFilter(EvalFilter filter, int type) {
		super(type);
		operator = filter.operator;
	}

	/**
	 * Leaves the mask at ALLCONTENT from the MaskFilter default constructor.
	 */
	protected EvalFilter(String relation) {
		operator = detectOperator(relation);
	}

	protected EvalFilter(String relation, int type) {
		super(type);
		operator = detectOperator(relation);
	}
}
