package uk.ac.lanmevex.jast.valid;

import java.util.Collections;
import java.util.List;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Element;

/**
 * This class implements the basic support functionality for grammar rules, utilised for validating XML documents
 * against document type definitions (DTDs).
 *
 * @see     ElementRule
 * @see     EmptyContentRule
 * @see     MixedContentRule
 * @see     SelectionRule
 * @see     SequenceRule
 * @see     TextContentRule
 */
public abstract class GrammarRule {

    // -------------------------------------------------------------------------------------------------
    // Class fields

    // The last XML content node found with an associated error
    private static Content errorContext;

    // The last message describing a content consistency error
    private static String errorReason;

    // -------------------------------------------------------------------------------------------------
    // Instance fields

    // The identifier or name of the grammar rule instance
    protected String identifier;

    // The parent rule in the rule hierarchy.  A value of {@code null} indicates the rule has no parent i.e. is a root
    // node in the rule hierarchy tree.
    protected GrammarRule parent = null;

    // -------------------------------------------------------------------------------------------------
    // Error logging

    // builds the path from the document down to the content node at which the error occurred
    private String getContext() {

        // Builds the path from the document down to the failing node by prepending each step. An
        // attribute id on element b under root a gives "/a/b/@id".
        StringBuilder buffer = new StringBuilder();

        Content node = errorContext;
        Content document = node.getDocument();
        while (node != document) {
            buffer.insert(0, node.getIdentifier());
            // attribute nodes are marked with a leading '@'
            if (node.getType() == Content.ATTRIBUTE)
                buffer.insert(0, "@");
            buffer.insert(0, '/');
            node = node.getParent();
        }
        // A node outside any document has a null document. The walk then ends above the topmost
        // ancestor and the leading '/' is dropped, giving "a/b/@id".
        if (document == null)
            buffer.deleteCharAt(0);

        return buffer.toString();
    }

    /**
     * Sets the specified error {@code message} and the {@code content} node at which the content rule failed.
     *
     * @param reason             the error message text.
     * @param context            the XML {@code Content} node at which the content rule failed.
     */
    protected void setError(String reason, Content context) {

        // only store the first XML content node and its error message
        if (errorContext == null) {
            // The error slot is static, so all rule instances share it, and one validation must
            // finish before another starts. Only the first error since the last clear is kept;
            // since the innermost failing rule reports first, that is normally the most specific
            // cause.
            errorContext = context;
            errorReason = reason;
        }
    }

    /**
     * Clears any stored error message and content node for the grammar component.
     */
    protected void clearError() {

        // Resets the slot for every rule, not just this one, because the fields are static.
        errorContext = null;
        errorReason = null;
    }

    // -------------------------------------------------------------------------------------------------
    // Protected constructor (direct instantiation is prevented)

    /**
     * Creates a grammar rule instance for the specified node name (identifier). The node name is accessible through
     * {@link #getIdentifier()}.
     *
     * @param identifier         the identifier or name of the rule to create.
     */
    protected GrammarRule(String identifier) {

        // Identifiers are interned; a null identifier throws NullPointerException.
        this.identifier = identifier.intern();
    }

    // -------------------------------------------------------------------------------------------------
    // Internal grammar interface for signalling child index status

    /**
     * Gets the index of the last valid child node, as delegated up the rule hierarchy to the enclosing
     * {@link ElementRule}.
     *
     * @return                   the index of the last valid child node.
     */
    protected int getChildIndex() {

        // The call climbs the parents until an ElementRule answers. A rule with no parent throws
        // NullPointerException.
        return parent.getChildIndex();
    }

    /**
     * Sets the index of the last valid child node, as delegated up the rule hierarchy to the enclosing
     * {@link ElementRule}.
     *
     * @param index              the index of the last valid child node.
     */
    protected void setChildIndex(int index) {

        parent.setChildIndex(index);
    }

    // -------------------------------------------------------------------------------------------------
    // Parent rule

    /**
     * Sets the grammar rule's parent rule. If the rule already has a parent, the original parent rule is preserved.
     *
     * @param rule               the parent rule to assign as the rule's parent or super-rule.
     */
    protected void setParent(GrammarRule rule) {

        // Only the first parent is kept, so a rule added under several parents reads and advances
        // the first parent's cursor.
        if (parent == null)
            parent = rule;
    }

