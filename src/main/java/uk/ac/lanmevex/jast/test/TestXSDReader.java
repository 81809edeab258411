package uk.ac.lanmevex.jast.test;

import java.io.File;

import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.valid.ElementRule;
import uk.ac.lanmevex.jast.valid.Validation;
import uk.ac.lanmevex.jast.valid.XSDReader;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.XMLSchema;

/**
 * This utility program reads in an XML Schema, compiles its grammar
 * explicitly and displays the productions of the grammar. Then, it
 * reads in the associated XML document and validates it, in two
 * different ways.
 *
 * <p>The input XML Schema is Catalogue.xsd and the associated
 * XML document is Catalogue.xml.</p>
 *
 * <p>Note that if the input XML Schema or XML document are not
 * valid then errors may occur. The input XML document is read
 * twice: once validated explicitly, and once with auto-validation
 * performed by the reader.</p>
 */
public class TestXSDReader
{
    /**
     * Main method and test program entry-point.
     */
    public static void main(String[] args) throws Exception
    {
        System.out.println("Testing XSD Schema Parsing and Validation.");
        System.out.println("==========================================\n");

        // First, read in the reference schema with the reader directly:
        XSDReader schemaParser = new XSDReader(new File("Catalogue.xsd"));
        System.out.println("Opened XSD file 'Catalogue.xsd' directly for reading;");

        XMLSchema schemaDoc = schemaParser.readDocument(); // Read...
        System.out.println("Successfully read DOM-tree for 'Catalogue.xsd';");
        
        // The reader is closed right after readDocument; compiling and validating below work on
        // the returned schema alone.
        schemaParser.close(); // Close the schema reader!
        System.out.println("Closed XSD file reader for 'Catalogue.xsd'.\n");

        // Next, compile the XML Schema grammar explicitly:
        System.out.println("Compiling the XML Schema grammar explicitly.\n");
        // The grammar is compiled explicitly here, before getGrammar reads from it.
        schemaDoc.compileGrammar();

        System.out.println("Displaying the productions from the grammar:\n");
        // "Catalogue" must name the root element declared in the schema; each of its productions
        // is printed.
        ElementRule topRule = schemaDoc.getGrammar("Catalogue");
        for (ElementRule rule : topRule.getProductions())
        {
            System.out.println(rule);
        }
        
        // Now, read the example catalogue document explicitly:
        XMLReader xmlReader = new XMLReader(new File("Catalogue.xml"));
        System.out.println("\nOpened XML file 'Catalogue.xml' directly for reading;");
        
        Document document = xmlReader.readDocument(); // Read...
        System.out.println("Successfully read DOM-tree for 'Catalogue.xml'.\n");
        
        xmlReader.close(); // Close the XML reader!

        // Next, explicitly validate the document with the schema:
        System.out.println("Explicitly validating the Document with the Schema...");
        // Control reaches the next line only if validate returns normally, which is why the
        // message can claim validity.
        schemaDoc.validate(document); // Validate document explicitly here.
        System.out.println("If we get this far, the Document was indeed valid!");

        // Finally, read the example catalogue document again, this time
        // with the reader configured to automatically perform schema
        // validation of the document as it is parsed:
        xmlReader = new XMLReader(new File("Catalogue.xml"));
        System.out.println("\nOpened XML file 'Catalogue.xml' again with auto-validation.");
        // This must be set before readDocument so validation happens as the document is parsed.
        xmlReader.setValidation(Validation.SCHEMA); // <=== Schema-based validation!
        
        // With schema validation on, a successful read also means the document passed validation.
        document = xmlReader.readDocument(); // Read...
        System.out.println("Successfully read DOM-tree for 'Catalogue.xml' again;");

        System.out.println("If we get this far, the Document was indeed also valid!");
        
        xmlReader.close(); // Close the XML reader!        
    }
}
