/*
 * Accepts a node when either wrapped filter does, consulting the second only if the first rejects.
 */
package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;

public class OrFilter extends Filter {
	private Filter first;
	private Filter second;

	@Override
	public boolean accept(Content node) {
		if (first.accept(node) || second.accept(node))
			return true;
		return false;
	}

	@Override
	protected OrFilter andNodeFilter(NodeFilter filter) {
		// Distributes the mask, since (A or B) and N equals (A and N) or (B and N).
		return new OrFilter(first.andNodeFilter(filter), second.andNodeFilter(filter));
	}

	public OrFilter(Filter f1, Filter f2) {
		first = f1;
		second = f2;
	}

	@Override
	public String toString() {
		StringBuilder str = new StringBuilder("OrFilter(");
		str.append(first).append(", ").append(second).append(")");
		return str.toString();
	}
}
