/*
 * Models the XML declaration as a Descriptor whose attributes are limited to version, encoding and
 * standalone; addAttribute and setValue drop any other name without error. The getters fill in
 * defaults when an attribute is missing. The standalone attribute is written by Document and
 * Doctype whenever a doctype is attached or changed.
 */
package uk.ac.lanmevex.jast.xml;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class Declaration extends Descriptor
{
    private static final Set<String> legalNames = new HashSet<String>(Arrays.asList("version", "encoding", "standalone"));
    
    /**
     * Seeds version 1.0 and encoding UTF-8, so the header of a default Document is complete from
     * the start.
     */
    public Declaration()
    {
        super("Declaration");
        super.addAttribute(new Attribute("version", "1.0"));
        super.addAttribute(new Attribute("encoding", "UTF-8"));
    }

    public Declaration(String target)
    {
        super("Declaration");
    }
    
    @Override
    public Declaration clone()
    {
        return (Declaration)super.clone();
    }
    
    public int getType()
        { return DECLARATION; }
    
    @Override
    public Declaration addAttribute(Attribute attribute)
    {
        if (legalNames.contains(attribute.getIdentifier()))
            super.addAttribute(attribute);
        return this;
    }
    
    @Override
    public Declaration setValue(String identifier, String value)
    {
        if (legalNames.contains(identifier))
            super.setValue(identifier, value);
        return this;
    }
    
    public String getTarget()
        { return "xml"; }
    
    /**
     * A missing version attribute reads as "1.0", the same value the default constructor stores.
     */
    public String getVersion()
    {
        String version = getValue("version");
        return (version == null ? "1.0" : version);
    }
    
    public Declaration setVersion(String version)
    {
        super.setValue("version", version);
        return this;
    }
    
    public String getEncoding()
    {
        String encoding = getValue("encoding");
        return (encoding == null ? "UTF-8" : encoding);
    }
    
    public Declaration setEncoding(String encoding)
    {
        super.setValue("encoding", encoding);
        return this;
    }
    
    /**
     * A missing standalone attribute counts as standalone; otherwise only the exact,
     * case-sensitive value "yes" does, so "no" or "YES" give false.
     */
    public boolean isStandalone()
    {
        String result = getValue("standalone");
        return (result == null || result.equals("yes"));
    }
}
