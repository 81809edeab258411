package uk.ac.lanmevex.jast.valid;

import uk.ac.lanmevex.jast.xml.Element;

/**
 * This class implements a grammar rule representing an ordered sequence of child rules or nodes of an XML element
 * grammar.
 *
 * @see     ElementRule
 * @see     EmptyContentRule
 * @see     MixedContentRule
 * @see     SelectionRule
 * @see     TextContentRule
 */
public class SequenceRule extends CompoundRule {

    // -------------------------------------------------------------------------------------------------
    // logical machinery

    /**
     * Returns the Boolean flag indicating whether all specified child rules can be applied in series to the supplied
     * parent node.
     *
     * @param parent     the node whose children must match a sequence of child rules.
     * @return           {@code true} if all child nodes match the sequence of rules, {@code false} otherwise.
     */
    private boolean matchAllChildren(Element parent) {

        // Each child rule must match in order, continuing from the cursor the previous one left.
        // The first failure ends the sequence.
        for (GrammarRule childRule : getRuleChildren()) {
            if (! matchChildRule(parent, childRule))
                return false;
         }

        // An empty sequence matches without consuming anything.
        return true;
    }

    // -------------------------------------------------------------------------------------------------
    // constructors

    /**
     * Creates a grammar rule instance representing an ordered sequence of child rules or nodes.
     */
    public SequenceRule() {

        super("SEQUENCE");
    }

    // -------------------------------------------------------------------------------------------------
    // content transformation

    /**
     * Returns the Boolean flag indicating whether the grammar rule accepts the element node passed as a parameter.
     * Acceptance includes matching the lack of text contents and in automatically advancing over all successfully
     * validated child nodes.
     *
     * @param node       the element node whose validity is to be accepted.
     * @return           {@code true} if the element node is accepted, {@code false} otherwise.
     */
    @Override
    public boolean accept(Element node) {

        // proceed if no text is found and all child rules match, signal success of node acceptance
        if (hasNoText(node) && matchAllChildren(node))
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

        // Children are joined by ", " inside parentheses; with no child rules this prints "()".
        StringBuilder buffer = new StringBuilder();

        buffer.append('(');
        boolean separate = false;
        for (GrammarRule rule : getRuleChildren()) {
            if (separate)
                buffer.append(", ");
            buffer.append(toString(rule));
            separate = true;
        }
        buffer.append(')');

        return buffer.toString();
    }
}
