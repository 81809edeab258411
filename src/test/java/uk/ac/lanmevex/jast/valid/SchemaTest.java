/*
 * Compiles small XML Schemas and validates documents against them, checking the exact path message
 * of each refusal. FACETS and MODEL are schema bodies: schema wraps declarations in xs:schema,
 * writes test.xsd and reads it with XSDReader. read parses a body without calling setValidation,
 * and valid or invalid then apply XMLSchema.validate. Further tests run TestXSDReader in a child
 * JVM, validate through xsi:schemaLocation in XMLReader, stop an unbounded optional group from
 * looping forever, and expect broken schemas to fail when compiled.
 */
package uk.ac.lanmevex.jast.valid;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.XMLSchema;

class SchemaTest
{
    /**
     * Every schema and document begins with this declaration; its UTF-8 matches the charset used
     * to write and read them.
     */
    private static final String HEADER = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    // one global element per facet, each holding text of an anonymous simple type
    private static final String FACETS =
        facet("enum", "xs:string", "<xs:enumeration value='a b'/><xs:enumeration value='c'/>")
        + facet("pattern", "xs:string", "<xs:pattern value='[A-Z]{2}[0-9]'/><xs:pattern value='x+|yz'/>")
        + facet("length", "xs:string", "<xs:length value='3'/>")
        + facet("span", "xs:token", "<xs:minLength value='2'/><xs:maxLength value='4'/>")
        + facet("incl", "xs:int", "<xs:minInclusive value='-5'/><xs:maxInclusive value='10'/>")
        + facet("excl", "xs:decimal", "<xs:minExclusive value='0'/><xs:maxExclusive value='1.5'/>")
        + "<xs:simpleType name='Small'><xs:restriction base='xs:byte'><xs:maxInclusive value='9'/></xs:restriction></xs:simpleType>"
        + facet("derived", "Small", "<xs:minInclusive value='3'/>");

    // a schema of root r: a choice, a sequence with bounds, a required attribute, mixed, empty and simple content
    private static final String MODEL =
        "<xs:element name='r'><xs:complexType><xs:sequence>"
        + "<xs:choice><xs:element ref='a'/><xs:element name='b' type='xs:date'/></xs:choice>"
        + "<xs:element ref='c' minOccurs='2' maxOccurs='3'/>"
        + "<xs:element name='m' minOccurs='0'><xs:complexType mixed='true'><xs:sequence>"
        + "<xs:element ref='a' minOccurs='0' maxOccurs='unbounded'/></xs:sequence></xs:complexType></xs:element>"
        + "</xs:sequence><xs:attribute name='id' type='xs:ID' use='required'/>"
        + "<xs:attribute name='n' type='xs:positiveInteger'/></xs:complexType></xs:element>"
        + "<xs:element name='a'><xs:complexType/></xs:element>"
        + "<xs:element name='c'><xs:complexType><xs:simpleContent><xs:extension base='xs:int'>"
        + "<xs:attribute name='u' type='xs:boolean'/></xs:extension></xs:simpleContent></xs:complexType></xs:element>";

    /**
     * Each test gets a fresh temporary directory, so write overwrites nothing from an earlier
     * test.
     */
    @TempDir Path dir;

    /**
     * Declares an element with an anonymous simple type that restricts base by the given facets;
     * base may be an xs: built-in or a named type such as Small.
     */
    private static String facet(String name, String base, String facets)
    {
        return "<xs:element name='" + name + "'><xs:simpleType><xs:restriction base='" + base + "'>" + facets
                + "</xs:restriction></xs:simpleType></xs:element>";
    }

    private Path write(String name, String text) throws Exception
    {
        return Files.writeString(dir.resolve(name), text, StandardCharsets.UTF_8);
    }

