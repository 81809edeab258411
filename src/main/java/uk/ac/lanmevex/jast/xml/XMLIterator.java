/*
 * Iterates over a node's children, or, when deep is set, over its whole subtree in pre-order. It
 * keeps a stack of child iterators instead of recursing. It always looks one accepted node ahead:
 * the constructor and each next() call run advance, which stores the following match in next, so
 * hasNext only tests that field for null. The filter decides only what is returned; descent into
 * children happens for every visited node.
 */
package uk.ac.lanmevex.jast.xml;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.NoSuchElementException;

import uk.ac.lanmevex.jast.filter.Filter;

/**
 * {@code XMLIterator} walks the contents of a {@link Content} node: its
 * direct children by default, or all its descendants in pre-order (document
 * order, the node itself excluded). A {@link Filter} selects which of the
 * visited nodes are returned; descendants of a refused node are still visited.
 */
public class XMLIterator implements Iterator<Content>
{
    private final Filter filter;
    private final boolean deep;
    // the open content lists, innermost last
    private final Deque<Iterator<Content>> stack = new ArrayDeque<Iterator<Content>>();
    /**
     * The node the next call returns, or null once the walk is exhausted.
     */
    private Content next;
    
    // moves on to the next visited node accepted by the filter
    private Content advance()
    {
        while (!stack.isEmpty())
        {
            Iterator<Content> iter = stack.peekLast();
            // An exhausted list is popped and the walk resumes in its parent's list. This is what
            // yields document order across levels.
            if (!iter.hasNext())
            {
                stack.removeLast();
                continue;
            }
            Content node = iter.next();
            // Children are pushed before the filter test, so they follow their parent and are
            // visited even when the parent is refused.
            if (deep && node.hasContents())
                stack.addLast(node.getContents().iterator());
            // A null filter accepts every visited node.
            if (filter == null || filter.accept(node))
                return node;
        }
        return null;
    }
    
    /**
     * Creates an iterator over the direct children of a node.
     * @param node the parent node.
     */
    public XMLIterator(Content node)
    {
        this(node, null, false);
    }
    
    /**
     * Creates an iterator over the direct children of a node which are
     * accepted by a filter.
     * @param node the parent node.
     * @param filter an acceptance test.
     */
    public XMLIterator(Content node, Filter filter)
    {
        this(node, filter, false);
    }
    
    /**
     * Creates an iterator over the direct children or, if {@code deep}, over
     * all descendants of a node in pre-order.
     * @param node the parent node.
     * @param deep whether to walk the whole subtree.
     */
    public XMLIterator(Content node, boolean deep)
    {
        this(node, null, deep);
    }
    
    /**
     * Creates an iterator over the direct children or, if {@code deep}, over
     * all descendants of a node in pre-order, returning only nodes accepted
     * by the filter.
     * @param node the parent node.
     * @param filter an acceptance test.
     * @param deep whether to walk the whole subtree.
     */
    public XMLIterator(Content node, Filter filter, boolean deep)
    {
        this.filter = filter;
        this.deep = deep;
        // The start node is never returned itself; only its contents list is pushed. The node must
        // not be null, as it is dereferenced at once.
        stack.addLast(node.getContents().iterator());
        next = advance();
    }
    
    @Override
    public boolean hasNext()
        { return next != null; }
    
    @Override
    public Content next()
    {
        if (next == null)
            throw new NoSuchElementException();
        Content node = next;
        next = advance();
        return node;
    }
}
