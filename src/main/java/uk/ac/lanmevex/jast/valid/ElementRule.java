package uk.ac.lanmevex.jast.valid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.NameFilter;
import uk.ac.lanmevex.jast.xml.Attribute;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Element;

/**
 * This class implements a grammar rule representing an element of an XML document, together with the rules for its
 * attributes and its content production.
 *
 * @see     AttributeRule
 * @see     EmptyContentRule
 * @see     MixedContentRule
 * @see     SelectionRule
 * @see     SequenceRule
 * @see     TextContentRule
 */
public class ElementRule extends GrammarRule {

    // -------------------------------------------------------------------------------------------------
    // class constants

    // initial size of hash map storing the rule's associated attribute rules
    private final static int ATTRIBUTE_RULE_SIZE = 8;

    // -------------------------------------------------------------------------------------------------
    // class fields

    // filter matching element nodes with the rule's identifier
    private Filter nameFilter;

    // grammar rule of the element's  production
    private GrammarRule production = null;

    // collection of rules for the element's attributes
    private Map<String, AttributeRule> attributeRules = new HashMap<String, AttributeRule>(ATTRIBUTE_RULE_SIZE);

    // child index of the last successfully accepted child content
    private int childIndex = 0;

    // -------------------------------------------------------------------------------------------------
    // implied and required attribute determination

    /**
     * Returns the Boolean flag indicating whether the attributes of the element node passed as a parameter are all
     * declared and accepted by their matching attribute rules, signalling errors otherwise.
     *
     * @param node               the element node whose attributes are to be checked.
     * @return                   {@code true} if every attribute is accepted by its matching rule, {@code false}
     *                           otherwise.
     */
    private boolean checkImpliedAttributes(Element node) {

        // Every attribute present on the node must be declared. The first attribute that is
        // undeclared or rejected by its rule stops the check.
        String identifier;
        AttributeRule rule;

        for (Attribute attribute : node.getAttributes()) {
            identifier = attribute.getIdentifier();
            // acquire attribute's matching rule
            if (attributeRules.get(identifier) == null) {
                setError("unexpected attribute '" + identifier + "'.", node);
                return false;
            }
            rule = attributeRules.get(identifier);
            // interrupt validation as soon as the first invalid attribute is found
            if (!rule.accept(attribute))
                return false;
        }

        return true;
    }

    /**
     * Returns the Boolean flag indicating whether the attributes of the element node passed as a parameter contains all
     * required attributes. If any attribute is missing, an error is signalled.
     *
     * @param node               the element node whose attributes are to be checked.
     * @return                   {@code true} if the collection of attributes contain all required attributes,
     *                           {@code false} otherwise.
     */
    private boolean checkRequiredAttributes(Element node) {

        String identifier;
        Attribute attribute;

        // check whether requisite attributes are all defined
        for (AttributeRule rule : getAttributeRules()) {
            // Only presence is checked here; the values of present attributes were already checked
            // by checkImpliedAttributes.
            if (rule.isRequired()) {
                identifier = rule.getIdentifier();
                // use attribute with matching identifier if it is present
                attribute = node.getAttribute(identifier);
                if (attribute == null) {
                    setError("missing attribute '" + identifier + "'.", node);
                    return false;
                }
            }
        }

        return true;
    }

    // -------------------------------------------------------------------------------------------------
    // protected methods

    /**
     * Returns in an integer the index of the last successfully validated child node of a complex rule evaluation.
     *
     * @return                   the grammar rule's last valid child index.
     */
    @Override
    protected int getChildIndex() {

        return childIndex;
    }

    /**
     * Sets the index of the last successfully validated child node of a complex rule evaluation. This value is used by
     * complex grammar rules to keep track of left-to-right dependencies amongst rules, such as selection and sequence
     * rules.
     *
     * @param index              the grammar rule's valid child index to assign.
     */
    @Override
    protected void setChildIndex(int index) {

        childIndex = index;
    }

    // -------------------------------------------------------------------------------------------------
    // constructors

    /**
     * Creates a grammar rule instance representing an element in the grammar of an XML document.
     *
     * @param identifier         the element name as a {@code String} representation.
     */
    public ElementRule(String identifier) {

        super(identifier);
        // create an appropriate name filter for the element rule's name to match element nodes
        nameFilter = new NameFilter(identifier, Content.ELEMENT);
    }

    // -------------------------------------------------------------------------------------------------
    // content transformation

    /**
     * Returns the Boolean flag indicating whether the grammar rule accepts the element node passed as a parameter.
     * Acceptance includes matching the element name, its attributes and any enclosed contents. If an error occurs
     * during validation, it is stored within the grammar rule for access in {@link #validate(Element)}.
     *
     * @param node               the element node whose validity is to be accepted.
     * @return                   {@code true} if the element node is accepted, {@code false} otherwise.
     */
    @Override
    public boolean accept(Element node) {

        // Clears the shared error slot, so an error left by an earlier rejected alternative does
        // not mask the one found for this element.
        clearError();

        // match names of element and grammar rule, then check attributes and contents sequentially
        if (nameFilter.accept(node)) {
            // Attributes are checked before content. An undeclared or invalid attribute is
            // reported ahead of a missing one, and both ahead of content errors.
            if (!checkImpliedAttributes(node))
                return false;
            if (!checkRequiredAttributes(node))
                return false;
            // Resets the shared cursor before matching. Rules below this element read and advance
            // it through getChildIndex and setChildIndex, whose delegation chain ends here.
            setChildIndex(0);
            if (production == null) {
                setError("undeclared element '" + getIdentifier() + "'.", node);
                return false;
            }
            if (!production.accept(node))
                return false;
            // if the child index is equal to the number of child nodes, the end of the element contents must
            // have been reached, otherwise invalidity is signalled by an appropriate error
            if (childIndex < node.getChildren().size()) {
                // A production can succeed without consuming every child. With three children and
                // two consumed, childIndex is 2 and child 2 is reported as superfluous.
                Element child = node.getChild(childIndex);
                setError("superfluous child element '" + child.getIdentifier() + "'.", node);
                return false;
            }
        } else {
            setError("expected element '" + getIdentifier() + "' instead.", node);
            return false;
        }

        // element name has been matched and the end of the element's contents has been reached, signal acceptance
        clearError();
        // The error slot was cleared again just above. This drops errors left by alternatives that
        // were tried and rejected inside the content, so they are not reported after a later
        // failure elsewhere.
        return true;
    }

