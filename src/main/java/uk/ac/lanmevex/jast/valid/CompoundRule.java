/*
 * Forms the base of rules built from an ordered list of children, matched in turn against the
 * child elements of one parent. The position among those children is a cursor read and set through
 * getChildIndex and setChildIndex. matchChildRule advances it on success and restores it on
 * failure, so alternatives and repetitions can retry from the same point. The static rejectedChild
 * lets a mere mismatch of names keep the error already found inside a child of the right name.
 */
package uk.ac.lanmevex.jast.valid;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.NameFilter;
import uk.ac.lanmevex.jast.filter.TextFilter;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Element;

/**
 * This class is the base class of grammar rules composed of an ordered list of child rules, such as the rules for
 * sequences, selections, iterations and mixed content. The child rules share the cursor over the child nodes of the
 * element being validated, which is kept by the enclosing {@link ElementRule}.
 *
 * @see     IterationRule
 * @see     MixedContentRule
 * @see     SelectionRule
 * @see     SequenceRule
 */
public abstract class CompoundRule extends GrammarRule {

    // -------------------------------------------------------------------------------------------------
    // class fields

    // The filter selecting the text contents of an element.
    protected static Filter textFilter = new TextFilter();

    // The last child node that an element rule of matching name rejected. An error found inside it is kept when other
    // alternatives fail on the same child only by their names.
    private static Element rejectedChild = null;

    // -------------------------------------------------------------------------------------------------
    // instance fields

    // The child rules, in the order they were added
    private List<GrammarRule> children = new ArrayList<GrammarRule>();

    // -------------------------------------------------------------------------------------------------
    // protected constructor (direct instantiation is prevented)

    /**
     * Creates a grammar rule instance composed of child rules. This constructor is only called by subclasses.
     *
     * @param identifier         the rule identifier or name.
     */
    protected CompoundRule(String identifier) {

        super(identifier);
    }

    // -------------------------------------------------------------------------------------------------
    // logical machinery

    /**
     * Returns the Boolean flag indicating whether the element node passed as a parameter holds no text contents. If it
     * holds text, an error is signalled.
     *
     * @param node               the element node whose contents are to be checked.
     * @return                   {@code true} if the element holds no text, {@code false} otherwise.
     */
    protected boolean hasNoText(Element node) {

        // Only text contents count here; element children are left to the rules.
        if (node.getContents(textFilter).isEmpty())
            return true;
        setError("unexpected textual content.", node);
        return false;
    }

    /**
     * Returns the Boolean flag indicating whether the supplied child rule matches at the shared cursor over the
     * children of the parent node. An element rule is tried on the child at the cursor, which moves on by one when the
     * child is accepted. Any other rule is applied to the parent node itself, moving the cursor as it matches; if it
     * fails, the cursor is put back where it was.
     *
     * @param parent             the element node whose children are being matched.
     * @param rule               the child rule to match.
     * @return                   {@code true} if the rule matched, {@code false} otherwise.
     */
    protected boolean matchChildRule(Element parent, GrammarRule rule) {

        // The index is saved first because both the failing paths and the recursive call through
        // rule.accept may move the cursor.
        int index = getChildIndex();

        // A compound child such as a nested sequence matches against the same parent and moves the
        // cursor itself. If it fails after consuming some children, restoring the index gives
        // those children back to the next alternative.
        if (!rule.isElementRule()) {
            if (rule.accept(parent))
                return true;
            setChildIndex(index);
            return false;
        }

        // The latest failure to find an element is the one reported, as ElementRule does.
        List<Element> nodes = parent.getChildren();
        // Running out of children means a missing element, and clearError first makes this error
        // replace any earlier one.
        if (index >= nodes.size()) {
            clearError();
            setError("missing element '" + rule.getIdentifier() + "'.", parent);
            return false;
        }

        // A child of another name is refused here, so an error found inside a child of matching name is not
        // replaced by the failure of an alternative rule of another name.
        Element child = nodes.get(index);
        if (!new NameFilter(rule.getIdentifier(), Content.ELEMENT).accept(child)) {
            // When a rule of matching name has already rejected this same child for its content,
            // that error is kept. For (a|b) against an <a> with invalid content, rule a fails and
            // records the child. Rule b then fails only by its name, and the error from inside <a>
            // is not cleared.
            if (child != rejectedChild)
                clearError();
            setError("expected element '" + rule.getIdentifier() + "' instead.", child);
            return false;
        }

        // The element rule resets the cursor of its own, which may be this one in a recursive grammar, so the cursor
        // is set from the saved index in either case.
        if (rule.accept(child)) {
            // Only a child the rule accepts moves the cursor, and always by exactly one.
            setChildIndex(index + 1);
            return true;
        }
        // The field is static, so the record is shared by all compound rules and outlasts this
        // call; it is only compared by identity.
        rejectedChild = child;
        setChildIndex(index);
        return false;
    }

    // -------------------------------------------------------------------------------------------------
    // grammar rule hierarchy manipulation

    /**
     * Adds a grammar rule instance as the last child rule, and sets this rule as its parent.
     *
     * @param rule               the grammar rule child instance to be added.
     */
    @Override
    public void addChildRule(GrammarRule rule) {

        children.add(rule);
        // The parent link is set on every add, and adding the same rule twice places it twice in
        // the list.
        rule.setParent(this);
    }

    /**
     * Returns a {@code List<GrammarRule>} instance containing the child rules in the order they were added.
     *
     * @return                   an unmodifiable {@code List<GrammarRule>} list of the child rules.
     */
    @Override
    public List<GrammarRule> getRuleChildren() {

        // The view rejects changes but still shows rules added later through addChildRule.
        return Collections.unmodifiableList(children);
    }

    // -------------------------------------------------------------------------------------------------
    // grammar rule information

    /**
     * Returns a human readable {@code String} representation of a child rule. An element rule is represented by its
     * identifier only, so that recursive grammars can be printed; any other rule by its own representation.
     *
     * @param rule               the child rule to represent.
     * @return                   the child rule's descriptive name.
     */
    protected String toString(GrammarRule rule) {

        // Printing only the name keeps a rule that contains itself, directly or through other
        // rules, from being expanded without end.
        if (rule.isElementRule())
            return rule.getIdentifier();
        return rule.toString();
    }
}
