/*
 * Checks the XPath compiler and matcher against the small namespaced document in DOC, and runs the
 * demo programs in a child JVM. match compiles a pattern, evaluates it from the document node and
 * renders each hit as a short token, so a whole result fits in one expected string. run keeps
 * stdout and stderr apart, because the compiler demo reports illegal patterns on stderr. The
 * in-memory tests cover axes, node tests, predicates, positions, unions, XPathFilter and syntax
 * error messages.
 */
package uk.ac.lanmevex.jast.xpath;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.StringJoiner;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.IndexFilter;
import uk.ac.lanmevex.jast.filter.NameFilter;
import uk.ac.lanmevex.jast.filter.NodeFilter;
import uk.ac.lanmevex.jast.filter.PositionFilter;
import uk.ac.lanmevex.jast.filter.XPathFilter;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;

public class XPathTest
{
    @TempDir Path dir;

    /**
     * The root r declares a default and a prefixed namespace and has four element children: a with
     * n=1, c with n=2, a with n=3, and a bare a whose b sits one level deeper, inside d. The b
     * texts 10 and 2.5 are numbers and x and foo are not, which drives the comparison tests.
     */
    private static final String DOC = "<?xml version=\"1.0\"?>\n"
        + "<r xmlns=\"urn:u\" xmlns:p=\"urn:v\" p:k=\"1\">\n"
        + "  <a n=\"1\" w=\"x\"><b>10</b><b>2.5</b><!--c1--></a>\n"
        + "  <c n=\"2\">text<b>foo</b><![CDATA[data]]></c>\n"
        + "  <a n=\"3\"><b>x</b></a>\n"
        + "  <a><d><b>deep</b></d></a>\n"
        + "</r>\n";

    /**
     * Layout true keeps the indentation text between r's children. Most tests read without it.
     */
    private static Document read(boolean layout) throws Exception
    {
        try (XMLReader reader = new XMLReader(new StringReader(DOC), "UTF-8"))
        {
            reader.preserveLayout(layout);
            return reader.readDocument();
        }
    }

    /** Matches from the document and shows each node: elements by name, n and text. */
    private static String match(Document document, String pattern)
    {
        StringJoiner out = new StringJoiner(" ");
        for (Content node : new XPath(pattern).match(document))
            switch (node.getType())
            {
                // "/" is the document, "@name=value" an attribute and "#text" a comment. Any other
                // non-element node shows its text in quotes.
                case Content.DOCUMENT: out.add("/"); break;
                case Content.ATTRIBUTE: out.add("@" + node.getIdentifier() + "=" + node.getText()); break;
                case Content.COMMENT: out.add("#" + node.getText()); break;
                case Content.ELEMENT:
                    // For example "c2=textdata" is identifier c, n of 2, and text "text" joined
                    // with the CDATA "data". An element with neither n nor text shows only its
                    // name.
                    String n = ((Element)node).getValue("n"), text = node.getText();
                    out.add(node.getIdentifier() + (n == null ? "" : n) + (text.isEmpty() ? "" : "=" + text));
                    break;
                default: out.add("'" + node.getText() + "'");
            }
        return out.toString();
    }

