package uk.ac.lanmevex.jast.test;

import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.xpath.XPath;

/**
 * Compiles a fixed list of patterns and prints each one's rules. Rejected patterns are reported on
 * standard error, and the run carries on.
 */
public class TestXPathCompiler
{
    public static void main(String[] args) throws Exception
    {
        System.out.println("Testing the XPath query pattern compiler.");
        System.out.println("========================================\n");
        
        // The following should be illegal patterns:
        compile(null);
        // The empty string is expected to be rejected like null. Both are reported through the
        // catch below, and null prints as "null".
        compile("");

        // Test legal context and axes patterns just on their own:
        compile(".");
        compile("..");
        compile("/.");
        compile("//.");

        // Test legal name tests on their own:
        compile("*");
        compile("Catalogue");
        compile("@xmlns:xsi");

        // Test legal name patterns on descendant children axis:
        compile("/Catalogue");
        compile("//Catalogue");
        compile("Catalogue/Film");
        compile("Catalogue//Film");

        // Test legal name patterns on descendant attribute axis:
        compile("Catalogue/Film/@*");
        compile("Catalogue/Film/@year");

        // Test legal prediction patterns:
        compile("Catalogue/Film[@year]");
        // Unquoted numbers and quoted strings are both exercised as comparison values.
        compile("Catalogue/Film[@year=1987]");
        compile("Catalogue/Film[@year=1987 and @rating='PG']");
        compile("Catalogue/Film[@year=1987 or @rating=18]");
        compile("Catalogue/Film/Director");
        compile("Catalogue/Film[Director]");
        compile("Catalogue/Film[Director='George Lucas']");
        compile("Catalogue/Film[2]");
        compile("Catalogue/Film[last()]");
        compile("Catalogue/Film[last()-1]");
        // A spaced comparison operator inside a predicate, applied under a wildcard step.
        compile("Catalogue/*[position() > 1]");
        compile("Catalogue/Film[position() > 1]");

        // Test legal node-type matching patterns:
        compile("/Catalogue/comment()");
        compile("/Catalogue/TVShow/Director/text()");
        compile("/Catalogue/TVShow/Director[text()='George Lucas']");
        compile("/Catalogue/TVShow/Director[.='George Lucas']");
        compile("Catalogue/Film//text()");

        // Test legal more complete and/or complex paths:
        compile("Catalogue//@year");
        // A union of two paths with "|" compiles as a single pattern.
        compile("Catalogue/Film | Catalogue/TVShow");
        compile("Catalogue/Film[Director/text()='George Lucas']");
        compile("Catalogue/Film[Director='George Lucas']/Title");
    }

    /**
     * Compile and display the compilation rules for the given XPath
     * query pattern.
     *
     * @param pattern the given XPath query pattern.
     */
    private static void compile(String pattern) throws SyntaxError
    {
        // Catching per pattern keeps one bad pattern from stopping the rest. Standard error and
        // standard output are separate streams, so their lines may interleave out of order.
        try {
            XPath xpath = new XPath(pattern);
            System.out.println("Created XPath for pattern: \""
            	+ pattern + "\"");

            // print, not println, so the rules follow on the same line.
            System.out.print("Compiled rules: ");
            System.out.println(xpath.getRules());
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
