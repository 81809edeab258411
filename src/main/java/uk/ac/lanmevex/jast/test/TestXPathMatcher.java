package uk.ac.lanmevex.jast.test;

import java.io.File;
import java.util.List;

import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xpath.XPath;

/**
 * This class provides a simple test fixture for the XPath query-pattern
 * matcher, using Catalogue.xml. First, some illegal patterns are tested
 * and any compile errors printed to standard error. Then, various
 * specific legal patterns are tested and the results printed to
 * standard output.
 * 
 * @see uk.ac.lanmevex.jast.xpath.XPath
 */
public class TestXPathMatcher
{
    /**
     * Static so match() can reach it. It must be assigned in main before the first match call.
     */
    private static Document document;

    /**
     * Main method and test program entry point.
     */
    public static void main(String[] args) throws Exception
    {
        System.out.println("Testing the XPath query pattern matcher.");
        System.out.println("=======================================\n");
        
        // Read the example catalogue document:
        XMLReader reader = new XMLReader(new File("Catalogue.xml"));
        // Read without preserveLayout, so text() patterns match against the tree as read this way.
        document = reader.readDocument();
        reader.close();

        // The following should be illegal patterns:
        match(null);
        // Null and empty are expected to fail in the XPath constructor, before any matching.
        match("");

        // Test legal context and axes patterns just on their own:
        match(".");
        match("Catalogue/..");
        match("/.");
        match("//.");
        match("//*");
        match("//@*");
        match("//*[@date]");
        match("//@date");
        match("//text()");
        match("//text()/..");

        // Test legal name tests on their own:
        match("Catalogue");
        match("/Catalogue");
        match("Catalogue/@*");
        match("Catalogue/*");
        match("//TVShow");

        // Test legal name patterns on descendant children axis:
        match("Catalogue/Film");
        match("Catalogue//Director");

        // Test legal name patterns on descendant attribute axis:
        match("Catalogue/Film/@*");
        match("Catalogue/Film/@date");

        // Test legal prediction patterns:
        match("Catalogue/Film[@date]");
        match("Catalogue/Film[@date=1977]");
        match("Catalogue/Film[@date=1977 and @rating='PG']");
        // A quoted '18' compared with the number 1977 case above, to check string against numeric
        // comparison.
        match("Catalogue/Film[@date=1977 and @rating='18']");
        // With "or", an element matches if either test holds.
        match("Catalogue/TVShow[@date=1966 or @rating=18]");
        match("Catalogue/TVShow[@date=1966 or @rating=U]");
        match("Catalogue/*[@date=1966 or @rating=12]");
        match("Catalogue/Film/Director");
        match("Catalogue/Film[Director]");
        match("Catalogue/Film[Director='George Lucas']");
        match("Catalogue/Film[2]");
        match("Catalogue/Film[last()]");
        // last()-1 selects the second-to-last Film. With 3 Films it selects the 2nd.
        match("Catalogue/Film[last()-1]");
        // The position is counted over all element children selected by *, not per name.
        match("Catalogue/*[position() < 4]");
        match("Catalogue/Film[position() >= 1]");
        match("Catalogue/TVShow[position() >= 1]");

        // Test legal node-type matching patterns:
        match("/comment()");
        match("/Catalogue/TVShow/Director/text()");
        match("/Catalogue/TVShow/Director[text()='Gerry Anderson']");
        match("/Catalogue/TVShow/Director[.='Gerry Anderson']");

        // Test legal more complete and/or complex paths:
        match("//TVShow[Director='Gerry Anderson'] | //Film[@date=1977]");
        match("Catalogue/Film[Director/text()='George Lucas']");
        match("Catalogue/Film[Director='George Lucas']/Title");
        match("Catalogue/*[Director/text()='Gerry Anderson']/Director/text()");
    }

    /**
     * Match and display the results of matching the given XPath query
     * pattern.
     */
    private static void match(String pattern)
    {
        try {
            // The header is printed only after matching succeeds, so a rejected pattern prints
            // only the error lines.
            XPath xpath = new XPath(pattern);
            List<Content> results = xpath.match(document);
            System.out.println("Created XPath for pattern: \""
            	+ pattern + "\"");
            
            System.out.print("Matched contents: ");
            System.out.println(results);
            System.out.println();
        } catch (SyntaxError err) {
            System.err.println("Illegal XPath pattern: \""
            	+ pattern + "\"");
            
            System.err.println("Error message: "
            	+ err.getMessage());
            
            System.err.println();
        } 
    }
}
