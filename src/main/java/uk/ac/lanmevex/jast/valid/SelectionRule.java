package uk.ac.lanmevex.jast.valid;

import uk.ac.lanmevex.jast.xml.Element;

/**
 * This class implements a grammar rule representing one of the mutually exclusive set of separate child rules or nodes
 * of an XML element grammar.
 *
 * @see     ElementRule
 * @see     EmptyContentRule
 * @see     MixedContentRule
 * @see     SequenceRule
 * @see     TextContentRule
 */
public class SelectionRule extends CompoundRule {

    // -------------------------------------------------------------------------------------------------
    // logical machinery

    /**
     * Returns the Boolean flag indicating whether any of the child rules can be applied to the supplied parent node.
     *
     * @param parent     the node whose children may potentially match one of the selectable child rules.
     * @return           {@code true} if any rule in the collection of child rules matches a child node of the parent
     *                   node, {@code false} otherwise.
     */
    private boolean matchAnyChild(Element parent) {

        // Alternatives are tried in order and the first match is kept with no backtracking, so an
        // earlier alternative that matches hides later ones.
        for (GrammarRule childRule : getRuleChildren()) {
            if (matchChildRule(parent, childRule))
                return true;
         }

        return false;
    }

    // -------------------------------------------------------------------------------------------------
    // constructors

    /**
     * Creates a grammar rule instance representing a selection of child rules or nodes.
     */
    public SelectionRule() {

        super("SELECTION");
    }

    // -------------------------------------------------------------------------------------------------
    // content transformation

    /**
     * Returns the Boolean flag indicating whether the grammar rule accepts the element node passed as a parameter.
     * Acceptance includes matching the lack of text contents and in automatically advancing over the single
     * successfully validated child node.
     *
     * @param node       the element node whose validity is to be accepted.
     * @return           {@code true} if the element node is accepted, {@code false} otherwise.
     */
    @Override
    public boolean accept(Element node) {

        // accept if no text is found and any one child rule matches
        if (hasNoText(node) && matchAnyChild(node))
            return true;
        return false;
    }

    // -------------------------------------------------------------------------------------------------
    // grammar rule information

    /**
     * Returns a human readable {@code String} representation of the grammar rule.
     *
     * @return               the grammar rule's descriptive name.
     */
    @Override
    public String toString() {

        // Alternatives are joined by " | " inside parentheses; with no child rules this prints
        // "()".
        StringBuilder buffer = new StringBuilder();

        buffer.append('(');
        boolean separate = false;
        for (GrammarRule rule : getRuleChildren()) {
            if (separate)
                buffer.append(" | ");
            buffer.append(toString(rule));
            separate = true;
        }
        buffer.append(')');

        return buffer.toString();
    }
}