    // -------------------------------------------------------------------------------------------------
    // rule hierarchy manipulation

    /**
     * Adds a grammar rule instance to the element rule, either as an attribute rule or as the element's production.
     * Element rules are ignored.
     *
     * @param rule the grammar rule child instance to be added to the element's production rule or the rule's attribute
     *             rule set.
     */
    @Override
    public void addChildRule(GrammarRule rule) {

        // Attribute rules go to the attribute map and element rules are ignored. Any other rule
        // becomes the production, replacing an earlier one.
        if (rule.isAttributeRule())
            addAttributeRule((AttributeRule)rule);
        else if (!rule.isElementRule()) {
            production = rule;
            // setParent keeps an existing parent, so a rule already owned elsewhere keeps
            // reporting its cursor to that parent.
            rule.setParent(this);
        }
    }

    /**
     * Adds a grammar rule for an attribute matching the attribute rule identifier to the element rule.
     *
     * @param rule               the grammar rule for an attribute to be added to the element rule.
     */
    public void addAttributeRule(AttributeRule rule) {

        // A second rule with the same identifier replaces the first in the map.
        attributeRules.put(rule.getIdentifier(), rule);
        rule.setParent(this);
    }

    /**
     * Returns the collection of element grammar rule instances depending on the rule's direct and indirect production
     * contents, including the element rule itself.
     *
     * @return                   a {@code List<ElementRule>} instance containing all element rules for the rule's
     *                           productions.
     */
    public List<ElementRule> getProductions() {

        // Breadth-first walk from this rule, so the result starts with this rule. Each element
        // rule is expanded only once, which stops the walk on recursive grammars such as an
        // element that may contain itself. Other rules are expanded each time they are reached.
        GrammarRule rule;
        ElementRule elemRule;
        List<GrammarRule> open = new ArrayList<GrammarRule>();
        List<ElementRule> closed = new ArrayList<ElementRule>();

        open.add(this);
        while (! open.isEmpty()) {
            rule = open.remove(0);
            if (rule.isElementRule()) {
                elemRule = (ElementRule)rule;
                if (! closed.contains(elemRule)) {
                    closed.add(elemRule);
                    open.addAll(elemRule.getRuleChildren());
                }
            } else {
                open.addAll(rule.getRuleChildren());
            }
        }

        return closed;
    }

    /**
     * Returns a {@code List<GrammarRule>} instance containing the child rule of the element rule. This returns either
     * an empty list if the element has no declared production, or the singleton containing the child grammar rule
     * instance.
     *
     * @return                   a {@code List<GrammarRule>} list containing at most one given element rule production.
     */
    @Override
    public List<GrammarRule> getRuleChildren() {

        if (production == null)
            return Collections.emptyList();
        return Collections.singletonList(production);
    }

    /**
     * Returns a {@code Collection<AttributeRule>} instance containing the attribute rules declared for this element
     * rule.
     *
     * @return                   the collection of {@code AttributeRule} instances.
     */
    public Collection<AttributeRule> getAttributeRules() {

        // This is the map's values view, so iteration order follows the hash map, not declaration
        // order.
        return attributeRules.values();
    }

    /**
     * Returns the Boolean flag {@code true}, indicating the grammar rule defines an element rule.
     *
     * @return                   the Boolean flag {@code true}, indicating the grammar rule defines an element rule.
     */
    @Override
    public boolean isElementRule() {

        return true;
    }

    /**
     * Restricts the values of any children that qualify for the supplied filter argument for the element production.
     *
     * @param filter             an {@code Filter} instance specifying a restrictive property over matching child nodes.
     */
    @Override
    public void restrict(Filter filter) {

        if (production != null)
            production.restrict(filter);
    }

    // -------------------------------------------------------------------------------------------------
    // grammar rule information

    /**
     * Returns a human readable {@code String} representation of the grammar rule.
     *
     * @return                   the grammar rule's descriptive name.
     */
    @Override
    public String toString() {

        // An element "p" with no attributes prints "p{} ::= " followed by its production's text,
        // or "p{} ::= ?" when there is no production.
        StringBuilder buffer = new StringBuilder();

        buffer.append(identifier);
        buffer.append('{');
        boolean separate = false;
        for (AttributeRule rule : getAttributeRules()) {
            if (separate)
                buffer.append(", ");
            buffer.append(rule);
            separate = true;
        }
        buffer.append("} ::= ");
        List<GrammarRule> children = getRuleChildren();
        if (children.isEmpty()) {
            buffer.append("?");
        } else {
            buffer.append(children.get(0));
        }

        return buffer.toString();
    }
}