    /** Runs a program as the README starts it, from the given directory; returns {stdout, stderr}. */
    private String[] run(Path from, String mainClass, String input) throws Exception
    {
        // stderr goes to a file in the temp directory rather than a pipe, so it cannot block the
        // child and is read only after exit. The working directory can be elsewhere, such as
        // data/.
        Path err = dir.resolve("stderr.txt");
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Path.of("target", "classes").toAbsolutePath().toString(), mainClass)
                .directory(from.toFile()).redirectError(err.toFile()).start();
        try (OutputStream stdin = process.getOutputStream())
            { stdin.write(input.getBytes(UTF_8)); }
        String out = new String(process.getInputStream().readAllBytes(), UTF_8);
        assertEquals(0, process.waitFor(), out);
        return new String[] { out, Files.readString(err) };
    }

    @Test
    public void compilerPrintsRulesAndReportsIllegalPatterns() throws Exception
    {
        // Splitting on the banner gives one more piece than there are banners, so 34 patterns
        // compiled. Illegal patterns are reported on stderr, with null printed as "null".
        String[] out = run(Path.of("data"), "uk.ac.lanmevex.jast.test.TestXPathCompiler", "");
        assertEquals(34, out[0].split("Created XPath for pattern").length - 1, out[1]);
        assertTrue(out[1].contains("Illegal XPath pattern: \"null\""), out[1]);
        assertTrue(out[1].contains("Illegal XPath pattern: \"\"\n"), out[1]);
        // Compiled rules print as a list of alternatives, each a list of steps. A last() predicate
        // becomes an IndexFilter wrapping the name test, and a union yields one list per branch.
        assertTrue(out[0].contains("\"Catalogue/Film[last()-1]\"\nCompiled rules: [[child::NameFilter, child::IndexFilter<NameFilter>]]"), out[0]);
        assertTrue(out[0].contains("Compiled rules: [[child::NameFilter, child::NameFilter], [child::NameFilter, child::NameFilter]]"), out[0]);
    }

    @Test
    public void matcherSelectsAsXPath() throws Exception
    {
        String out = run(Path.of("data"), "uk.ac.lanmevex.jast.test.TestXPathMatcher", "")[0];
        // Each pair is a pattern and the identifiers the matcher demo prints for it on the
        // catalogue data. A union is listed in document order.
        String[][] expected = {
            { "Catalogue/..", "[Document]" },
            { "Catalogue/@*", "[xsi:noNamespaceSchemaLocation]" },
            { "//*[@date]", "[Film, Film, TVShow, Film, TVShow]" },
            { "Catalogue/*[@date=1966 or @rating=12]", "[TVShow, TVShow]" },
            { "Catalogue/Film[@date=1977 and @rating='18']", "[]" },
            { "Catalogue/*[position() < 4]", "[Film, Film, TVShow]" },
            { "//TVShow[Director='Gerry Anderson'] | //Film[@date=1977]", "[Film, TVShow]" },
            { "/Catalogue/TVShow/Director/text()", "[Text, Text]" } };
        for (String[] pair : expected)
            assertTrue(out.contains("\"" + pair[0] + "\"\nMatched contents: " + pair[1] + "\n"), pair[0] + "\n" + out);
    }

    @Test
    public void xmlReadPrintsLevelsOfSharedSurname() throws Exception
    {
        Files.createDirectory(dir.resolve("xml"));
        Files.writeString(dir.resolve("xml/pair.xml"), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Pair>"
            + "<Student><Surname>Lee</Surname><Level>One</Level></Student>"
            + "<Student><Surname>Kim</Surname><Level>Two</Level></Student>"
            + "<Student><Surname>Lee</Surname><Level>Three</Level></Student></Pair>\n");
        String out = run(dir, "user.XMLRead", "Lee\n")[0];
        assertTrue(out.contains("number of :2\nLee's Level is : One\nLee's Level is : Three\n"), out);
        assertTrue(run(dir, "user.XMLRead", "lee\n")[0].contains("No extra data find"));
    }

    @Test
    public void axesAndNodeTests() throws Exception
    {
        Document doc = read(false);
        // The context is the document node, so ".", "/" and r/.. all yield it.
        assertEquals("/", match(doc, "."));
        assertEquals("/", match(doc, "r/.."));
        assertEquals("/", match(doc, "/"));
        // Without layout, r's children are exactly the four elements.
        assertEquals("a1 c2=textdata a3 a", match(doc, "r/*"));
        // descendant-or-self walks in document order, not level by level
        assertEquals("b=10 b=2.5 b=foo b=x b=deep", match(doc, "//b"));
        // Only the b inside d of the bare a lies below a d.
        assertEquals("b=deep", match(doc, "r/a//d//b"));
        // The parent step yields the a that holds d, once.
        assertEquals("a", match(doc, "//d/.."));
        // namespace declarations are no attributes; prefixed names match as written
        assertEquals("@p:k=1", match(doc, "r/@*"));
        assertEquals("@p:k=1", match(doc, "//@p:k"));
        assertEquals("", match(doc, "r/@xmlns:p"));
        // @* on several a elements collects attributes in element order, then attribute order. The
        // bare a adds none.
        assertEquals("@n=1 @w=x @n=3", match(doc, "r/a/@*"));
        // text() takes c's own text and CDATA nodes but not b's text, which is one level deeper.
        assertEquals("'text' 'data'", match(doc, "r/c/text()"));
        assertEquals("#c1", match(doc, "//comment()"));
        // Attributes have no children, so a child step after @n matches nothing.
        assertEquals("", match(doc, "r/a/@n/b"));
    }

    @Test
    public void predicatesTestPresenceAndCompareValues() throws Exception
    {
        Document doc = read(false);
        // A bare name in a predicate tests presence: only the first a has w. Every element except
        // the bare a has a direct b child.
        assertEquals("a1", match(doc, "r/a[@w]"));
        assertEquals("a1 c2=textdata a3", match(doc, "r/*[b]"));
        // A path inside a predicate starts from the candidate, so d/b reaches the nested b.
        assertEquals("a", match(doc, "r/a[d/b='deep']"));
        assertEquals("c2=textdata", match(doc, "r/*[b/text() = 'foo']"));
        // "." compares the candidate's own text.
        assertEquals("b=foo", match(doc, "//b[.='foo']"));
        // a number compares numerically, a quoted string as text
        assertEquals("a1", match(doc, "r/a[@n=01]"));
        assertEquals("", match(doc, "r/a[@n='01']"));
        // The comparison holds if any b matches, so a1, with b values 10 and 2.5, passes.
        assertEquals("a1", match(doc, "r/*[b=2.5]"));
        // a text that is no number (NaN) fails every ordering and passes only !=
        assertEquals("a1", match(doc, "r/*[b > 5]"));
        // != also holds if any b differs: a1's 2.5 differs from 10, and c and a3 hold NaN text.
        // The bare a has no b to compare.
        assertEquals("a1 c2=textdata a3", match(doc, "r/*[b != 10]"));
        // c fails != 2 and the bare a has no n, leaving a1 and a3.
        assertEquals("a1 a3", match(doc, "r/*[@n >= '1' and @n != 2]"));
        // @w=x compares with the bare word x and matches a1. @n < 2.5 holds for n of 1 and 2, so c
        // joins.
        assertEquals("a1 c2=textdata", match(doc, "r/*[@w=x or @n < 2.5]"));
        // a1 passes through n='1' and a3 through its b with text x.
        assertEquals("a1 a3", match(doc, "r/a[@n='1' or b=x]"));
    }

    @Test
    public void positionsCountAmongTheStepsNodesPerParent() throws Exception
    {
        Document doc = read(false);
        assertEquals("a3", match(doc, "r/a[2]"));
        assertEquals("c2=textdata", match(doc, "r/*[2]"));
        // last() is three a children, so last()-1 is 2 and picks a3. last()-3 is 0 and, like [0],
        // matches nothing.
        assertEquals("a", match(doc, "r/a[last()]"));
        assertEquals("a3", match(doc, "r/a[last()-1]"));
        assertEquals("", match(doc, "r/a[last()-3]"));
        assertEquals("", match(doc, "r/a[0]"));
        assertEquals("a3 a", match(doc, "r/*[position() >= 3]"));
        // Positions count per parent: [1] takes the first b in each of the four parents a1, c, a3
        // and d, so a1's 2.5 is left out.
        assertEquals("b=10 b=foo b=x b=deep", match(doc, "//b[1]"));
        // each predicate counts among the nodes the earlier ones kept
        assertEquals("a3", match(doc, "r/a[@n][2]"));
        // [@n] keeps a1 and a3, and their second is a3. [2] first picks a3, which has n. [3] picks
        // the bare a, which fails [@n].
        assertEquals("a3", match(doc, "r/a[2][@n]"));
        assertEquals("", match(doc, "r/a[3][@n]"));
        // position() > 1 keeps c, a3 and a, and [1] then takes c.
        assertEquals("c2=textdata", match(doc, "r/*[position() > 1][1]"));
        // Attributes are positioned too: only a1 has a second attribute, w.
        assertEquals("@w=x", match(doc, "r/a/@*[2]"));
        // layout text neither counts as a position nor as text()
        Document layout = read(true);
        assertEquals("c2=textdata", match(layout, "r/*[2]"));
        assertEquals(match(doc, "//text()"), match(layout, "//text()"));
        // a compiled pattern counts afresh on every match
        XPath second = new XPath("r/*[position() = 2]");
        // Equal results and a size of one show that position counts restart on each match rather
        // than carrying over.
        assertEquals(second.match(doc), second.match(doc));
        assertEquals(1, second.match(doc).size());
        // so does a reused PositionFilter; an IndexFilter keeps its name test under a node mask
        Element r = doc.getRootElement();
        Filter position = new PositionFilter("=", 2);
        assertEquals(r.getContents(position), r.getContents(position));
        // The node mask limits candidates to elements, and IndexFilter(2) over the name test picks
        // the second a among r's contents: a3 with n=3.
        Filter index = new NodeFilter(Content.ELEMENT).and(new IndexFilter(2).and(new NameFilter("a")));
        assertEquals("3", ((Element)r.getContents(index).get(0)).getValue("n"));
        // and rejects a node without a parent
        assertFalse(index.accept(doc));
    }

    @Test
    public void unionsAreInDocumentOrderWithoutDuplicates() throws Exception
    {
        Document doc = read(false);
        // The branches give the parents of each b (a1, c, a3, d), the three a children and their n
        // attributes. Each node appears once, in document order, with an attribute right after its
        // owner.
        assertEquals("a1 @n=1 c2=textdata a3 @n=3 a d", match(doc, "//b/.. | r/a | r/a/@n"));
        // The second b is reached by both branches but listed once.
        assertEquals("b=10 b=2.5", match(doc, "r/a[1]/b | r/a[1]/b[2]"));
    }

    @Test
    public void xpathFilterAcceptsNodesThePathMatchesFrom() throws Exception
    {
        Element root = read(false).getRootElement();
        // A node is accepted when the pattern, evaluated from that node, matches something. Among
        // r's contents only c has a b child with text foo. A second pass gives the same list, and
        // toString shows the predicate compiled into an AndFilter of a NameFilter and a
        // ValueFilter.
        XPathFilter filter = new XPathFilter("b[.='foo']");
        List<Content> found = root.getContents(filter);
        assertEquals(1, found.size());
        assertEquals("2", ((Element)found.get(0)).getValue("n"));
        assertEquals(found, root.getContents(filter));
        assertEquals("XPathFilter<[[child::AndFilter(NameFilter, ValueFilter)]]>", filter.toString());
    }

    @Test
    public void malformedPatternsAreSyntaxErrorsSayingWhat()
    {
        // Each case pairs a malformed pattern with a fragment its SyntaxError message must
        // contain. Blank input counts as empty, and an unknown function is named in the message.
        String[][] cases = {
            { null, "null" }, { "", "empty" }, { "  ", "empty" },
            { "r/a[@n", "unclosed predicate" }, { "r/a[@n='1]", "unclosed string" },
            { "r/", "expected a step after '/'" }, { "r//", "expected a step after '//'" },
            { "r |", "expected a step after '|'" }, { "r/foo()", "unknown function 'foo()'" },
            { "r[count(b)]", "unknown function 'count()'" }, { "r a", "unexpected 'a'" },
            { "r[@n and last()]", "whole predicate" }, { ".[1]", "predicate cannot follow" },
            { "r[@n = ]", "expected a number, a quoted string or a word" }, { "r[..]", "inside a predicate" } };
        for (String[] c : cases)
        {
            // The pattern is the assertion message, so a failing case names itself.
            SyntaxError error = assertThrows(SyntaxError.class, () -> new XPath(c[0]), c[0]);
            assertTrue(error.getMessage().contains(c[1]), c[0] + ": " + error.getMessage());
        }
    }
}
