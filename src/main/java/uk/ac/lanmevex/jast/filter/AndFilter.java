/*
 * Accepts a node only when both wrapped filters do. The second filter is tested only after the
 * first accepts, so a stateful second filter sees just the nodes the first let through.
 */
package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;

public class AndFilter extends Filter {
    private Filter first;
    private Filter second;

    public AndFilter(Filter f1, Filter f2) {
        first = f1;
        second = f2;
    }

    @Override
    public boolean accept(Content node) {
        if (first.accept(node) && second.accept(node))
            return true;
        return false;
    }

    @Override
    protected AndFilter andNodeFilter(NodeFilter filter) {
        // Pushes the mask into each operand, since (A and B) and N equals (A and N) and (B and N).
        return new AndFilter(first.andNodeFilter(filter), second.andNodeFilter(filter));
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder("AndFilter(");
        str.append(first).append(", ").append(second).append(")");
        return str.toString();
    }
}
