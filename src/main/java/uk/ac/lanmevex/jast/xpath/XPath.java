/*
 * Compiles an XPath pattern string by recursive descent into lists of Rule steps and evaluates
 * them over a tree of Content nodes. PatternCompiler reads the union, the paths, the steps and the
 * predicates. It turns node tests into Filters and turns each predicate path into nested
 * ChildFilter and PropertyFilter chains that are tested on every candidate. match pushes a
 * one-node context list through each rule of each path and merges the results by identity. It then
 * reorders them by walking the whole tree from its root. The counting filters hold state, so match
 * compiles the pattern again on every call; the constructor's rules serve only getRules.
 */
package uk.ac.lanmevex.jast.xpath;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.filter.AndFilter;
import uk.ac.lanmevex.jast.filter.ChildFilter;
import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.IndexFilter;
import uk.ac.lanmevex.jast.filter.NameFilter;
import uk.ac.lanmevex.jast.filter.NodeFilter;
import uk.ac.lanmevex.jast.filter.NotFilter;
import uk.ac.lanmevex.jast.filter.OrFilter;
import uk.ac.lanmevex.jast.filter.PatternFilter;
import uk.ac.lanmevex.jast.filter.PositionFilter;
import uk.ac.lanmevex.jast.filter.PrefixFilter;
import uk.ac.lanmevex.jast.filter.PropertyFilter;
import uk.ac.lanmevex.jast.filter.RestrictFilter;
import uk.ac.lanmevex.jast.filter.TextFilter;
import uk.ac.lanmevex.jast.filter.ValueFilter;
import uk.ac.lanmevex.jast.xml.Content;

/**
 * XPath compiles an XPath 1.0 location pattern into rules built from the filter classes and
 * matches it against a context node. A pattern is a union ({@code |}) of absolute or relative
 * paths; each path is a list of rules, one per location step, and a rule is an axis with the
 * filter that the nodes along that axis must pass.
 * <p>The abbreviated syntax is understood: {@code /}, {@code //} (descendant-or-self),
 * {@code .}, {@code ..}, names and prefixed names, {@code *}, {@code @name}, {@code @*}, and the
 * node tests {@code text()}, {@code comment()} and {@code node()}. A predicate is either a whole
 * position test ({@code [n]}, {@code [last()]}, {@code [last()-n]}, {@code [position() > n]}) or
 * tests joined by {@code and} and {@code or}, each a relative path of child, attribute and
 * {@code .} steps that must select a node, optionally compared ({@code =, !=, <, <=, >, >=})
 * with a number, a quoted string or an unquoted word (taken as a string).</p>
 * <p>The meaning is XPath 1.0's: positions count within each parent among the nodes that the
 * step's test and the earlier predicates select; a comparison holds when the text of some
 * selected node compares true, numerically when the value is a number or the operator orders,
 * as strings otherwise. Names are matched as written, without namespace resolution (a name
 * without prefix matches the local name), and namespace declarations ({@code xmlns},
 * {@code xmlns:p}) are not attributes, as in the XPath data model. Layout text, which readers
 * keep only on request, is no {@code text()}.</p>
 */
public class XPath {
	/**
	 * The axis codes index AXES, so the order of these constants and of the AXES entries must
	 * agree; DESCENDANT is handled by the default branch of along.
	 */
	private static final int ROOT = 0;
	private static final int SELF = 1;
	private static final int PARENT = 2;
	private static final int CHILD = 3;
	private static final int ATTRIBUTE = 4;
	private static final int DESCENDANT = 5;
	private static final String[] AXES = { "/", "self", "parent", "child", "attribute", "descendant-or-self" };

	/**
	 * The lexical form of an XPath number, with the whitespace that number() strips.
	 */
	private static final String NUMBER = "[ \t\r\n]*-?([0-9]+(\\.[0-9]*)?|\\.[0-9]+)[ \t\r\n]*";

	/**
	 * Namespace declarations, which the XPath data model does not count as attributes.
	 */
	private static final Filter NAMESPACES = new NameFilter("xmlns", Content.ATTRIBUTE)
			.or(new PrefixFilter("xmlns", Content.ATTRIBUTE));

