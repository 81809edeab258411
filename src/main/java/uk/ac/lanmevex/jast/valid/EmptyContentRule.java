package uk.ac.lanmevex.jast.valid;

import uk.ac.lanmevex.jast.xml.Element;

/**
 * This class implements the grammar rule for the empty content of an element.
 *
 * @see     ElementRule
 * @see     MixedContentRule
 * @see     SelectionRule
 * @see     SequenceRule
 * @see     TextContentRule
 */
public class EmptyContentRule extends SimpleRule {

    /**
     * Creates a grammar rule instance representing empty element content.
     */
    public EmptyContentRule() {

        super("EMPTY");
    }

    /**
     * Returns the Boolean flag indicating whether the grammar rule accepts the element node passed as a parameter.
     * Acceptance includes matching the element node's lack of contents. If an error occurs during validation, it is
     * stored within the grammar rule for access in {@link #validate(Element)}.
     *
     * @param node           the element node whose validity is to be accepted.
     * @return               {@code true} if the element node is accepted, {@code false} otherwise.
     */
    @Override
    public boolean accept(Element node) {

        // Any content reported by hasContents fails this rule, whether text or a child.
        if (node.hasContents()) {
            setError("expected empty content.", node);
            return false;
        }
        // An empty element leaves the cursor at 0, which equals its child count, so ElementRule
        // reports nothing superfluous.
        return true;
    }

    /**
     * Returns a human readable {@code String} representation of the grammar rule.
     *
     * @return               the grammar rule's descriptive name.
     */
    @Override
    public String toString() {

        return "$Empty";
    }
}
