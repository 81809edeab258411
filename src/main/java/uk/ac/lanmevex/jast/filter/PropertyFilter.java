package uk.ac.lanmevex.jast.filter;

import java.util.Iterator;

import uk.ac.lanmevex.jast.xml.Content;

/**
 * Accepts nodes whose type passes the mask and that have at least one attribute accepted by the
 * restriction filter.
 */
public class PropertyFilter extends MaskFilter {

	/**
      * The filter that at least one attribute of an accepted node should meet.
      */
	private Filter restrict;	
	
	/**
      * Creates a basic property filter with the default attribute restriction.
      */
	public PropertyFilter() {
		super(PROPERTYNODES);
		this.restrict = new NodeFilter(Content.ATTRIBUTE);
	}

	/**
      * Creates a basic property filter with a fixed node type and the
      * default attribute restriction.
	*/
	public PropertyFilter(int nodes) {
		// Bits of nodes outside PROPERTYNODES are dropped; for example 0xff & 0x72 gives 0x72.
		super(nodes & PROPERTYNODES);
		this.restrict = new NodeFilter(Content.ATTRIBUTE);
	}
	
	/**
      * Creates a new property filter with a given restriction filter.
      */
	public PropertyFilter(Filter restrict) {
		super(PROPERTYNODES);
		this.restrict = restrict;
	}

	/**
      * Creates a new property filter with a restriction filter and fixed type.
      */
	public PropertyFilter(Filter restrict, int nodes) {
		super(nodes & PROPERTYNODES);
		this.restrict = restrict;
	}	
	
	/**
      * Accepts a particular document node.
      * <p>Accepts if the mask-based filter accepts the node and
      * at least one attribute can be accepted by the restriction.</p>
      */
	public boolean accept(Content node) {
		if (super.accept(node)) {
			// A node with no attributes is never accepted, whatever the restriction.
			Iterator properties = node.getAttributes().iterator();
			while (properties.hasNext()) {
				Content property = (Content) properties.next();
				if (restrict.accept(property)) return true;
			}
			return false;
		}
		return false;
	} 

	public Filter and(Filter filter) {
		if (filter instanceof PropertyFilter) {
			return andPropertyFilter((PropertyFilter) filter);
		} else {
			return super.and(filter);
		}
	}	

	protected PropertyFilter andNodeFilter(NodeFilter filter) {
		return new PropertyFilter(restrict, mask & filter.mask);
	}	

	/**
	 * Both masks and both restrictions are joined, so an accepted node needs one attribute passing
	 * the joined restriction.
	 */
	protected PropertyFilter andPropertyFilter(PropertyFilter filter) {
		return new PropertyFilter(restrict.and(filter.restrict), mask & filter.mask);
	}	
	
	/**
      * Restricts the accepted properties further.
      */
	public PropertyFilter restrict(Filter restrict) {
      	// Changes this filter in place and returns it for chaining, so every holder of this filter
      	// sees the change.
      	this.restrict = this.restrict.and(restrict);
		return this;
	}	

	/**
      * Broadens the accepted properties further.
      */
	public PropertyFilter broaden(Filter restrict) {
      	this.restrict = this.restrict.or(restrict);
		return this;
	}
	
	public String toString() {
		return "PropertyFilter(" + restrict + ")";
	}
}
