/*
 * Accepts the node standing at a fixed position among its siblings that pass the type mask and an
 * optional extra filter. accept caches the last parent seen and the chosen child. It recomputes
 * them through searchSiblings only when a node with a different parent arrives. Conjunctions fold
 * into the sibling test instead of wrapping this filter.
 */
package uk.ac.lanmevex.jast.filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import uk.ac.lanmevex.jast.xml.Content;

public class IndexFilter extends MaskFilter {
    private Content parent = null;
    private Content target = null;
    private Filter filter = null;
    private int index = 0;

    @Override
    public boolean accept(Content node) {
        Content nodeParent = node.getParent();
        // An identity comparison, so a repeated parent reuses the cached target without rescanning
        // its children.
        if (parent != nodeParent) {
            parent = nodeParent;
            if (parent == null)
                target = null;
            else
                searchSiblings(parent);
        }
        return (node == target);
    }

    @Override
    public IndexFilter and(Filter filter) {
        // Returns a fresh instance with an empty cache, where the other filter narrows which
        // siblings are counted.
        return new IndexFilter(index, mask, (this.filter == null) ? filter : this.filter.and(filter));
    }

    private void searchSiblings(Content parent) {
        final List<Content> siblings = new ArrayList<>();
        Iterator<Content> kids = parent.getContents().iterator();
        if (filter == null) {
            while (kids.hasNext()) {
                Content child = kids.next();
                if (super.accept(child))
                    siblings.add(child);
            }
        } else {
            while (kids.hasNext()) {
                Content child = kids.next();
                if (super.accept(child) && filter.accept(child))
                    siblings.add(child);
            }
        }
        // positive indices are 1-based from the start, others count back from the end
        try {
            // With five siblings, index 2 picks the second, 0 picks the last and -1 the one before
            // it. Out of range leaves target null, so nothing is accepted.
            if (index > 0)
                target = siblings.get(index - 1);
            else
                target = siblings.get(siblings.size() + index - 1);
        } catch (IndexOutOfBoundsException ex) {
            target = null;
        }
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected IndexFilter andNodeFilter(NodeFilter filter) {
        return new IndexFilter(index, mask & filter.getMask(), this.filter);
    }

    public IndexFilter(int index) {
        this.index = index;
    }

    public IndexFilter(int index, int type) {
        super(type);
        this.index = index;
    }

    protected IndexFilter(int index, int type, Filter filter) {
        super(type);
        this.index = index;
        this.filter = filter;
    }

    @Override
    public String toString() {
        if (filter == null) {
            return "IndexFilter";
        }
        StringBuilder str = new StringBuilder("IndexFilter<");
        str.append(filter).append(">");
        return str.toString();
    }
}
