package uk.ac.lanmevex.jast.valid;

import uk.ac.lanmevex.jast.xml.Element;

/**
 * This class implements a grammar rule representing the repeated application of a single child rule, within a lower
 * and an upper bound, to the child nodes of an XML element.
 *
 * @see     ElementRule
 * @see     EmptyContentRule
 * @see     MixedContentRule
 * @see     SelectionRule
 * @see     SequenceRule
 * @see     TextContentRule
 */
public class IterationRule extends CompoundRule {

    // -------------------------------------------------------------------------------------------------
    // class fields

    // minimal number of child node validity applications required for this iteration rule
    private int lowerBound;

    // maximal number of child node validity applications permitted for this iteration rule
    private int upperBound;

    // -------------------------------------------------------------------------------------------------
    // logical machinery

    /**
     * Returns the Boolean flag indicating whether the child rule contained within the iteration rule can be applied
     * repeatedly to the child nodes of the element tree node passed as a parameter.
     *
     * @param parent         the node whose children must match a repeated rule application.
     * @return               {@code true} if the child rule matched at least the lower bound number of times,
     *                       {@code false} otherwise.
     */
    private boolean matchChildRepeatedly(Element parent) {

        int count = 0;
        // Only the first child rule is used, and at least one must have been added before accept
        // or toString is called.
        GrammarRule childRule = getRuleChildren().get(0);

        // Matching is greedy with no backtracking, and the upper bound is tested before each
        // attempt. With bounds 1 and 3 and four matching children, three are consumed and the
        // fourth is left to the enclosing rule.
        int index = getChildIndex();
        while (count < upperBound && matchChildRule(parent, childRule)) {
            // a match of no child would repeat forever; it stands for every round still needed
            if (getChildIndex() == index)
                return true;
            index = getChildIndex();
            ++count;
        }

        // A lower bound of 0 always succeeds, even when nothing matches.
        if (count >= lowerBound)
            return true;

        return false;
    }

    // -------------------------------------------------------------------------------------------------
    // constructors

    /**
     * Creates a grammar rule instance representing an iteration rule.
     *
     * @param lower          the minimal number of child node validity applications required for this iteration rule.
     * @param upper          the maximal number of child node validity applications permitted for this iteration rule.
     */
    public IterationRule(int lower, int upper) {

        super("ITERATION");

        lowerBound = lower;
        upperBound = upper;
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

        // repeated child node application is only valid, if no text of any kind is found
        if (hasNoText(node) && matchChildRepeatedly(node))
            return true;
        return false;
    }

    /**
     * Returns the minimal number of child nodes that need to repeatedly match the rule's child rule.
     *
     * @return           the minimal number of child nodes that must repeatedly match the rule's child rule.
     */
    public int getLowerBound() {

        return lowerBound;
    }

    /**
     * Returns the maximal number of child nodes that may repeatedly match the rule's child rule.
     *
     * @return           the maximal number of child nodes that may repeatedly match the rule's child rule.
     */
    public int getUpperBound() {

        return upperBound;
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

        StringBuilder buffer = new StringBuilder();

        buffer.append(toString(getRuleChildren().get(0)));
        // Only three suffixes exist. An upper bound of 1 prints '?' whatever the lower bound;
        // otherwise a lower bound of 0 prints '*' and any other prints '+', so bounds 2 and 5 also
        // print '+'.
        if (upperBound == 1) {
            buffer.append('?');
        } else {
            if (lowerBound == 0) {
                buffer.append('*');
            } else {
                buffer.append('+');
            }
        }

        return buffer.toString();
    }
}
