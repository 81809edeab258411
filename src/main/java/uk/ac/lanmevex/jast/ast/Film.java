package uk.ac.lanmevex.jast.ast;

/**
 * The Java class of the <code>Film</code> element of Catalogue.xml: a film, 
 * with the attributes and children of a Production.
 */
public class Film extends Production {
}