    // -------------------------------------------------------------------------------------------------
    // Content transformation (default implementation of accept(Element))

    /**
     * Returns the Boolean flag indicating whether the grammar rule accepts the element node passed as a parameter.
     * Acceptance rules, including matching attributes and contents, are refined in subclasses. The provided default
     * method implementation signals a rejected state for any element node passed as an argument. If an error occurs
     * during validation, it is stored within the grammar rule for access in {@link #validate(Element)}.
     *
     * @param node               the element node whose validity is to be accepted.
     * @return                   {@code true} if the element node is accepted, {@code false} otherwise.
     */
    public boolean accept(Element node) {

        return false;
    }

    // -------------------------------------------------------------------------------------------------
    // Content consistency verification

    /**
     * Validates the structural consistency of the XML element node provided in the parameter {@code node}, throwing
     * an exception describing the first error found if the node is not accepted.
     * <p>
     * This function should be invoked on the root rule of an XML grammar.
     *
     * @param node               the XML element to validate.
     * @throws SemanticError     if the element from the node argument is not structurally valid.
     */
    public void validate(Element node) throws SemanticError {

        // Clears first so a stale error from an earlier run cannot be reported. A failure reads
        // like "in /a/b, missing attribute 'id'.".
        clearError();
        if (!accept(node)) {
            String context = new StringBuilder("in ").append(getContext()).toString();
            String message = new StringBuilder(", ").append(errorReason).toString();
            throw new SemanticError(context + message);
        }
    }

    // -------------------------------------------------------------------------------------------------
    // Rule hierarchy manipulation

    /**
     * Adds a grammar rule instance to the grammar as a child rule. As a default behaviour, the addition request is
     * silently ignored; subclasses override this method to store child rules.
     *
     * @param rule               the grammar rule child instance to be added to the element's production rule or the rule's attribute
     *                           rule set.
     */
    public void addChildRule(GrammarRule rule) {
    }

    /**
     * Returns a {@code List<GrammarRule>} instance containing the child rules of the grammar rule. As a default
     * implementation, this returns an empty list.
     *
     * @return                   a {@code List<GrammarRule>} list containing the subclass' given children.
     */
    public List<GrammarRule> getRuleChildren() {

        return Collections.emptyList();
    }

    // -------------------------------------------------------------------------------------------------
    // Grammar rule information

    /**
     * Returns the grammar rule's identifier (or name) that was assigned in the constructor.
     *
     * @return                   the grammar rule identifier.
     */
    public String getIdentifier() {

        return identifier;
    }

    /**
     * Returns the Boolean flag {@code true} if the grammar rule subclass instance is of type <b>attribute</b>, and
     * {@code false} otherwise. As a default implementation, this method returns the Boolean flag {@code false}.
     *
     * @return                   the Boolean flag {@code true} if the class subclass instance is of type
     *                           <b>attribute</b>.
     */
    public boolean isAttributeRule() {

        return false;
    }

    /**
     * Returns the Boolean flag {@code true} if the grammar rule subclass instance is of type <b>element</b>, and
     * {@code false} otherwise. As a default implementation, this method returns the Boolean flag {@code false}.
     *
     * @return                   the Boolean flag {@code true} if the class subclass instance is of type
     *                           <b>element</b>.
     */
    public boolean isElementRule() {

        return false;
    }

    /**
     * Returns the Boolean flag indicating whether the grammar rule subclass instance is normally applied recursively
     * from the root node of an XML element document tree. As a default implementation, the method returns
     * {@code true}.
     *
     * @return                   the Boolean flag {@code true} if the class subclass instance requires further subtree and recursive application of nodes.
     */
    public boolean isNestingRule() {

        return true;
    }

    /**
     * Restricts the values of any children of the grammar rule instance that qualify for the supplied filter argument.
     * As a default implementation, no restrictions are checked or applied.
     *
     * @param filter             a {@code Filter} instance specifying a restrictive property over matching child nodes.
     */
    public void restrict(Filter filter) {
    }
}