	/**
	 * Kept so that match can compile fresh rules; the constructor has already compiled the same
	 * text, so compiling it again in match cannot fail.
	 */
	private final String pattern;
	/**
	 * The list built by the constructor, returned by getRules as it is, without a copy.
	 */
	private final List<List<Rule>> rules;

	/**
	 * Compiles an XPath pattern.
	 * 
	 * @param pattern the XPath pattern.
	 * @throws SyntaxError if the pattern is null, empty or malformed; the message says what is
	 *         wrong and where.
	 */
	public XPath(String pattern) throws SyntaxError {
		this.pattern = pattern;
		// Compiling here makes a malformed pattern fail at construction, before any match.
		this.rules = new PatternCompiler(pattern).compile();
	}

	/**
	 * Returns the compiled rules: one list of rules per path of the union, one rule per step.
	 * 
	 * @return the compiled rules, printable through the filters' own toString().
	 */
	public List<List<Rule>> getRules() {
		return rules;
	}

	/**
	 * Selects the nodes the pattern reaches from a context node.
	 * 
	 * @param context the context node; an absolute path starts at the root of its tree.
	 * @return the selected nodes in document order, each once.
	 */
	public List<Content> match(Content context) {
		// IndexFilter and PositionFilter remember the last parent they counted in, so every match
		// runs on freshly compiled rules: a second match in the same parent starts counting anew.
		Set<Content> found = newNodeSet();
		// Each path starts from the single context node, and each rule maps the current list to
		// the next. For example, with "a/b" the first rule gives the context's a children and the
		// second gives their b children.
		for (List<Rule> path : new PatternCompiler(pattern).compile()) {
			List<Content> nodes = Collections.singletonList(context);
			for (Rule rule : path)
				nodes = rule.apply(nodes);
			// Paths of a union can reach the same node; the identity set keeps it once.
			found.addAll(nodes);
		}
		List<Content> ordered = new ArrayList<>(found.size());
		// Zero or one node needs no ordering, so the walk of the tree is skipped.
		if (found.size() < 2) {
			ordered.addAll(found);
			return ordered;
		}
		// The walk starts at the root, not at the context, because '..' and absolute paths can
		// select nodes outside the context's subtree.
		Content root = context;
		while (root.getParent() != null)
			root = root.getParent();
		collect(root, found, ordered);
		return ordered;
	}

	/**
	 * Appends the found nodes of a subtree in document order: a node, its attributes, then its
	 * contents.
	 */
	private static void collect(Content node, Set<Content> found, List<Content> ordered) {
		// Attributes are not among getContents, so each node's attributes are checked separately,
		// after the node and before its children.
		if (found.contains(node))
			ordered.add(node);
		for (Content attribute : node.getAttributes())
			if (found.contains(attribute))
				ordered.add(attribute);
		for (Content child : node.getContents())
			collect(child, found, ordered);
	}

	/**
	 * Nodes are kept by identity: two equal texts are still two nodes.
	 */
	private static Set<Content> newNodeSet() {
		// The IdentityHashMap ignores Content.equals, so two equal but distinct nodes both stay in
		// the set.
		return Collections.newSetFromMap(new IdentityHashMap<Content, Boolean>());
	}

	/**
	 * One location step: an axis and the filter that the nodes along it must pass, the node test
	 * and the predicates joined in order.
	 */
	public static final class Rule {
		/**
		 * One of the axis codes ROOT to DESCENDANT; it decides what along returns.
		 */
		private final int axis;
		private final Filter filter;

		private Rule(int axis, Filter filter) {
			this.axis = axis;
			this.filter = filter;
		}

		/**
		 * Steps from every context node along the axis and keeps the nodes the filter accepts.
		 * Each candidate is tested once, the children of one parent together and in order, as
		 * the counting filters need.
		 */
		private List<Content> apply(List<Content> contexts) {
			// Contexts can overlap: nested nodes on the descendant-or-self axis share subtrees,
			// and siblings share a parent. seen is tested before the filter, so the filter, and
			// any counter in it, sees each node only once.
			Set<Content> seen = newNodeSet();
			List<Content> result = new ArrayList<>();
			for (Content context : contexts)
				for (Content node : along(context))
					if (seen.add(node) && filter.accept(node))
						result.add(node);
			return result;
		}