    private XMLSchema schema(String declarations) throws Exception
    {
        // The xs prefix is bound to the XML Schema namespace, so the xs: names in declarations
        // resolve.
        Path file = write("test.xsd", HEADER + "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + declarations + "</xs:schema>");
        // The reader is closed once readDocument has returned the XMLSchema.
        try (XSDReader reader = new XSDReader(file.toFile()))
            { return reader.readDocument(); }
    }

    private static Document read(String body) throws Exception
    {
        // No validation mode is set here; checking happens afterwards through schema.validate on
        // the finished tree.
        try (XMLReader reader = new XMLReader(new StringReader(HEADER + body), "UTF-8"))
            { return reader.readDocument(); }
    }

    private static void valid(XMLSchema schema, String... bodies) throws Exception
    {
        // Each body is also the failure message, so the document that threw is named.
        for (String body : bodies)
            assertDoesNotThrow(() -> schema.validate(read(body)), body);
    }

    // asserts the document is invalid, with the message GrammarRule.validate words
    private static void invalid(XMLSchema schema, String body, String message) throws Exception
    {
        // The body is read outside assertThrows, so a parse error fails the test rather than
        // counting as the expected refusal.
        Document document = read(body);
        SemanticError error = assertThrows(SemanticError.class, () -> schema.validate(document), body);
        assertEquals(message, error.getMessage(), body);
    }

    @Test
    void catalogueSchemaCompilesAndValidatesTheCatalogue() throws Exception
    {
        // TestXSDReader opens the catalogue, its DTD and its schema by relative name, so all three
        // are copied into its working directory.
        for (String name : new String[] {"Catalogue.xml", "Catalogue.dtd", "Catalogue.xsd"})
            Files.copy(Path.of("data", name), dir.resolve(name));
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "uk.ac.lanmevex.jast.test.TestXSDReader")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // All output is read before waitFor so the child cannot block on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        // The schema's root allows zero or more Film or TVShow children, unlike the DTD's one or
        // more.
        assertTrue(out.contains("Catalogue{} ::= (Film | TVShow)*\n"), out);
        assertTrue(out.contains("} ::= (Title, Director+)\n"), out);
        assertTrue(out.contains("rating Rating #REQUIRED"), out);
        assertTrue(out.contains("the Document was indeed also valid!"), out);
    }

    @Test
    void readerValidatesByTheSchemaLocationAndReportsThePath() throws Exception
    {
        Path xsd = write("catalogue.xsd", Files.readString(Path.of("data", "Catalogue.xsd")));
        // schemaLocation pairs namespace urn:c with the absolute schema path, separated by a
        // newline and spaces.
        String root = "<Catalogue xmlns='urn:c' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' "
                + "xsi:schemaLocation='urn:c\n    " + xsd.toAbsolutePath() + "'>";
        String film = "<Film date='1977' rating='PG'><Title>Star Wars</Title><Director>George Lucas</Director></Film>";
        // replace changes only the element names, giving one Film and one TVShow; bad.xml changes
        // the second Film's rating to R.
        File good = write("good.xml", HEADER + root + film + film.replace("Film", "TVShow") + "</Catalogue>").toFile();
        File bad = write("bad.xml", HEADER + root + film + film.replace("PG", "R") + "</Catalogue>").toFile();
        try (XMLReader reader = new XMLReader(good))
        {
            // SCHEMA makes readDocument validate against the schema named by xsi:schemaLocation.
            reader.setValidation(Validation.SCHEMA);
            assertEquals("Catalogue", reader.readDocument().getRootElement().getIdentifier());
        }
        try (XMLReader reader = new XMLReader(bad))
        {
            reader.setValidation(Validation.SCHEMA);
            SemanticError error = assertThrows(SemanticError.class, reader::readDocument);
            // The path carries no position, so the failing second Film reports the same path as
            // the first.
            assertEquals("in /Catalogue/Film/@rating, invalid attribute value 'R'.", error.getMessage());
        }
    }

    @Test
    void facetsRestrictTextOfTheirBaseType() throws Exception
    {
        XMLSchema schema = schema(FACETS);
        // Each range value tested here lies on a bound, and a restriction of Small must still
        // satisfy its own new minimum.
        valid(schema, "<enum>a b</enum>", "<enum>c</enum>", "<pattern>AB1</pattern>", "<pattern>xxx</pattern>",
                "<pattern>yz</pattern>", "<length>abc</length>", "<span>ab</span>", "<span>ab c</span>",
                "<incl>-5</incl>", "<incl>10</incl>", "<excl>0.5</excl>", "<excl>1.49</excl>", "<derived>3</derived>", "<derived>9</derived>");
        // Refused: case or partial enumeration matches, a pattern that matches only part of the
        // value, wrong lengths, a token starting with a space, a fraction for int, values on
        // exclusive bounds, non-numbers, and 10, which breaks Small's own maximum of 9.
        String[] refused = {"<enum>a</enum>", "<enum>C</enum>", "<pattern>AB12</pattern>", "<pattern>ab1</pattern>",
                "<pattern>xyz</pattern>", "<pattern>yzz</pattern>", "<length>abcd</length>", "<span>a</span>",
                "<span>abcde</span>", "<span> ab</span>",
                "<incl>-6</incl>", "<incl>11</incl>", "<incl>1.5</incl>", "<excl>0</excl>", "<excl>1.5</excl>",
                "<excl>x</excl>", "<derived>2</derived>", "<derived>10</derived>"};
        for (String body : refused)
        {
            // The element name is the text between "<" and the first ">", which works because
            // these bodies have no attributes.
            String name = body.substring(1, body.indexOf('>'));
            invalid(schema, body, "in /" + name + ", invalid textual content.");
        }
    }

