/*
 * Holds one named attribute whose string value can never be null, because both constructors and
 * every later change go through setValue. Name handling comes from Markup. The typed getters parse
 * the stored text again on each call, so a malformed value only shows up as NumberFormatException
 * when one of them is called.
 */
package uk.ac.lanmevex.jast.xml;

import uk.ac.lanmevex.jast.SyntaxError;

public class Attribute extends Markup
{
    private String value;
    
    public Attribute(String identifier, String value)
            throws SyntaxError
    {
        super(identifier);
        setValue(value);
    }
    
    public Attribute(String prefix, String name, String value)
            throws SyntaxError
    {
        super(prefix, name);
        setValue(value);
    }

    @Override
    public Attribute clone()
    {
        return (Attribute)super.clone();
    }
    
    public int getType()
    {
        return ATTRIBUTE;
    }
    
    public String getValue()
    {
        return value;
    }
    
    // interpret attribute value as boolean (case insensitive)
    public boolean getBooleanValue()
    {
        if (value.equalsIgnoreCase("true"))
            return true;
        if (value.equalsIgnoreCase("false"))
            return false;
        throw new NumberFormatException();
    }
    
    // value-to-primitive conversions of attribute value
    public int getIntValue()
        throws NumberFormatException
    {
        return Integer.parseInt(value);
    }
    
    public long getLongValue()
        throws NumberFormatException
    {
        return Long.parseLong(value);
    }    
    
    public float getFloatValue()
        throws NumberFormatException
    {
        return Float.parseFloat(value);
    }

    public double getDoubleValue()
        throws NumberFormatException
    {
        return Double.parseDouble(value);
    }
    
    /**
     * Both constructors call this, which is why they declare SyntaxError; since a null value is
     * refused, getValue and getText never return null.
     */
    public Attribute setValue(String value)
            throws SyntaxError
    {
        if (value == null)
            throw new SyntaxError("expected non-null attribute value.");
        this.value = value;
        return this;
    }
    
    @Override
    public String getText()
        { return value; }
}
