/*
 * Does the same round trip as the builder-based test, but ASTReader does the parsing and building
 * in one object. The reader is given a package, the writer takes the reader's metadata plus a
 * domain, and the same metadata mappings are printed at the end.
 */
package uk.ac.lanmevex.jast.test;

import java.io.File;

import uk.ac.lanmevex.jast.ASTReader;
import uk.ac.lanmevex.jast.ASTWriter;
import uk.ac.lanmevex.jast.Metadata;
import uk.ac.lanmevex.jast.ast.Catalogue;

/**
  * A class to test marshalling from Java.
  */  
public class TestASTReadWrite {
	
	public static void main(String[] args) throws Exception {		
		
		System.out.println("Testing Java unmarshalling and marshalling.");
		System.out.println("==========================================\n");

		// Parse the Catalogue.
		ASTReader reader = new ASTReader(new File("Catalogue.xml"));

		// Set before readDocument, so building uses this package.
		reader.usePackage("uk.ac.lanmevex.jast.ast");		
		Catalogue catalogue = (Catalogue) reader.readDocument();
		reader.close();
		
		System.out.println("ASTReader unmarshalled a Java AST from 'Catalogue.xml';");
		System.out.println("Root is an instance of: " + catalogue.getClass().getName() + '\n');
		
		// Marshall the Catalogue.
		ASTWriter writer = new ASTWriter(new File("Catalogue_Marshal.xml"));

		// The metadata is set before writeDocument, so the writer uses the mappings recorded while
		// reading.
		writer.setMetadata(reader.getMetadata());
		// Here the domain is given to the writer, whereas the builder-based test gives it to the
		// builder.
		writer.useDomain("jast.example");
		writer.writeDocument(catalogue);
		writer.close();
		
		System.out.println("ASTWriter marshalled the Java AST to 'Catalogue_Marshal.xml'.\n");

		// Show some metadata.		
		Metadata meta = reader.getMetadata();
		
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