    @Test
    void contentModelsAcceptTheirOccurrencesAndAttributes() throws Exception
    {
        XMLSchema schema = schema(MODEL);
        // The minimal valid r is one a and two c's with id; the second body uses b, three c's and
        // a mixed m.
        valid(schema, "<r id='x'><a/><c>1</c><c>2</c></r>",
                "<r id='x' n='3'><b>2016-02-29</b><c u='true'>1</c><c>2</c><c>3</c><m>t<a/>u<a/></m></r>",
                // namespace declarations and xsi: attributes are no schema attributes
                "<r xmlns='urn:x' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='t' id='x'>"
                + "<a xmlns:p='urn:p'/><c>1</c><c>2</c><m>x</m></r>");
        // Only global elements have a grammar, so the local b inside the choice gives null.
        assertEquals("r{", schema.getGrammar("r").toString().substring(0, 2));
        assertNull(schema.getGrammar("b"));
    }

    @Test
    void contentModelsRefuseWithThePath() throws Exception
    {
        XMLSchema schema = schema(MODEL);
        invalid(schema, "<r><a/><c>1</c><c>2</c></r>", "in /r, missing attribute 'id'.");
        invalid(schema, "<r id='x' n='0'><a/><c>1</c><c>2</c></r>", "in /r/@n, invalid attribute value '0'.");
        invalid(schema, "<r id='x' z='1'><a/><c>1</c><c>2</c></r>", "in /r, unexpected attribute 'z'.");
        // With neither a nor b first, the reported expectation is b.
        invalid(schema, "<r id='x'><c>1</c><c>2</c></r>", "in /r/c, expected element 'b' instead.");
        // Giving both a and b fails at b, where a c is now required.
        invalid(schema, "<r id='x'><a/><b>2015-02-29</b><c>1</c><c>2</c></r>", "in /r/b, expected element 'c' instead.");
        // b is picked, but 2015-02-29 is not a date, so its text is refused at /r/b.
        invalid(schema, "<r id='x'><b>2015-02-29</b><c>1</c><c>2</c></r>", "in /r/b, invalid textual content.");
        invalid(schema, "<r id='x'><a/><c>1</c></r>", "in /r, missing element 'c'.");
        // A fourth c exceeds maxOccurs 3, so m is named as the next expected element.
        invalid(schema, "<r id='x'><a/><c>1</c><c>2</c><c>3</c><c>4</c></r>",
                "in /r/c, expected element 'm' instead.");
        invalid(schema, "<r id='x'><a>t</a><c>1</c><c>2</c></r>", "in /r/a, expected empty content.");
        invalid(schema, "<r id='x'>t<a/><c>1</c><c>2</c></r>", "in /r, unexpected textual content.");
        invalid(schema, "<r id='x'><a/><c u='yes'>1</c><c>2</c></r>", "in /r/c/@u, invalid attribute value 'yes'.");
        // m's sequence allows only a.
        invalid(schema, "<r id='x'><a/><c>1</c><c>2</c><m><c>3</c></m></r>", "in /r/m/c, expected element 'a' instead.");
        // A root with no global declaration is refused at its own path.
        invalid(schema, "<q/>", "in /q, element 'q' is not declared by the schema.");
    }

    @Test
    void unboundedGroupOfOptionalParticlesStopsWhenItMatchesNothing() throws Exception
    {
        // Each pass of the repeated sequence may match nothing, so validation must stop once a
        // pass consumes no element, or it would repeat without end.
        XMLSchema schema = schema("<xs:element name='r'><xs:complexType><xs:sequence minOccurs='2' maxOccurs='unbounded'>"
                + "<xs:element name='a' minOccurs='0'/><xs:element name='b' minOccurs='0'/></xs:sequence>"
                + "</xs:complexType></xs:element>");
        // The preemptive timeout runs the checks in another thread and aborts them after ten
        // seconds.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            valid(schema, "<r/>", "<r><b/><a/><a/></r>");
            // The undeclared c ends the group, and b is reported as expected there.
            invalid(schema, "<r><a/><c/></r>", "in /r/c, expected element 'b' instead.");
        });
    }

    @Test
    void schemaErrorsAreSemanticErrors() throws Exception
    {
        // A misspelled built-in type, an undeclared named type, a ref to an undeclared element and
        // an empty xs:all group must each end in a SemanticError.
        assertThrows(SemanticError.class, () -> schema("<xs:element name='e' type='xs:strin'/>").compileGrammar());
        assertThrows(SemanticError.class, () -> schema("<xs:element name='e' type='T'/>").compileGrammar());
        assertThrows(SemanticError.class, () -> schema("<xs:element ref='f'/>").compileGrammar());
        assertThrows(SemanticError.class,
                () -> schema("<xs:element name='e'><xs:complexType><xs:all/></xs:complexType></xs:element>")
                .compileGrammar());
    }
}
