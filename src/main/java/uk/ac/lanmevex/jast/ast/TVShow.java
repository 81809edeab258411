package uk.ac.lanmevex.jast.ast;

/**
 * The Java class of the <code>TVShow</code> element of Catalogue.xml: a television show, 
 * with the attributes and children of a Production.
 */
public class TVShow extends Production {
}
