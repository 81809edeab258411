/*
 * Keeps a lazily created list of Attribute children for markup nodes and provides lookup,
 * insert-or-update and removal by name or filter. Attributes are attached with this node as their
 * parent. clone rebuilds the list from cloned attributes, so a copy and its original never share
 * Attribute objects. Names stay unique within the list, because addAttribute and setValue update
 * an existing attribute with the same identifier instead of adding a second one.
 */
package uk.ac.lanmevex.jast.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.NameFilter;

public abstract class Descriptor extends Markup
{
    private static final int ATTRIBUTE_LIST_LENGTH = 5;
    protected List<Attribute> attributeList = null;
    
    /**
     * Creates the list on first use and attaches the attribute; setParent throws SemanticError
     * before the add if the attribute already belongs to another node. No duplicate check happens
     * here, so callers look up the name first.
     */
    private void fastAddAttribute(Attribute attribute)
    {
        if (attributeList == null)
            attributeList = new ArrayList<Attribute>(ATTRIBUTE_LIST_LENGTH);
        attribute.setParent(this);
        attributeList.add(attribute);
    }
    
    private Descriptor deepCopy(Descriptor element)
    {
         if (element.hasAttributes())
         {
            // super.clone copied the list reference, so it is dropped and refilled with clones;
            // without this, the copy and the original would share one list and change each other's
            // attributes.
            attributeList = null;
            for (Attribute attribute : element.getAttributes())
                fastAddAttribute(attribute.clone());
         }
         return this;
        
    }
    
    public Descriptor(String identifier)
        throws SyntaxError
    {
        super(identifier);
    }
    
    public Descriptor(String prefix, String name)
        throws SyntaxError
    {
        super(prefix, name);
    }
    
    @Override
    public Descriptor clone()
    {
        Descriptor element = (Descriptor)super.clone();
        return element.deepCopy(this);
    }
    
    /**
     * Returns true once the list has been created, even if every attribute has since been removed.
     */
    public boolean hasAttributes()
    {
        if (attributeList != null)
            return true;
        return false;
    }
    
    @Override
    public List<Attribute> getAttributes()
    {
        if (attributeList != null)
            return attributeList;
        return Collections.emptyList();
    }
    
    public List<Attribute> getAttributes(Filter filter)
    {
        List<Attribute> result = new ArrayList<Attribute>(ATTRIBUTE_LIST_LENGTH);
        for (Attribute attribute : getAttributes())
            if (filter.accept(attribute))
                result.add(attribute);
        return result;
    }
    
    public Attribute getAttribute(Filter filter)
    {
        for (Attribute attribute : getAttributes())
            if (filter.accept(attribute))
                return attribute;
        return null;
    }
    
    public Attribute getAttribute(String identifier)
    {
        if (identifier == null)
            throw new SemanticError("attribute search key is null.");
        return getAttribute(new NameFilter(identifier, Content.ATTRIBUTE));
    }
    
    @Override
    public Descriptor addAttribute(Attribute attribute)
    {
        if (attribute != null)
        {
            // If an attribute with the same identifier already exists, only its value is copied
            // over; the given attribute then stays detached and is not the one stored.
            Attribute old = getAttribute(attribute.getIdentifier());
            if (old != null)
                old.setValue(attribute.getValue());
            else
                fastAddAttribute(attribute);
        }
        return this;
    }
    
    public Attribute removeAttribute(Attribute attribute)
    {
        // On a node that never had attributes, the empty list finds nothing, so null is returned
        // and the parent link is left alone.
        if (getAttributes().remove(attribute))
        {
            attribute.setParent(null);
            return attribute;
        }
        return null;
    }
    
    public Attribute removeAttribute(String identifier)
    {
        Attribute attribute = getAttribute(identifier);
        return (attribute == null ? attribute : removeAttribute(attribute));
    }
    
    public String getValue(String identifier)
    {
        Attribute attribute = getAttribute(identifier);
        return (attribute != null ? attribute.getValue() : null);
    }
    
    public Descriptor setValue(String identifier, String value)
            throws SyntaxError
    {
        Attribute old = getAttribute(identifier);
        if (old != null)
            old.setValue(value);
        else
            fastAddAttribute(new Attribute(identifier, value));
        return this;
    }
}
