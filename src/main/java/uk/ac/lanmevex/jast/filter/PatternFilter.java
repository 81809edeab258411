/*
 * Accepts value nodes whose whole text matches a regular expression compiled once at construction.
 * Narrowed copies reuse the same compiled Pattern.
 */
package uk.ac.lanmevex.jast.filter;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import uk.ac.lanmevex.jast.xml.Content;

public class PatternFilter extends MaskFilter {
	private Pattern regex;

	@Override
	public boolean accept(Content node) {
		if (super.accept(node))
			return matchRegex(node.getText());
		return false;
	}

	@Override
	protected PatternFilter andNodeFilter(NodeFilter filter) {
		return new PatternFilter(this, mask & filter.getMask());
	}

	private boolean matchRegex(String value) {
		return regex.matcher(value).find();
	}

	private Pattern compilePattern(String input) throws NullPointerException {
		if (input == null)
			throw new NullPointerException("expected a non-null regular expression.");
		// The anchors make find() succeed only on the full text, with \Z also allowing a final
		// line terminator. The non-capturing group keeps "a|b" anchored on both branches, so "b"
		// matches but "xb" does not.
		StringBuilder expr = new StringBuilder("\\A(?:");
		expr.append(input).append(")\\Z");
		return Pattern.compile(expr.toString());
	}

	private PatternFilter(PatternFilter filter, int maskBits) {
		super(maskBits);
		this.regex = filter.regex;
	}

	public PatternFilter(String input) throws PatternSyntaxException, NullPointerException {
		super(VALUENODES);
		regex = compilePattern(input);
	}

	public PatternFilter(String input, int maskBits) throws PatternSyntaxException, NullPointerException {
		super(maskBits & VALUENODES);
		regex = compilePattern(input);
	}
}