		private List<Content> along(Content node) {
			// ROOT climbs to the top of the tree, whatever the context is; the other axes step
			// from the context itself.
			switch (axis) {
			case ROOT:
				while (node.getParent() != null)
					node = node.getParent();
				return Collections.singletonList(node);
			case SELF:
				return Collections.singletonList(node);
			case PARENT:
				Content parent = node.getParent();
				return (parent == null) ? Collections.<Content>emptyList() : Collections.singletonList(parent);
			case CHILD:
				// All content types are returned; the step's filter narrows them to elements,
				// text, comments or whatever its test allows.
				return node.getContents();
			case ATTRIBUTE:
				// Only elements have attributes in XPath, not instructions or declarations.
				if (node.getType() != Content.ELEMENT)
					return Collections.emptyList();
				// The attribute list is wrapped in a read-only view, typed as a list of Content.
				return Collections.<Content>unmodifiableList(node.getAttributes());
			default:
				// Preorder gives the node itself first and then its contents in document order.
				// Attributes are not included, so '//' reaches attributes only through a following
				// '@' step.
				List<Content> subtree = new ArrayList<>();
				descend(node, subtree);
				return subtree;
			}
		}

		private static void descend(Content node, List<Content> subtree) {
			subtree.add(node);
			for (Content child : node.getContents())
				descend(child, subtree);
		}

		public String toString() {
			// A root step prints as "/" alone; the other steps print as the axis name, "::" and
			// the filter, for example "child::" followed by the name test.
			return (axis == ROOT) ? AXES[ROOT] : AXES[axis] + "::" + filter;
		}
	}

	/**
	 * A recursive-descent compiler over the pattern text.
	 */
	private static final class PatternCompiler {
		private final String text;
		/**
		 * A cursor into text that only moves forward, except where an error resets it so that the
		 * message points at the start of the offending token.
		 */
		private int pos = 0;

		private PatternCompiler(String text) {
			this.text = text;
		}

		/**
		 * The grammar is path ('|' path)* and then the end. In "a | b c", 'c' is left after the
		 * second path and is reported as unexpected.
		 */
		private List<List<Rule>> compile() throws SyntaxError {
			if (text == null)
				throw new SyntaxError("expected an XPath pattern, got null.");
			skipSpace();
			if (atEnd())
				throw new SyntaxError("empty XPath pattern \"" + text + "\".");
			List<List<Rule>> paths = new ArrayList<>();
			// The label goes into the message when the pattern does not open with a step; for
			// example "]" gives "expected a step after the start, found ']'".
			paths.add(path("the start"));
			while (take("|"))
				paths.add(path("'|'"));
			if (!atEnd())
				throw error("unexpected '" + current() + "'");
			return paths;
		}

		private List<Rule> path(String after) {
			List<Rule> path = new ArrayList<>();
			// '//' is tried before '/' because take matches prefixes. "//x" becomes the root,
			// descendant-or-self::node() and then child x, which reaches every x element below the
			// root.
			if (take("//")) {
				path.add(new Rule(ROOT, new NodeFilter(Filter.XPATHNODES)));
				path.add(new Rule(DESCENDANT, new NodeFilter(Filter.XPATHNODES)));
				path.add(step("'//'"));
			} else if (take("/")) {
				path.add(new Rule(ROOT, new NodeFilter(Filter.XPATHNODES)));
				// A lone '/' is the root itself.
				if (!startsStep())
					return path;
				path.add(step("'/'"));
			} else
				path.add(step(after));
			// Each separator must be followed by a step; a trailing '/' or '//' fails in step with
			// "but the pattern ends".
			while (true) {
				if (take("//")) {
					path.add(new Rule(DESCENDANT, new NodeFilter(Filter.XPATHNODES)));
					path.add(step("'//'"));
				} else if (take("/"))
					path.add(step("'/'"));
				else
					return path;
			}
		}

		private Rule step(String after) {
			if (!startsStep())
				throw error("expected a step after " + after
						+ (atEnd() ? " but the pattern ends" : ", found '" + current() + "'"));
			if (take(".")) {
				int axis = SELF;
				// The second dot is checked without skipping space, so ". ." is not read as '..'.
				if (!atEnd() && current() == '.') {
					pos++;
					axis = PARENT;
				}
				// A '[' after '.' or '..' is refused rather than left for the caller.
				if (take("["))
					throw error("a predicate cannot follow '.' or '..'");
				return new Rule(axis, new NodeFilter(Filter.XPATHNODES));
			}
			int axis = take("@") ? ATTRIBUTE : CHILD;
			Filter filter = (axis == ATTRIBUTE) ? attributeTest() : childTest();
			while (take("["))
				filter = predicate(filter, axis);
			return new Rule(axis, filter);
		}

