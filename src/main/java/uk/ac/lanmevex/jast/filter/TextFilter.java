package uk.ac.lanmevex.jast.filter;

import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Text;

public class TextFilter extends MaskFilter {

	public static final int TEXTNODES = 12;
	
	public TextFilter() {
		super(TEXTNODES);
	}

	public TextFilter(int node) {
		// Only bits of TEXTNODES (12) survive; for example 15 & 12 gives 12 and 3 & 12 gives 0.
		super(node & TEXTNODES);
	}
	
	/**
      * Accepts a particular document node.
      * <p>Accepts if the node can be accepted by the mask-based
      * filter and it represents content.</p>
      */
	public boolean accept(Content test) {
		// The cast is reached only after the mask check passes, because && short-circuits.
		if (super.accept(test) && ((Text) test).isContent()) {
			return true;
		}
		return false;
	} 

	protected TextFilter andNodeFilter(NodeFilter filter) {
		return new TextFilter(mask & filter.mask);
	}	
}
