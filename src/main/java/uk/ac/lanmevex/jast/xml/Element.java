/*
 * Models an XML element as an ordered, typed content list on top of the name and attributes that
 * Descriptor keeps. Every insertion goes through addContent, which admits only element, text,
 * data, comment and instruction nodes and sets the node's parent before storing it; removals clear
 * the parent again. Children and text are not stored separately but are derived on each call by
 * filtering the one content list, and clone replaces the copied list with clones of every content
 * node.
 */
package uk.ac.lanmevex.jast.xml;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.NameFilter;
import uk.ac.lanmevex.jast.filter.NodeFilter;

/**
 * {@code Element} is an XML element: a {@link Descriptor} with attributes
 * and an ordered list of contents (elements, text, character data, comments
 * and instructions). Its <em>children</em> are the element nodes among its
 * contents, its <em>text</em> the significant text among them.
 */
public class Element extends Descriptor
{
    private static final int CONTENT_LIST_LENGTH = 5;
    /**
     * Shared by all elements; a node whose type is outside these five, such as an attribute or a
     * document, fails addContent.
     */
    private static final Filter elementContent = new NodeFilter(ELEMENT | TEXT | DATA | COMMENT | INSTRUCTION);
    
    /**
     * Five is only the initial capacity; the list grows as needed.
     */
    private List<Content> contentList = new ArrayList<Content>(CONTENT_LIST_LENGTH);
    
    /**
     * Runs on the object returned by super.clone(). It assigns a new list before adding, so the
     * copy never adds into the source's list, and each cloned content node is attached to the copy
     * through addContent.
     */
    private Element deepCopy(Element element)
    {
        contentList = new ArrayList<Content>(CONTENT_LIST_LENGTH);
        for (Content child : element.getContents())
            addContent(child.clone());
        return this;
    }
    
    /**
     * Creates an empty element.
     * @param identifier a qualified or simple XML name.
     * @throws SyntaxError if the identifier is not a legal XML name.
     */
    public Element(String identifier)
            throws SyntaxError
    {
        super(identifier);
    }
    
    /**
     * Creates a deep copy of this element: its attributes and its whole
     * content tree are cloned; the copy is detached.
     * @return a deep copy of this element.
     */
    @Override
    public Element clone()
    {
        Element element = (Element)super.clone();
        return element.deepCopy(this);
    }
    
    public int getType()
        { return ELEMENT; }
    
    /**
     * Appends a content node; {@code null} is ignored (readers pass it for
     * dropped layout).
     * @param node a content node or {@code null}.
     * @return itself.
     * @throws SemanticError if the node already has a parent or may not be
     * element content (a document, attribute, declaration or doctype).
     */
    @Override
    public Element addContent(Content node)
            throws SemanticError
    {
        if (node == null)
            return this;
        if (!elementContent.accept(node))
            throw new SemanticError("cannot add '" + node.getIdentifier() + "' as content of element '" + getIdentifier() + "'.");
        // The parent is set before the node is stored, so if setParent throws, the list is left
        // unchanged.
        node.setParent(this);
        contentList.add(node);
        return this;
    }
    
    /**
     * Appends a new content text node; {@code null} is ignored.
     * @param data a text string or {@code null}.
     * @return itself.
     */
    @Override
    public Element addContent(String data)
            throws SyntaxError
    {
        if (data != null)
            addContent(new Text(data));
        return this;
    }
    
    @Override
    public Element setValue(String identifier, String value)
            throws SyntaxError
    {
        super.setValue(identifier, value);
        return this;
    }
    
    /**
     * Replaces all text and character data contents by a single content
     * text node (none for {@code null}); other contents stay.
     * @param data the new text or {@code null}.
     * @return itself.
     */
    public Element setText(String data)
            throws SyntaxError
    {
        // Removing through the iterator avoids a ConcurrentModificationException while looping.
        // The new text then goes at the end, so [Text 'a', Element b, Text 'c'] with setText("x")
        // becomes [b, Text 'x'].
        Iterator<Content> iter = contentList.iterator();
        while (iter.hasNext())
        {
            Content node = iter.next();
            if (node.getType() == TEXT || node.getType() == DATA)
            {
                iter.remove();
                // Removed nodes lose their parent link, as in removeContent.
                node.setParent(null);
            }
        }
        return addContent(data);
    }
    
    /**
     * Returns the significant text of this element: its content text and
     * character data nodes joined in order, without layout and comments.
     * @return the text, or an empty string.
     */
    @Override
    public String getText()
    {
        StringBuilder buffer = new StringBuilder();
        for (Content node : contentList)
            if ((node.getType() == TEXT || node.getType() == DATA) && ((Text)node).isContent())
                buffer.append(node.getText());
        return buffer.toString();
    }
    
    @Override
    public boolean hasContents()
        { return !contentList.isEmpty(); }
    
    @Override
    public List<Content> getContents()
        { return contentList; }
    
    /**
     * Removes a content node, or an attribute, of this element.
     * @param node the node to remove.
     * @return the removed node, or {@code null} if it is not found here.
     */
    @Override
    public Content removeContent(Content node)
    {
        // Attributes are kept by Descriptor and never enter the content list, since the content
        // filter refuses them, so they are removed there.
        if (node != null && node.getType() == ATTRIBUTE)
            return removeAttribute((Attribute)node);
        for (Iterator<Content> iter = contentList.iterator(); iter.hasNext(); )
            if (iter.next() == node)
            {
                iter.remove();
                node.setParent(null);
                return node;
            }
        return null;
    }
    
    /**
     * Tells whether this element has element children.
     * @return {@code true} if any content is an element.
     */
    public boolean hasChildren()
    {
        // An element with only text has contents but no children.
        for (Content node : contentList)
            if (node.getType() == ELEMENT)
                return true;
        return false;
    }
    
    /**
     * Returns the element children of this element, in document order.
     * @return a new list of the child elements.
     */
    public List<Element> getChildren()
    {
        // Builds a fresh list on each call, sized to all contents as an upper bound; changing the
        // list leaves this element unchanged.
        List<Element> children = new ArrayList<Element>(contentList.size());
        for (Content node : contentList)
            if (node.getType() == ELEMENT)
                children.add((Element)node);
        return children;
    }
    
    /**
     * Returns the element children with the given name. A name without
     * prefix matches the local name, a qualified one the identifier.
     * @param identifier a simple or qualified element name.
     * @return a new list of the matching child elements.
     */
    public List<Element> getChildren(String identifier)
    {
        Filter filter = new NameFilter(identifier, ELEMENT);
        List<Element> children = new ArrayList<Element>(contentList.size());
        for (Content node : contentList)
            if (filter.accept(node))
                children.add((Element)node);
        return children;
    }
    
    /**
     * Returns the <em>n</em>th (n = index, from 0) element child.
     * @param index an index among the element children.
     * @return the child or {@code null} if the index is beyond the last.
     * @throws IndexOutOfBoundsException if index is negative.
     */
    public Element getChild(int index)
    {
        List<Element> children = getChildren();
        // Rebuilds the child list on every call; a negative index passes the size test, so get
        // throws.
        return (index < children.size() ? children.get(index) : null);
    }
    
    /**
     * Returns the first element child with the given name, matched as in
     * {@link #getChildren(String)}.
     * @param identifier a simple or qualified element name.
     * @return the child or {@code null} if there is none.
     */
    public Element getChild(String identifier)
    {
        return (Element)getContent(new NameFilter(identifier, ELEMENT));
    }
}
