/*
 * Validates one attribute of an element with a single value filter that only ever grows narrower.
 * The filter starts as a test for attribute nodes, and restrict and a fixed default each combine
 * another filter into it with and. accept reports an error whenever the combined filter rejects.
 * The required flag and the default are kept for callers and for printing; accept does not use
 * them, and toString prints them as a DTD attribute definition.
 */
package uk.ac.lanmevex.jast.valid;

import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.NodeFilter;
import uk.ac.lanmevex.jast.filter.ValueFilter;
import uk.ac.lanmevex.jast.xml.Attribute;
import uk.ac.lanmevex.jast.xml.Content;

/**
 * This class implements a grammar rule representing an attribute of an element, together with the type restricting
 * its values, whether it is required, and any default or fixed value.
 *
 * @see     ElementRule
 */
public class AttributeRule extends GrammarRule {

    // -------------------------------------------------------------------------------------------------
    // class fields

    // The name of the attribute's type, as it is printed
    private String type;

    // The filter encapsulating classes of valid attribute values.
    private Filter valueFilter = new NodeFilter(Content.ATTRIBUTE);

    // Whether the attribute must be present
    private boolean required;

    // The default value, or {@code null} if there is none
    private String defaultValue = null;

    // Whether the default value is the only value allowed
    private boolean fixed = false;

    // -------------------------------------------------------------------------------------------------
    // constructors

    /**
     * Creates a grammar rule instance representing an attribute of no named type. Its values are checked only by the
     * filters added through {@link #restrict(Filter)}.
     *
     * @param identifier         the attribute name.
     * @param required           {@code true} if the attribute must be present on its element.
     */
    public AttributeRule(String identifier, boolean required) {

        // A null type leaves the type out of toString's output.
        this(identifier, null, required);
    }

    /**
     * Creates a grammar rule instance representing an attribute of the given type. Its values are checked only by the
     * filters added through {@link #restrict(Filter)}; the type name is the one printed.
     *
     * @param identifier         the attribute name.
     * @param type               the name of the attribute's type, such as "CDATA" or "(red|green)", or {@code null}.
     * @param required           {@code true} if the attribute must be present on its element.
     */
    public AttributeRule(String identifier, String type, boolean required) {

        super(identifier);
        this.type = type;
        this.required = required;
    }

    // -------------------------------------------------------------------------------------------------
    // content transformation

    /**
     * Returns the Boolean flag indicating whether the grammar rule accepts the attribute passed as a parameter, that is
     * whether its value is accepted by the filters restricting it. If it is not, an error is signalled.
     *
     * @param attribute          the attribute whose value is to be accepted.
     * @return                   {@code true} if the attribute is accepted, {@code false} otherwise.
     */
    public boolean accept(Attribute attribute) {

        // The attribute node itself is tested, so every restriction must accept it, starting with
        // the node-type check.
        if (valueFilter.accept(attribute))
            return true;
        // The message quotes the rejected value, and the attribute is passed along with it.
        setError("invalid attribute value '" + attribute.getValue() + "'.", attribute);
        return false;
    }

    // -------------------------------------------------------------------------------------------------
    // attribute properties

    /**
     * Returns the Boolean flag indicating whether the attribute must be present on its element.
     *
     * @return                   {@code true} if the attribute is required, {@code false} otherwise.
     */
    public boolean isRequired() {

        return required;
    }

    /**
     * Sets the default value of the attribute. A fixed value is the only value accepted.
     *
     * @param value              the default value.
     * @param fixed              {@code true} if the value is fixed.
     */
    public void setDefault(String value, boolean fixed) {

        // The default is stored whether or not it is fixed. Only a fixed default narrows the
        // accepted values, and each fixed call adds another ValueFilter on top of those already
        // there.
        defaultValue = value;
        this.fixed = fixed;
        if (fixed)
            restrict(new ValueFilter(value));
    }

    /**
     * Returns the Boolean flag {@code true}, indicating the grammar rule defines an attribute rule.
     *
     * @return                   the Boolean flag {@code true}.
     */
    @Override
    public boolean isAttributeRule() {

        return true;
    }

    /**
     * Restricts the values of the attribute with respect to the supplied filter argument.
     *
     * @param filter             a {@code Filter} instance specifying a restrictive property over attribute values.
     */
    @Override
    public void restrict(Filter filter) {

        // Each call narrows the accepted values further by conjunction with the current filter.
        valueFilter = valueFilter.and(filter);
    }

    // -------------------------------------------------------------------------------------------------
    // grammar rule information

    /**
     * Returns a human readable {@code String} representation of the grammar rule, in the form of a DTD attribute
     * definition, such as {@code rating (U|PG) #REQUIRED}.
     *
     * @return                   the grammar rule's descriptive name.
     */
    @Override
    public String toString() {

        // A required attribute prints #REQUIRED even if it has a default, and one with neither a
        // requirement nor a default prints #IMPLIED. Identifier "rating", type "(U|PG)" and the
        // fixed default "U" print rating (U|PG) #FIXED "U". With no type, not required and no
        // default, the output is "rating #IMPLIED".
        StringBuilder buffer = new StringBuilder();

        buffer.append(identifier).append(' ');
        if (type != null)
            buffer.append(type).append(' ');
        if (required) {
            buffer.append("#REQUIRED");
        } else if (defaultValue == null) {
            buffer.append("#IMPLIED");
        } else {
            if (fixed)
                buffer.append("#FIXED ");
            // The value goes between double quotes as it stands, with no escaping.
            buffer.append('"').append(defaultValue).append('"');
        }

        return buffer.toString();
    }
}
