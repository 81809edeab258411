/*
 * Defines the base node of the XML tree: every node has at most one parent link and a bit-valued
 * type code, and the base child and attribute methods act as an empty leaf that ignores additions.
 * Subclasses that hold children override getContents, addContent and removeContent. The search,
 * removal-by-index, filtered collection and removal-by-filter methods here are written only in
 * terms of those three, so they work unchanged for every subclass. Parent links are set through
 * setParent when a node is attached and cleared when it is removed or cloned.
 */
package uk.ac.lanmevex.jast.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.filter.Filter;

/**
 * {@code Content} is an abstract class for the definition of XML tree elements.
 * {@link #clone() } and its protected
 * {@link #setParent(uk.ac.lanmevex.jast.xml.Content) } are strictly needed
 * for the implementation of this generalized markup abstraction.
 */
public abstract class Content implements Cloneable, Iterable<Content>
{
    /**
     * UNDEFINED is -1 and lies outside the bit codes, while each other code is a distinct power of
     * two, so several codes can be joined with | into one mask, as Document does for its allowed
     * content.
     */
    public static final int UNDEFINED = -1;    
    public static final int ATTRIBUTE   = 0x0001;
    public static final int ELEMENT     = 0x0002;
    public static final int TEXT        = 0x0004;
    public static final int DATA        = 0x0008;
    public static final int DECLARATION = 0x0010;
    public static final int INSTRUCTION = 0x0020;
    public static final int DOCTYPE     = 0x0040;
    public static final int COMMENT     = 0x0080;
    public static final int DOCUMENT    = 0x0100;
    
    /**
     * A null value marks a detached node; within this class only setParent assigns it.
     */
    private Content parent = null;
    
    /**
     * Creates a new {@code Content} node.
     */
    protected Content()
        {}
    
    /**
     * Sets the parent node of this content if {@code node} is non-{@code null}
     * and null otherwise. Calling this method will implicitly mark the given
     * node as present in a XML hierarchy. 
     * @param node a {@code Content} node or {@code null}.
     * @throws SemanticError if a non-{@code null} parent is given while this
     * node already has a parent.
     */
    protected void setParent(Content node)
        throws SemanticError
    {
        // Passing null to clear the link is always allowed, but attaching a node that already has
        // a parent fails, so moving a node to a new parent needs detach first.
        if (parent != null && node != null)
            throw new SemanticError("node '" + getIdentifier() + "' may have at most one parent.");
        // This point is reached only when the node was detached or the call is itself a detach, so
        // one parent is never swapped directly for another.
        parent = node;
    }
    
    /**
     * Creates and returns a clone of this node. All nodes inherit this method
     * from their respective super classes and realize it with 
     * {@code super.clone()}. The clone's parent is set to {@code null}.
     * @return a clone of this node.
     */
    @Override public Content clone()
    {
        // super.clone copies fields shallowly, so the copy would still point at the original's
        // parent; clearing the link lets the copy be attached somewhere else. The catch cannot be
        // entered, because Content implements Cloneable.
        Content copy = null;
        try
        {
            copy = (Content)super.clone();
            copy.setParent(null);
        }
        catch (CloneNotSupportedException ex)
            { ex.printStackTrace(); }
        // Every field other than parent is still shared with the original here; Descriptor and
        // Document replace their own lists after calling this.
        return copy;
    }
    
    /**
     * Detaches this node by removing itself from its parent if it has one.
     * @return this node.
     */
    public Content detach()
    {
        // Clearing the link is left to the parent's removeContent override; Document and
        // Descriptor reset the parent there.
        if (parent != null)
            parent.removeContent(this);
        return this;
    }
        
    /**
     * Returns the {@code Content} type value. Every class has its own public
     * {@code int} type code, which can be used without instantiation by direct
     * access from an including namespace.
     * @return a type code.
     */
    public int getType()
        { return UNDEFINED; }
    
    /**
     * Returns the parent of this content node. A tree node is considered 
     * <em>detached</em> iff its parent node is {@code null}.
     * @return the parent node or {@code null}.
     */
    public Content getParent()
        { return parent; }
    
    /**
     * Returns the <em>identifier</em> of this node, by default the classname
     * without the package prefix ({@link Class#getSimpleName() }).
     * @return the default <em>identifier</em> of this node.
     */
    public String getIdentifier()
        { return this.getClass().getSimpleName(); }
    
    /**
     * Returns the first {@link Comment} node among the contents of this
     * {@code Content} or {@code null} if none is present.
     * @return a {@code Comment} node or {@code null}.
     */
    public Comment getComment()
    {
        // Only direct children returned by getContents are searched, so a node without children
        // always gives null.
        for (Content node : getContents())
            if (node.getType() == COMMENT)
                return (Comment)node;
        return null;
    }
    
    /**
     * Appends a new {@code Content} node to this collection. By default this
     * method does nothing.
     * @param node a new {@code Content} node.
     * @return itself.
     */
    public Content addContent(Content node)
        { return this; }
    
    /**
     * Creates a node from the given string and appends it to this collection.
     * By default this method does nothing.
     * @param data a new content string.
     * @return itself.
     */
    public Content addContent(String data)
        { return this; }
    
    /**
     * Returns a particular {@code Content} node or {@code null} if the index
     * is beyond the last child.
     * @param index an index of a child.
     * @return the child node or {@code null}.
     * @throws IndexOutOfBoundsException if index is negative.
     */
    public Content getContent(int index)
    {
        List<Content> list = getContents();
        return (index < list.size() ? list.get(index) : null);
    }
    
