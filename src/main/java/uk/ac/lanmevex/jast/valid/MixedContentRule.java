package uk.ac.lanmevex.jast.valid;

import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.NodeFilter;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Element;

/**
 * This class implements the grammar rule for the mixed content of an element containing both character data (text
 * contents) and an arbitrary group of optionally occurring child nodes.
 *
 * @see     ElementRule
 * @see     EmptyContentRule
 * @see     SelectionRule
 * @see     SequenceRule
 * @see     TextContentRule
 */
public class MixedContentRule extends CompoundRule {

    // -------------------------------------------------------------------------------------------------
    // class fields

    // The filter encapsulating classes of valid text values.
    private Filter valueFilter = new NodeFilter(Content.ELEMENT);

    // -------------------------------------------------------------------------------------------------
    // logical machinery

    /**
     * Returns the Boolean flag indicating whether the element contents of the element node passed in the parameter
     * contain text.
     *
     * @param node           the element node whose text contents are to be checked.
     * @return               {@code true} if the element's contents contain text, {@code false} otherwise.
     */
    private boolean hasText(Element node) {

        return !node.getContents(textFilter).isEmpty();
    }

    /**
     * Returns the Boolean flag indicating whether the element node passed as a parameter contains an acceptable text
     * element. If this is not the case, an appropriate error is signalled.
     *
     * @param node           the node to check for the presence of valid text contents.
     * @return               {@code true} if the test nodes contains valid text, {@code false} otherwise.
     */
    private boolean hasFilteredText(Element node) {

        // Text must be present, and the whole element must pass the value filter, which restrict
        // narrows.
        if (node.getContents(textFilter).isEmpty()) {
            setError("missing textual content.", node);
            return false;
        }
        if (!valueFilter.accept(node)) {
            setError("invalid textual content.", node);
            return false;
        }
        return true;
    }

    /**
     * Returns the Boolean flag indicating whether all child nodes of the element tree node passed as a parameter are
     * matched by the mixed content grammar rule. Mixed content allows any of the child rules to match, repeated any
     * number of times in any order.
     *
     * @param parent     the XML parent node whose contents are to be validated in terms f the grammar's allowable
     *                   subcontent.
     * @return           {@code true} if all child nodes are accepted, {@code false} otherwise.
     */
    private boolean matchAllChildren(Element parent) {

        // Success needs every child consumed. Matching stops when no rule matches the next child
        // or all children are used. With three children and the third unmatched, the cursor stops
        // at 2 and the check fails.
        int limit = parent.getChildren().size();

        while (matchAnyChild(parent) && getChildIndex() < limit);

        if (getChildIndex() == limit)
            return true;
        return false;
    }

    /**
     * Returns the Boolean flag indicating whether the supplied parent node can be advanced over by any application of
     * the mixed content grammar rule's production set of child rules.
     *
     * @param parent     the parent element node to be tested for validity with respect to the rule's possible
     *                   productions as specified by child rules.
     * @return           {@code true} if any child rule matches a child node of the {@code parent} argument,
     *                   {@code false}otherwise.
     */
    private boolean matchAnyChild(Element parent) {

        // Rules are tried in the order they were added, and the first one that matches wins.
        for (GrammarRule childRule : getRuleChildren()) {
            if (matchChildRule(parent, childRule))
                return true;
         }

        return false;
    }

    // -------------------------------------------------------------------------------------------------
    // constructors

    /**
     * Creates a grammar rule instance representing the mixed content of an element with optional element children and
     * textual contents.
     */
    public MixedContentRule() {

        super("MIXED");
    }

    // -------------------------------------------------------------------------------------------------
    // content transformation

    /**
     * Returns the Boolean flag indicating whether the grammar rule accepts the element node passed as a parameter.
     * Acceptance includes matching any number of any of the element's specified children in <b>any</b> order and a
     * number of textual contents, interleaved arbitrarily with the element children. An element without children must
     * contain valid text.
     *
     * @param node       the element node whose validity is to be accepted.
     * @return           {@code true} if the element node is accepted, {@code false} otherwise.
     */
    @Override
    public boolean accept(Element node) {

        // match element children and any text between them
        if (node.hasChildren()) {
            // With children, text is optional but checked when present, after the children, so a
            // child error is recorded first. Without children, text is required, so an element
            // with no content at all is rejected.
            if (hasText(node)) {
                if (matchAllChildren(node) && hasFilteredText(node))
                    return true;
            } else {
                return matchAllChildren(node);
            }
        } else {
            // verify text of a leaf node
            return hasFilteredText(node);
        }

        return false;
    }

    // -------------------------------------------------------------------------------------------------
    // grammar rule hierarchy manipulation

    /**
     * Adds a grammar rule instance representing an element as a child rule, as text rules or attributes are not child
     * rules of mixed content. Other rules are ignored.
     *
     * @param rule       the grammar rule child instance to be added as a mixed content production rule.
     */
    @Override
    public void addChildRule(GrammarRule rule) {

        // Only element rules are kept, because text is handled by this rule itself.
        if (rule.isElementRule())
            super.addChildRule(rule);
    }

    /**
     * Returns the Boolean flag indicating whether the grammar rule subclass instance is normally applied recursively
     * from the root node of an XML element document tree. For mixed content, the method returns {@code false}.
     *
     * @return           the Boolean flag {@code false}, indicating no further application to children is needed by the
     *                   grammar rule.
     */
    @Override
    public boolean isNestingRule() {

        return false;
    }

    /**
     * Restricts the values of the mixed content rule's text with respect to the supplied filter argument.
     *
     * @param filter     a {@code Filter} instance specifying a restrictive property over matching child nodes.
     */
    @Override
    public void restrict(Filter filter) {

        // Each call narrows the accepted text further by conjunction with the current filter.
        valueFilter = valueFilter.and(filter);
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

        // With no element rules this prints "($Text)*".
        StringBuilder buffer = new StringBuilder();

        buffer.append("($Text");
        for (GrammarRule rule : getRuleChildren()) {
            buffer.append(" | ");
            buffer.append(toString(rule));
        }
        buffer.append(")*");

        return buffer.toString();
    }
}