		private Filter attributeTest() {
			skipSpace();
			// A name after '@' may be prefixed; '*' selects every attribute.
			String name = take("*") ? "*" : qname();
			Filter test = name.equals("*") ? new NodeFilter(Content.ATTRIBUTE) : new NameFilter(name, Content.ATTRIBUTE);
			// Every attribute that NAMESPACES accepts is rejected. @* therefore skips namespace
			// declarations, and @xmlns selects nothing, because its name test and the name filter
			// in NAMESPACES accept the same nodes.
			if (name.equals("*") || name.equals("xmlns") || name.startsWith("xmlns:"))
				test = test.and(new NotFilter(NAMESPACES));
			return test;
		}

		private Filter childTest() {
			// '*' selects only elements, not text or comments.
			if (take("*"))
				return new NodeFilter(Content.ELEMENT);
			// Saved so that an error about a function name points at the name, not at the '('.
			int start = pos;
			String name = qname();
			// A name not followed by '(' is an element name test.
			if (!take("("))
				return new NameFilter(name, Content.ELEMENT);
			Filter test;
			switch (name) {
			case "text":
				test = new TextFilter(Filter.XPATHTEXT);
				break;
			case "comment":
				test = new NodeFilter(Content.COMMENT);
				break;
			case "node":
				test = new NodeFilter(Filter.XPATHNODES);
				break;
			// last() and position() are recognised only at the start of a predicate, in
			// predicate(); here they get an explaining error.
			case "last":
			case "position":
				pos = start;
				throw error(name + "() is no node test: it may only form a whole predicate, as in [last()-1] or [position() > 1]");
			default:
				pos = start;
				throw error("unknown function '" + name + "()'");
			}
			if (!take(")"))
				throw error("expected ')' after '" + name + "('");
			return test;
		}

		/**
		 * Joins one predicate, whose '[' is read, to the filter of its step.
		 */
		private Filter predicate(Filter filter, int axis) {
			// Kept so that the last() error on the attribute axis can point back at 'last', since
			// close() has already moved pos.
			int start = pos;
			Filter result;
			if (startsNumber()) {
				double number = number();
				close();
				// The cast truncates, so a fraction fails the equality check. For example, [2.5]
				// gives index 2, which differs from 2.5. [1e10] also fails, because the cast
				// saturates at Integer.MAX_VALUE.
				int index = (int) number;
				if (index != number || index < 1)
					// No position is zero, negative or fractional.
					result = new AndFilter(filter, new NodeFilter(0));
				else if (axis == ATTRIBUTE)
					result = new AndFilter(filter, new PositionFilter("=", index));
				else
					result = new IndexFilter(index).and(filter);
			} else if (takeFunction("last")) {
				// integer() accepts a sign, so "last()--2" reads back as -2 and is refused just
				// below; [last()-1] gives IndexFilter(-1).
				int back = take("-") ? integer() : 0;
				if (back < 0)
					throw error("expected a whole number after 'last()-'");
				close();
				if (axis == ATTRIBUTE) {
					pos = start;
					throw error("last() is not supported on the attribute axis");
				}
				// IndexFilter counts 0 and negative indices from the end: last() is 0.
				result = new IndexFilter(-back).and(filter);
			} else if (takeFunction("position")) {
				// The operator is required, and the bound may be any whole number, negative
				// included.
				String operator = operator();
				if (operator == null)
					throw error("expected a comparison after position()");
				int index = integer();
				close();
				result = new AndFilter(filter, new PositionFilter(operator, index));
			} else {
				// Anything else is a boolean expression of path tests, joined to the step's
				// filter.
				Filter test = orExpression();
				close();
				result = new AndFilter(filter, test);
			}
			return result;
		}

		private Filter orExpression() {
			Filter left = andExpression();
			// and binds tighter than or because andExpression is parsed inside. For example, "a or
			// b and c" gives Or(a, And(b, c)); chains group from the left.
			while (takeWord("or"))
				left = new OrFilter(left, andExpression());
			return left;
		}

