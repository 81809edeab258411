/*
 * Reads Catalogue.xml into a Java object tree and writes that tree back out as
 * Catalogue_Marshal.xml. XMLParser reads the file and passes its events to an ASTBuilder. The
 * builder's metadata is then used twice: the writer uses it to map the tree back to XML, and the
 * program prints its namespace, element, attribute and property mappings.
 */
package uk.ac.lanmevex.jast.test;

import java.io.File;

import uk.ac.lanmevex.jast.ASTWriter;
import uk.ac.lanmevex.jast.Metadata;
import uk.ac.lanmevex.jast.ast.Catalogue;
import uk.ac.lanmevex.jast.build.ASTBuilder;
import uk.ac.lanmevex.jast.build.XMLParser;

/**
  * A class to test marshalling from Java.
  */  
public class TestASTBuildWrite {
	
	public static void main(String[] args) throws Exception {		
		
		System.out.println("Testing Java unmarshalling and marshalling.");
		System.out.println("==========================================\n");

		// Parse the Catalogue.
		ASTBuilder builder = new ASTBuilder();
		XMLParser parser = new XMLParser(new File("Catalogue.xml"));
		
		// The domain and package are set on the builder before readDocument, so they apply while
		// the tree is built.
		builder.useDomain("jast.example");
		builder.usePackage("uk.ac.lanmevex.jast.ast");		
		parser.setBuilder(builder);
		
		// The cast throws ClassCastException if the built root is not a Catalogue.
		Catalogue catalogue = (Catalogue) parser.readDocument();
		parser.close();
		
		System.out.println("XMLParser/ASTBuilder unmarshalled a Java AST from 'Catalogue.xml';");
		System.out.println("Root is an instance of: " + catalogue.getClass().getName() + '\n');
		
		// Marshall the Catalogue.
		ASTWriter writer = new ASTWriter(new File("Catalogue_Marshal.xml"));
		
		// Passes the mappings recorded while reading to the writer, so it can turn the Java tree
		// back into XML.
		writer.setMetadata(builder.getMetadata());
		writer.writeDocument(catalogue);
		writer.close();
		
		System.out.println("ASTWriter marshalled the Java AST to 'Catalogue_Marshal.xml'.\n");

		// Show some metadata.		
		Metadata meta = builder.getMetadata();
		
		System.out.println("Accessing metadata stored during unmarshalling:");

		System.out.println("\nDisplaying namespace to package mappings: ");		
		for (String key : meta.getNamespaces()) System.out.println(key + " --> " + meta.toJavaPackage(key));
		
		System.out.println("\nDisplaying XML element name to Java class mappings: ");		
		for (String key : meta.getElementNames()) System.out.println(key + " --> " + meta.toJavaClassID(key));
		
		System.out.println("\nDisplaying XML attribute name to Java field mappings: ");		
		for (String key : meta.getAttributeNames()) System.out.println(key + " --> " + meta.toJavaFieldID(key));

		System.out.println("\nDisplaying all metadata property values: ");		
		for (String key : meta.getProperties()) System.out.println(key + " --> " + meta.getProperty(key));		
	}
	
}
