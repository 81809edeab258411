package uk.ac.lanmevex.jast.valid;

import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.NodeFilter;
import uk.ac.lanmevex.jast.filter.TextFilter;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Element;

/**
 * This class implements the grammar rule for element nodes whose content is character data (PCDATA) only. Purely
 * textual elements cannot have nested element child nodes.
 *
 * @see     ElementRule
 * @see     EmptyContentRule
 * @see     MixedContentRule
 * @see     SelectionRule
 * @see     SequenceRule
 */
public class TextContentRule extends SimpleRule {

    // -------------------------------------------------------------------------------------------------
    // class fields

    // The filter selecting the text contents of an element.
    private static Filter textFilter = new TextFilter();

    // The filter encapsulating classes of valid text values.
    private Filter valueFilter = new NodeFilter(Content.ELEMENT);

    // -------------------------------------------------------------------------------------------------
    // constructors

    /**
     * Creates a grammar rule instance representing the character-data keyword primitive.
     */
    public TextContentRule() {

        super("PCDATA");
    }

    // -------------------------------------------------------------------------------------------------
    // content transformation

    /**
     * Returns the Boolean flag indicating whether the grammar rule accepts the element node passed as a parameter.
     * Acceptance requires the lack of element children and, if text is present, text accepted by the value filter.
     *
     * @param node       the element node whose validity is to be accepted.
     * @return           {@code true} if the element node is accepted, {@code false} otherwise.
     */
    @Override
    public boolean accept(Element node) {

        // reject element nodes with children
        if (node.hasChildren()) {
            // Any element child rejects the node, even when text is also present.
            setError("unexpected mixed content.", node);
            return false;
        }

        // verify optional textual content
        if (!node.getContents(textFilter).isEmpty() && !valueFilter.accept(node)) {
            setError("invalid textual content.", node);
            return false;
        }

        return true;
    }

    // -------------------------------------------------------------------------------------------------
    // grammar rule hierarchy manipulation

    /**
     * Restricts the values of the text content rule's text with respect to the supplied filter argument.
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

        return "$TextContent";
    }
}