    /**
     * Reads the first content accepted by the given filter or {@code null}
     * if nothing matches the search criteria.
     * @param filter an acceptance test.
     * @return the first matching content node or {@code null}.
     */
    public Content getContent(Filter filter)
    {
        for (Content node : getContents())
            if (filter.accept(node))
                return node;
        return null;
    }
    
    /**
     * Reads the <em>n</em>th (n = index) content accepted by the given filter
     * or {@code null} likewise.
     * @param filter an acceptance test.
     * @param index a counter for the <em>n</em>th element.
     * @return the <em>n</em>th matching content node or {@code null}.
     */
    public Content getContent(Filter filter, int index)
    {
        // found counts matches starting from -1, so index 0 selects the first match. For example,
        // with matches at child positions 1, 3 and 4, index 1 returns the child at position 3 and
        // index 3 returns null.
        int found = -1;
        for (Content node : getContents())
            if (filter.accept(node) && (++found == index))
                return node;
        return null;
    }
    
    /**
     * Removes a child from this context. Returns {@code null} on structures
     * without contents or if the child is not found.
     * @param node a contained {@code Content} node to remove.
     * @return the removed node or null.
     */
    public Content removeContent(Content node)
        { return null; }
    
    /**
     * Removes the <em>n</em>th (n = index) child of this context if present.
     * Returns {@code null} if such a child does not exist.
     * @param index an index.
     * @return the removed node or null.
     */
    public Content removeContent(int index)
    {
        // The node is looked up first so that removal runs through removeContent(Content), where
        // subclasses clear the parent link; an index past the end gives null.
        Content node = getContent(index);
        if (node != null)
            return removeContent(node);
        return null;
    }
    
    /**
     * Tells whether {@code Content} hierarchies have children.
     * @return whether or not this {@code Content} has children.
     */
    public boolean hasContents()
        { return false; }
    
    /**
     * Returns the collection of children contained in the current content
     * context. By default {@code Content} does not have any children, so this
     * method returns an empty list ({@link Collections#emptyList() }).
     * @return the collection of children.
     */
    public List<Content> getContents()
        { return Collections.emptyList(); }

    /**
     * Collects content nodes in a separate list from the list returned by
     * {@link Content#getContents() }, based on acceptance by the given filter.
     * This method may return an empty list.
     * @param filter an acceptance test.
     * @return a new list with the found {@code Content} nodes.
     */
    public List<Content> getContents(Filter filter)
    {
        // The capacity of 5 is only a sizing hint; the list grows as needed and is separate from
        // the child list, so callers may change it freely.
        List<Content> result = new ArrayList<>(5);
        for (Content node : getContents())
            if (filter.accept(node))
                result.add(node);
        return result;
    }
    
    /**
     * Collects {@code Content} nodes like {@code getContents(Filter)} does, but
     * also removes the corresponding nodes from the XML structure.
     * @param filter an acceptance test.
     * @return the list of the removed {@code Content} nodes.
     */
    public List<Content> removeContents(Filter filter)
    {
        // Matches are gathered before any removal, because removing from the list that getContents
        // returns while looping over it would disturb the loop, and an ArrayList would throw
        // ConcurrentModificationException.
        List<Content> removed = new ArrayList<>(5);
        for (Content node : getContents())
            if (filter.accept(node))
                removed.add(node);
        for (Content node : removed)
            removeContent(node);
        // The list holds every accepted node, including any the parent refused to remove; for
        // example, a Document keeps its Declaration even when the filter matches it.
        return removed;
    }
    
    /**
     * Appends a new {@code Attribute} node to an implicit attribute collection.
     * By default this method does nothing.
     * @param attribute a new {@code Attribute} node or {@code null}.
     * @return itself.
     */
    public Content addAttribute(Attribute attribute)
        { return this; }
    
    /**
     * Returns the collection of attributes connected with the current context.
     * By default {@code Content} does not support attributes, so this method
     * returns an empty list ({@link Collections#emptyList() }).
     * @return the collection of attributes.
     */
    public List<Attribute> getAttributes()
        { return Collections.emptyList(); }

    /**
     * Returns the {@link Document} node this content exists in by climbing
     * the parent chain, or {@code null} if no ancestor is a Document.
     * @return the context's Document node or {@code null}.
     */
    public Document getDocument()
    {
        Content node = this;
        // Parent links are followed until a Document is found: a Document returns itself, and a
        // chain that ends in a detached node returns null.
        while (node != null && !(node instanceof Document))
            node = node.getParent();
        return (Document)node;
    }
    
    /**
     * Returns the text of this node. The default implementation of this
     * method returns an empty string.
     * @return a text string.
     */
    public String getText()
        { return ""; }

    /**
     * Returns an iterator over all direct children.
     * @return an iterator over children.
     */
    @Override
    public Iterator<Content> iterator()
        { return new XMLIterator(this); }
    
    /**
     * Returns an iterator over all direct children which are
     * accepted by the given filter.
     * @param filter an acceptance test.
     * @return an iterator over selected children.
     */
    public Iterator<Content> iterator(Filter filter)
        { return new XMLIterator(this, filter); }
    
    /**
     * Returns an iterator over the entire {@code Content} tree.
     * @return an iterator over the whole tree.
     */    
    public Iterator<Content> descendants()
        { return new XMLIterator(this, true); }
    
    /**
     * Returns an iterator over the entire {@code Content} tree containing only
     * nodes accepted by the given filter.
     * @param filter an acceptance test.
     * @return an iterator selectively over the whole tree.
     */
    public Iterator<Content> descendants(Filter filter)
        { return new XMLIterator(this, filter, true); }

    /**
     * The identifier is the simple class name unless a subclass overrides getIdentifier, so a
     * plain Comment prints as "Comment".
     */
    @Override
    public String toString()
        { return getIdentifier(); }
}
