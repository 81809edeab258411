/*
 * Validates documents against DTDs. The TestDTDScanner and TestDTDReader programs run in a child
 * JVM on copies of the catalogue files. In-process tests check that XMLReader with
 * Validation.DOCTYPE accepts or refuses small documents with exact path messages. read wraps an
 * internal subset and a body into a document whose doctype names root r, and valid and invalid
 * assert the outcome. Further tests cover DTDReader grammars with forward and recursive
 * references, an external subset extended by the internal one, and entity expansion.
 */
package uk.ac.lanmevex.jast.valid;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.lanmevex.jast.Lexicon;
import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.filter.RangeFilter;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;

class DTDTest
{
    /**
     * Each test gets a fresh directory, so run's Files.copy never meets an existing target;
     * without REPLACE_EXISTING such a target would make the copy throw.
     */
    @TempDir Path dir;

    // starts the program from dir holding copies of the Catalogue files, as the README starts it from data/
    private String run(String mainClass) throws Exception
    {
        // The copies let the program's relative file names resolve inside dir.
        for (String name : new String[] {"Catalogue.xml", "Catalogue.dtd"})
            Files.copy(Path.of("data", name), dir.resolve(name));
        // The child uses the same java binary and classpath as the test JVM, with dir as its
        // working directory; stderr is merged into stdout so any failure message shows all output.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), mainClass)
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe while the
        // test waits for it to exit.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A nonzero exit code fails the test, with the output as the message.
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    // reads a document of root r with the given internal subset, validating it against its doctype
    private static Document read(String subset, String body, Validation validation) throws Exception
    {
        // The XML declaration must come first, then a doctype for root r whose brackets hold the
        // subset, then the body.
        String text = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE r [" + subset + "]>\n" + body;
        // try-with-resources closes the reader even when readDocument throws the errors that
        // invalid expects.
        try (XMLReader reader = new XMLReader(new StringReader(text), "UTF-8"))
        {
            reader.setValidation(validation);
            return reader.readDocument();
        }
    }

    private static void valid(String subset, String body) throws Exception
        { read(subset, body, Validation.DOCTYPE); }

    // asserts the document is invalid, with a message starting with "in " and the path
    private static void invalid(String subset, String body, String message)
    {
        // Only a SemanticError passes; a SyntaxError or any other exception fails the assertion
        // instead.
        SemanticError error = assertThrows(SemanticError.class, () -> read(subset, body, Validation.DOCTYPE));
        assertEquals(message, error.getMessage());
    }

    @Test
    void scannerPrintsTheTokensOfEachDTD() throws Exception
    {
        String out = run("uk.ac.lanmevex.jast.test.TestDTDScanner");
        assertTrue(out.contains("Scanned token: ENUM_RANGE, enum range = U|PG|12|15|18"), out);
        assertTrue(out.contains("Scanned token: NAME_TOKEN, name = publisher"), out);
        // Exactly three END_OF_INPUT tokens are expected: split yields one more part than there
        // are markers, provided text follows the last one.
        assertEquals(3, out.split("END_OF_INPUT").length - 1, out);
    }

    @Test
    void catalogueDTDCompilesAndValidatesTheCatalogue() throws Exception
    {
        // The printed grammar must show the root production, the required enumerated rating and
        // the format attribute with its default.
        String out = run("uk.ac.lanmevex.jast.test.TestDTDReader");
        assertTrue(out.contains("Catalogue{"), out);
        assertTrue(out.contains("} ::= (Film | TVShow)+"), out);
        assertTrue(out.contains("rating (U|PG|12|15|18) #REQUIRED"), out);
        assertTrue(out.contains("format (cinema|video) \"cinema\""), out);
        assertTrue(out.contains("the Document was indeed also valid!"), out);
    }

    @Test
    void catalogueBreakingItsDTDNamesThePath() throws Exception
    {
        // The relative SYSTEM reference is made absolute because the copy in dir has no DTD beside
        // it. Every PG rating then becomes R, which lies outside the enumeration.
        String text = Files.readString(Path.of("data/Catalogue.xml")).replace("SYSTEM \"Catalogue.dtd\"",
                "SYSTEM \"" + new File("data/Catalogue.dtd").getAbsolutePath() + "\"");
        Files.writeString(dir.resolve("c.xml"), text.replace("rating=\"PG\"", "rating=\"R\""));
        try (XMLReader reader = new XMLReader(dir.resolve("c.xml").toFile()))
        {
            reader.setValidation(Validation.DOCTYPE);
            SemanticError error = assertThrows(SemanticError.class, reader::readDocument);
            // The message gives the element path and the attribute as @rating.
            assertEquals("in /Catalogue/Film/@rating, invalid attribute value 'R'.", error.getMessage());
        }
    }

    @Test
    void sequenceSelectionAndIterationAcceptAndRefuse() throws Exception
    {
        // r needs one a, then any mix of b and c, then an optional d.
        String dtd = "<!ELEMENT r (a, (b | c)*, d?)> <!ELEMENT a EMPTY> <!ELEMENT b EMPTY>"
                + " <!ELEMENT c EMPTY> <!ELEMENT d EMPTY>";
        valid(dtd, "<r><a/><b/><c/><b/><d/></r>");
        valid(dtd, "<r><a/></r>");
        // Extra spaces and a one-item group both parse.
        valid("<!ELEMENT r ( a, ( b ) )> <!ELEMENT a EMPTY> <!ELEMENT b EMPTY>", "<r><a/><b/></r>");
        // A wrong first child is reported at that child's path and names the expected element.
        invalid(dtd, "<r><b/></r>", "in /r/b, expected element 'a' instead.");
        // A child left over after the model ends is reported at the parent as superfluous.
        invalid(dtd, "<r><a/><d/><d/></r>", "in /r, superfluous child element 'd'.");
        // An unknown e where d? could stand names d as expected.
        invalid(dtd, "<r><a/><e/></r>", "in /r/e, expected element 'd' instead.");
        // Text in element-only content is reported at r.
        invalid(dtd, "<r>x<a/></r>", "in /r, unexpected textual content.");
        // (a, b)+ repeats whole pairs, so an a after a complete pair is still missing its b.
        invalid("<!ELEMENT r (a, b)+> <!ELEMENT a EMPTY> <!ELEMENT b EMPTY>", "<r><a/><b/><a/></r>",
                "in /r, missing element 'b'.");
    }

    @Test
    void errorInsideAChildIsNotHiddenByOtherAlternatives() throws Exception
    {
        String dtd = "<!ELEMENT r (a | b)+> <!ELEMENT a (#PCDATA)> <!ELEMENT b (#PCDATA)>";
        // The error inside a, a child element in #PCDATA content, must be reported rather than
        // replaced by a complaint from trying the b branch.
        invalid(dtd, "<r><b>x</b><a><b/></a></r>", "in /r/a, unexpected mixed content.");
    }

    @Test
    void textMixedEmptyAndAnyContent() throws Exception
    {
        // ANY takes text and any declared child, m mixes text with e in any order, and t may be
        // empty.
        String dtd = "<!ELEMENT r ANY> <!ELEMENT m (#PCDATA | e)*> <!ELEMENT t (#PCDATA)> <!ELEMENT e EMPTY>";
        valid(dtd, "<r>x<m>y<e/>z<e/></m><t>w</t><t/></r>");
        // Mixed content allows only its listed elements, so t inside m is reported as expecting e.
        invalid(dtd, "<r><m>y<t/></m></r>", "in /r/m/t, expected element 'e' instead.");
        invalid(dtd, "<r><t><e/></t></r>", "in /r/t, unexpected mixed content.");
        invalid(dtd, "<r><e>x</e></r>", "in /r/e, expected empty content.");
        // Even under ANY, a child element must be declared.
        invalid(dtd, "<r><u/></r>", "in /r/u, undeclared element 'u'.");
        // a rule never given a production refuses its element
        ElementRule bare = new ElementRule("r");
        // This rule has a restriction but no production, so validate refuses it as undeclared. The
        // message path is "r", without a leading slash.
        bare.restrict(new RangeFilter("x"));
        SemanticError error = assertThrows(SemanticError.class, () -> bare.validate(new Element("r")));
        assertEquals("in r, undeclared element 'r'.", error.getMessage());
    }

    @Test
    void forwardAndRecursiveReferencesShareOneRule() throws Exception
    {
        // a's attributes are declared before a itself; r refers to itself and to a before a is
        // declared.
        String dtd = "<!ATTLIST a n CDATA #IMPLIED> <!ELEMENT r (r*, a)> <!ELEMENT a (#PCDATA)>";
        DTDReader reader = new DTDReader(new StringReader(dtd), new Lexicon(), "UTF-8");
        ElementRule root = reader.readGrammar();
        assertEquals("r", root.getIdentifier());
        // Rules appear in ELEMENT order. a's earlier ATTLIST is merged into its rule, and #PCDATA
        // prints as $TextContent.
        assertEquals("[r{} ::= (r*, a), a{n CDATA #IMPLIED} ::= $TextContent]", root.getProductions().toString());
        // Each nested r must end with its own a.
        valid(dtd, "<r><r><a/></r><r><r><a/></r><a n=\"1\">x</a></r><a/></r>");
        invalid(dtd, "<r><r/><a/></r>", "in /r/r, missing element 'a'.");
        // Referring to an element that is never declared passes compilation and fails only at
        // validation.
        invalid("<!ELEMENT r (u)>", "<r><u/></r>", "in /r/u, undeclared element 'u'.");
        // A second ELEMENT declaration for a makes readGrammar throw.
        SemanticError error = assertThrows(SemanticError.class,
                () -> new DTDReader(new StringReader(dtd + "<!ELEMENT a EMPTY>"), new Lexicon(), "UTF-8")
                        .readGrammar());
        assertTrue(error.getMessage().endsWith("element 'a' declared twice."), error.getMessage());
    }

    @Test
    void attributeTypesAndDefaults() throws Exception
    {
        // k is declared twice. k="z" is refused below, so the first declaration, the enumeration,
        // is the one that holds.
        String dtd = "<!ELEMENT r EMPTY> <!ATTLIST r k (x | y) #REQUIRED i ID #IMPLIED t NMTOKENS #IMPLIED"
                + " f CDATA #FIXED \"1\" d NMTOKEN \"a\" k CDATA #IMPLIED>";
        // i must be a name, t holds name tokens separated by spaces, and the fixed f must equal
        // "1".
        valid(dtd, "<r k=\"y\" i=\"_a1\" t=\"a-1 b.2\" f=\"1\"/>");
        invalid(dtd, "<r/>", "in /r, missing attribute 'k'.");
        invalid(dtd, "<r k=\"z\"/>", "in /r/@k, invalid attribute value 'z'.");
        invalid(dtd, "<r k=\"x\" i=\"1a\"/>", "in /r/@i, invalid attribute value '1a'.");
        invalid(dtd, "<r k=\"x\" t=\"a,b\"/>", "in /r/@t, invalid attribute value 'a,b'.");
        invalid(dtd, "<r k=\"x\" f=\"2\"/>", "in /r/@f, invalid attribute value '2'.");
        // d's default "a" is an NMTOKEN, so a value containing a space is refused.
        invalid(dtd, "<r k=\"x\" d=\"a b\"/>", "in /r/@d, invalid attribute value 'a b'.");
        // An undeclared attribute is reported at the element's path.
        invalid(dtd, "<r k=\"x\" g=\"1\"/>", "in /r, unexpected attribute 'g'.");
    }

    @Test
    void internalSubsetBuildsOnTheExternalOne() throws Exception
    {
        // The external subset declares r and its attribute v; the internal one adds element a and
        // a second attribute w for r.
        Path external = dir.resolve("ext.dtd");
        Files.writeString(external, "<!ELEMENT r (a+)> <!ATTLIST r v CDATA #REQUIRED>");
        // The temporary path goes into the SYSTEM literal exactly as it stands.
        String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE r SYSTEM \"" + external + "\" [ "
                + "<!ELEMENT a EMPTY> <!ATTLIST r w CDATA #IMPLIED> ]>\n";
        Document document;
        try (XMLReader reader = new XMLReader(new StringReader(head + "<r v=\"1\" w=\"2\"><a/><a/></r>"), "UTF-8"))
        {
            // EXPAND reads both subsets, so the doctype carries the merged grammar; validation is
            // run separately below.
            reader.setValidation(Validation.EXPAND);
            document = reader.readDocument();
        }
        List<ElementRule> productions = document.getDoctype().getGrammar().getProductions();
        // r's merged rule lists v before w, and a's EMPTY prints as $Empty.
        assertEquals("[r{v CDATA #REQUIRED, w CDATA #IMPLIED} ::= (a+), a{} ::= $Empty]", productions.toString());
        document.getDoctype().validate(document);
        // Changing the tree after reading lets validate run again with the same grammar, which now
        // refuses the text inside a.
        document.getRootElement().getChild(0).addContent("x");
        SemanticError error = assertThrows(SemanticError.class, () -> document.getDoctype().validate(document));
        assertEquals("in /r/a, expected empty content.", error.getMessage());
    }

    @Test
    void declaredEntitiesExpandOnlyWhenTheDoctypeIsRead() throws Exception
    {
        // c expands to a character reference; a comment sits between declarations, and the
        // external entity e is declared but never used.
        String dtd = "<!ELEMENT r (#PCDATA)> <!ATTLIST r v CDATA #IMPLIED> <!ENTITY c \"&#169;\">"
                + " <!-- a comment --> <!ENTITY e SYSTEM \"e.xml\">";
        Document document = read(dtd, "<r v=\"&c;1\">&c;2</r>", Validation.EXPAND);
        // c expands in both attribute values and content, and its character reference resolves to
        // U+00A9.
        assertEquals("\u00a91", document.getRootElement().getValue("v"));
        assertEquals("\u00a92", document.getRootElement().getText());
        // Under IGNORE, c is never declared, so &c; is a SyntaxError.
        assertThrows(SyntaxError.class, () -> read(dtd, "<r>&c;</r>", Validation.IGNORE));
        // "<!---->" and "<!---a-->" are legal comments, but "<!----->" ends with "--->", which XML
        // forbids, so it is a SyntaxError.
        valid("<!----> <!---a--> <!ELEMENT r EMPTY>", "<r/>");
        assertThrows(SyntaxError.class, () -> valid("<!-----> <!ELEMENT r EMPTY>", "<r/>"));
    }
}