		private Filter andExpression() {
			Filter left = test();
			while (takeWord("and"))
				left = new AndFilter(left, test());
			return left;
		}

		/**
		 * A path that must select a node, optionally compared with a value.
		 */
		private Filter test() {
			skipSpace();
			int start = pos;
			// A position test inside a larger expression, as in [a and 2], is refused; pos goes
			// back so that the message points at it.
			if (startsNumber() || takeFunction("last") || takeFunction("position")) {
				pos = start;
				throw error("a position test must form the whole predicate");
			}
			// path() also accepts '/', '//' and '..'; the loop below refuses them inside a
			// predicate.
			List<Rule> path = path("'['");
			String operator = operator();
			// The path is built inside out: each step's filter must accept a node that leads on
			// to a node accepted by the rest of the path.
			Filter inner = (operator == null) ? null : comparison(operator);
			// For [b/@c = 'x']: at i=1, inner becomes PropertyFilter(c test AND value x); at i=0,
			// it becomes ChildFilter(b test AND that PropertyFilter).
			for (int i = path.size() - 1; i >= 0; i--) {
				Rule step = path.get(i);
				switch (step.axis) {
				case SELF:
					// '.' adds no filter, so [. = 'x'] applies the comparison to the candidate
					// itself.
					break;
				case CHILD:
					inner = new ChildFilter((inner == null) ? step.filter : new AndFilter(step.filter, inner));
					break;
				case ATTRIBUTE:
					inner = new PropertyFilter((inner == null) ? step.filter : new AndFilter(step.filter, inner));
					break;
				default:
					pos = start;
					throw error("a path inside a predicate may only hold child, '@' and '.' steps, not '/', '//' or '..'");
				}
			}
			// Only '.' steps with no comparison, as in [.], leave inner null; a node filter then
			// takes its place.
			return (inner == null) ? new NodeFilter(Filter.XPATHNODES) : inner;
		}

		private Filter comparison(String operator) {
			skipSpace();
			if (atEnd())
				throw error("expected a value after '" + operator + "' but the pattern ends");
			char c = current();
			String value;
			boolean number = false;
			if (c == '\'' || c == '"') {
				// Strings have no escapes: the next quote of the same kind ends the string, so
				// "'a\"b'" may hold the other quote.
				int end = text.indexOf(c, pos + 1);
				if (end < 0)
					throw error("unclosed string");
				value = text.substring(pos + 1, end);
				pos = end + 1;
			} else if (startsNumber()) {
				int start = pos;
				number();
				value = text.substring(start, pos);
				number = true;
			} else if (isNameStart(c))
				value = qname();
			else
				throw error("expected a number, a quoted string or a word after '" + operator + "'");
			return compare(operator, value, number);
		}

		/**
		 * Equality with a string compares texts; a number, or an ordering operator, compares
		 * numbers, and a text that is no number (NaN) then only passes '!='.
		 */
		private static Filter compare(String operator, String value, boolean number) {
			// Only '=' and '!=' against a string compare texts; every other case goes on to the
			// numeric comparison.
			if (!number && operator.equals("="))
				return new ValueFilter(value);
			if (!number && operator.equals("!="))
				return new RestrictFilter(operator, value).compareAsType(RestrictFilter.STRING);
			// A value that is no number, as in [@n < abc], gets the same filter as an impossible
			// position.
			if (!value.matches(NUMBER))
				return new NodeFilter(0);
			// The pattern test makes sure the node's text is a number before the decimal
			// comparison. The value is trimmed because NUMBER allows surrounding space, for
			// example in a quoted ' 5 '.
			Filter numeric = new PatternFilter(NUMBER)
					.and(new RestrictFilter(operator, value.trim()).compareAsType(RestrictFilter.DECIMAL));
			// A text that is no number is NaN, and NaN != x is true, so such texts also pass '!='.
			if (operator.equals("!="))
				numeric = numeric.or(new NotFilter(new PatternFilter(NUMBER)));
			return numeric;
		}

		private String operator() {
			// Two-character operators come before their one-character prefixes; otherwise "<="
			// would be read as '<' followed by a stray '='.
			for (String operator : new String[] { "!=", "<=", ">=", "=", "<", ">" })
				if (take(operator))
					return operator;
			return null;
		}

