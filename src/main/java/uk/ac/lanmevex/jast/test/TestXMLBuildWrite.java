package uk.ac.lanmevex.jast.test;

import java.io.File;

import uk.ac.lanmevex.jast.XMLWriter;
import uk.ac.lanmevex.jast.build.XMLBuilder;
import uk.ac.lanmevex.jast.build.XMLParser;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;

/**
 * This utility program reads in a canonically-formatted document, then
 * writes an XML document both compacted and non-compacted.
 *
 * <p>The canonically-formatted input document is Catalogue.xml and the
 * compacted and non-compacted output documents are Catalogue_Compact.xml
 * and Catalogue_Pretty.xml respectively.</p>
 */
public class TestXMLBuildWrite
{
    /**
     * Main method and test program entry-point.
     */
    public static void main(String[] args) throws Exception
    {
        System.out.println("Testing XML DOM buildng and writing.");
        System.out.println("===================================\n");

        // First, read in the reference document and discard the formatting:
        XMLBuilder builder = new XMLBuilder(); // Create parser-builder!
        XMLParser parser = new XMLParser(new File("Catalogue.xml"));
        // The parser builds the document through this builder, so the builder must be set before
        // parseDocument runs.
        parser.setBuilder(builder); // Assign builder to parser!
        parser.parseDocument(); // Parse and build document!
        
        // The document comes from the builder rather than from the parse call. It is fetched
        // before the parser is closed.
        Document document = builder.getDocument(); // Get OK document!
        parser.close(); // Parser not needed any more; close it!
        
        System.out.println("XMLParser/XMLBuilder read from 'Catalogue.xml', "
        		+ "discarding formatting;");
        
        Element root = document.getRootElement();
        System.out.println("Root XML element is: "
        	+ root.getIdentifier() + ".\n");

        System.out.println("Performing pre-order traversal of the compacted DOM:");
        // Iterating a Document visits every node in pre-order, as the printed heading states.
        for (Content node : document)
        {
            System.out.println("Node is: " + node.getIdentifier());
        }
        System.out.println();

        // Now, let's write back the document in compacted format:
        XMLWriter writer = new XMLWriter(new File("Catalogue_Compact.xml"));
        // Layout is kept on write, but the builder discarded it on read, so the file comes out
        // compacted.
        writer.preserveLayout(true); // Preserve layout of document!
        writer.writeDocument(document);
        writer.close();

        System.out.println("XMLWriter wrote to 'Catalogue_Compact.xml', "
        		+ "compact formatting.\n");

        // Next, read in the reference document and keep the layout:
        parser = new XMLParser(new File("Catalogue.xml")); // Create the parser!
        builder = new XMLBuilder(); // Create the builder!
        // Set before the parse, so the build keeps the layout text in the tree.
        builder.preserveLayout(true); // Direct builder to preserve layout!
        parser.setBuilder(builder); // Assign builder to parser!

        // Here the parser returns the document directly, so it is cast rather than taken from the
        // builder.
        document = (Document) parser.readDocument();
        parser.close();
        
        System.out.println("XMLParser/XMLBuilder read from 'Catalogue.xml', "
        		+ "preserving formatting;");
        
        root = document.getRootElement();
        System.out.println("Root XML element is: "
        	+ root.getIdentifier() + ".\n");

        System.out.println("Performing pre-order traversal of the non-compacted DOM:");
        for (Content node : document)
        {
            System.out.println("Node is: " + node.getIdentifier());
        }
        System.out.println();

        // Let's write back the document in pretty-printed format:
        writer = new XMLWriter(new File("Catalogue_Pretty.xml"));
        // No preserveLayout here, so the writer lays out the output itself, which the printed
        // message calls pretty-printing.
        writer.writeDocument(document);
        writer.close();

        System.out.println("XMLWriter wrote to 'Catalogue_Pretty.xml', "
        		+ "pretty-printing.\n");
    }
}
