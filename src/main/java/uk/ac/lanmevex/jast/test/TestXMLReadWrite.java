package uk.ac.lanmevex.jast.test;

import java.io.File;

import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.XMLWriter;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;

/**
 * This utility program reads in a document as both a non-compacted
 * document and a compacted document, and writes the result from each
 * to a different file.
 *
 * <p>The input document is Catalogue.xml and the non-compacted and
 * pretty-printed output documents are Catalogue_Native.xml and
 * Catalogue_Pretty.xml respectively.</p>
 *
 * @see #main(String[])
 */
public class TestXMLReadWrite
{
    /**
     * Main method and test program entry-point.
     */
    public static void main(String[] args) throws Exception
    {
        System.out.println("Testing XML DOM reading and writing.");
        System.out.println("===================================\n");
        
        // First, read in the reference document and discard the formatting:
        XMLReader reader = new XMLReader(new File("Catalogue.xml"));
        // This reader has no preserveLayout call, so layout is discarded on this pass.
        Document document = reader.readDocument(); // Read OK document!
        reader.close();
        
        System.out.println("XMLReader read from 'Catalogue.xml', "
        	+ "discarding formatting;");

        Element root = document.getRootElement();
        System.out.println("Root XML element is: "
        	+ root.getIdentifier() + ".\n");
        
        System.out.println("Performing pre-order traversal of the compacted DOM:");
        for (Content node : document) // All nodes, in pre-order...
        {
            System.out.println("Node is: " + node.getIdentifier());
        }
        System.out.println();
        
        // Now, let's write back the document in pretty-printed format:
        XMLWriter writer = new XMLWriter(new File("Catalogue_Pretty.xml"));
        // Without preserveLayout the writer formats the output itself, giving the pretty-printed
        // file.
        writer.writeDocument(document);
        writer.close();

        System.out.println("XMLWriter wrote to 'Catalogue_Pretty.xml', "
        	+ "pretty-printing.\n");
        
        // Next, read in the reference document and keep the layout:
        reader = new XMLReader(new File("Catalogue.xml"));
        // This must be set before readDocument for the layout to be kept.
        reader.preserveLayout(true); // Preserve layout of document!
        document = reader.readDocument(); // Read OK document!
        reader.close();
        
        System.out.println("XMLReader read from 'Catalogue.xml', "
        	+ "preserving formatting;");
        
        root = document.getRootElement();
        System.out.println("Root XML element is: "
        	+ root.getIdentifier() + ".\n");
        
        System.out.println("Performing pre-order traversal of the non-compacted DOM:");
        for (Content node : document) // All nodes, in pre-order...
        {
            System.out.println("Node is: " + node.getIdentifier());
        }
        System.out.println();
        
        // Let's write back the document in native non-compacted format:
        writer = new XMLWriter(new File("Catalogue_Native.xml"));
        // Layout was kept on read and is kept on write, so the output mirrors the input layout.
        writer.preserveLayout(true); // Preserve layout of document!
        writer.writeDocument(document);
        writer.close();
        
        System.out.println("XMLWriter wrote to 'Catalogue_Native.xml', "
        	+ "preserving formatting.\n");
    }
}