		/**
		 * The end and a wrong character are checked separately so that each error has its own
		 * message.
		 */
		private void close() {
			skipSpace();
			if (atEnd())
				throw error("unclosed predicate: expected ']' but the pattern ends");
			if (current() != ']')
				throw error("expected ']', found '" + current() + "'");
			pos++;
		}

		private boolean startsStep() {
			skipSpace();
			if (atEnd())
				return false;
			char c = current();
			// A '.' followed by a digit begins a number, not a self step, so ".5" alone is no
			// path.
			return (c == '.' && !startsNumber()) || c == '@' || c == '*' || isNameStart(c);
		}

		private boolean startsNumber() {
			skipSpace();
			int i = pos;
			// Looks ahead without moving past the number; it accepts "5", ".5", "-5" and "-.5",
			// but not "-" alone.
			if (i < text.length() && text.charAt(i) == '-')
				i++;
			if (i < text.length() && text.charAt(i) == '.')
				i++;
			return i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9';
		}

		private double number() {
			int start = pos;
			if (current() == '-')
				pos++;
			// Digits and dots are taken greedily and then checked against NUMBER. "1.2.3" is
			// consumed whole and reported as malformed, with pos back at its start.
			while (!atEnd() && (current() >= '0' && current() <= '9' || current() == '.'))
				pos++;
			String number = text.substring(start, pos);
			if (!number.matches(NUMBER)) {
				pos = start;
				throw error("malformed number '" + number + "'");
			}
			return Double.parseDouble(number);
		}

		private int integer() {
			if (!startsNumber())
				throw error("expected a whole number");
			int start = pos;
			double number = number();
			// "1.5" gives 1, which differs from 1.5, so it is refused; values beyond the int range
			// fail the same check.
			if (number != (int) number) {
				pos = start;
				throw error("expected a whole number");
			}
			return (int) number;
		}

		private String qname() {
			String name = ncname();
			// At most one prefix is read, and the colon must follow at once. In "a:b:c" the name
			// is "a:b" and ":c" is left for the caller.
			if (!atEnd() && current() == ':') {
				pos++;
				name = name + ":" + ncname();
			}
			return name;
		}

		private String ncname() {
			if (atEnd() || !isNameStart(current()))
				throw error("expected a name" + (atEnd() ? " but the pattern ends" : ", found '" + current() + "'"));
			int start = pos;
			while (!atEnd() && isNameChar(current()))
				pos++;
			return text.substring(start, pos);
		}

		/**
		 * Takes a function name with its empty argument list.
		 */
		private boolean takeFunction(String name) {
			// The word alone is not enough: in "[position]" there is no '(', so pos is restored
			// and the word is read as a child name test.
			int start = pos;
			if (takeWord(name) && take("(")) {
				if (!take(")"))
					throw error("expected ')' after '" + name + "('");
				return true;
			}
			pos = start;
			return false;
		}

		private boolean takeWord(String word) {
			skipSpace();
			int end = pos + word.length();
			// The word must end at a non-name character; "order" does not yield "or", because 'd'
			// can continue a name.
			if (text.startsWith(word, pos) && (end == text.length() || !isNameChar(text.charAt(end)))) {
				pos = end;
				return true;
			}
			return false;
		}

		private boolean take(String token) {
			skipSpace();
			// A plain prefix match, so callers must try longer tokens before the shorter ones they
			// begin with.
			if (text.startsWith(token, pos)) {
				pos += token.length();
				return true;
			}
			return false;
		}

		private void skipSpace() {
			// Character.isWhitespace is broader than the space NUMBER allows, so it also skips
			// other Unicode space.
			while (!atEnd() && Character.isWhitespace(current()))
				pos++;
		}

		private boolean atEnd() {
			return pos >= text.length();
		}

		private char current() {
			return text.charAt(pos);
		}

		private static boolean isNameStart(char c) {
			return Character.isLetter(c) || c == '_';
		}

		private static boolean isNameChar(char c) {
			return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '\u00B7';
		}

		private SyntaxError error(String message) {
			// Positions are reported from 1.
			return new SyntaxError(message + " at character " + (pos + 1) + " of \"" + text + "\".");
		}
	}
}
