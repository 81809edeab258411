package uk.ac.lanmevex.jast.filter;

import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Markup;

/**
 * NameSetFilter is a special implementation of MaskFilter that stores a set
 * of interned Java Strings containing XML-like qualified names in the form
 * prefix:local or simply local. Qualified names are analysed and an internal
 * flag set for the simple (local name only) test. By default nodes of the
 * NAMENODES types are considered in tests.
 */
public class NameSetFilter extends MaskFilter {
    /**
     * Keys are interned names compared by reference. The map is filled only during construction
     * and is shared with copies made by andNodeFilter.
     */
    private Map<String, Boolean> nameSet;
    private boolean simple;

    @Override
    public boolean accept(Content node) {
        // The cast relies on every type within NAMENODES being a Markup.
        if (super.accept(node))
            return matchName((Markup) node);
        return false;
    }

    @Override
    protected NameSetFilter andNodeFilter(NodeFilter filter) {
        return new NameSetFilter(this, mask & filter.getMask());
    }

    private boolean matchName(Markup node) {
        return simple ? nameSet.containsKey(node.getName()) : nameSet.containsKey(node.getIdentifier());
    }

    private void populate(String nameRange) {
        // Commas and bars are tried first. For example, "a, b|c" yields a, b and c, while "a,b c"
        // yields a and "b c", because spaces are then not used as separators.
        String[] array = nameRange.split(",|\\|");
        if (array.length == 1) // attempt space-separated items if no comma or bar separators were found
            array = nameRange.split(" ");
        for (int i = 0; i < array.length; i++)
            array[i] = array[i].trim();
        populate(Arrays.asList(array));
    }

    private void populate(List<String> nameList) {
        // One qualified name clears simple for the whole set, so unprefixed entries are then
        // compared against full identifiers.
        simple = true;
        for (String name : nameList) {
            nameSet.put(name.intern(), true);
            simple &= (name.indexOf(':') == -1);
        }
    }

    /**
     * A null nameRange throws NullPointerException from split.
     */
    public NameSetFilter(String nameRange) {
        super(NAMENODES);
        nameSet = new IdentityHashMap<>();
        populate(nameRange);
    }

    public NameSetFilter(String nameRange, int type) {
        super(type & NAMENODES);
        nameSet = new IdentityHashMap<>();
        populate(nameRange);
    }

    private NameSetFilter(NameSetFilter filter, int type) {
        super(type & NAMENODES);
        this.nameSet = filter.nameSet;
        this.simple = filter.simple;
    }

    public NameSetFilter(List<String> nameList) {
        super(NAMENODES);
        nameSet = new IdentityHashMap<>();
        // A null list leaves the set empty, so nothing is accepted.
        if (nameList != null)
            populate(nameList);
    }

    public NameSetFilter(List<String> nameList, int type) {
        super(type & NAMENODES);
        nameSet = new IdentityHashMap<>();
        if (nameList != null)
            populate(nameList);
    }
}
