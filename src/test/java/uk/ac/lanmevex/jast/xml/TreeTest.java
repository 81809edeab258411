/*
 * Exercises the XML tree model in two ways. Some tests launch the library's demo programs in a
 * separate JVM against a copy of a sample file, then check the console output and the files the
 * program writes. Others parse and write strings in memory and probe contents, child lookups,
 * text, names, cloning, parent links and iteration. The read and write helpers wrap an XMLReader
 * and an XMLWriter over strings with a layout flag, so one document can be checked both for an
 * exact round trip and for pretty-printing. JUnit gives each test a fresh temporary directory, so
 * copied inputs and written outputs never collide.
 */
package uk.ac.lanmevex.jast.xml;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.XMLWriter;
import uk.ac.lanmevex.jast.filter.NameFilter;

public class TreeTest
{
    /**
     * JUnit injects a new empty directory for each test. run copies the data files into it, and
     * the launched programs write their output files there.
     */
    @TempDir Path dir;

    /** Runs a program as the README starts it, from a directory holding copies of the given data files. */
    public static String run(Path dir, String mainClass, String input, String... dataFiles) throws Exception
    {
        // Data files are resolved against the test JVM's working directory, so the tests must run
        // from the project root that holds data/ and target/classes. Files.copy throws if the name
        // already exists in dir.
        for (String name : dataFiles)
            Files.copy(Path.of("data", name), dir.resolve(name));
        // Starts the same Java installation that runs the tests, with only the compiled main
        // classes on the classpath. stderr is merged into stdout, so error traces end up in the
        // returned text and in any failure message.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", Path.of("target", "classes").toAbsolutePath().toString(), mainClass)
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing stdin after writing ends the program's input, so a program reading to end of
        // stream does not wait forever. An empty input closes the stream at once.
        try (OutputStream stdin = process.getOutputStream())
            { stdin.write(input.getBytes(UTF_8)); }
        // All output is read before waitFor, so a program that prints a lot cannot stall on a full
        // pipe while the test waits for it to exit.
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        assertEquals(0, process.waitFor(), output);
        return output;
    }

    /**
     * With layout true, whitespace-only text between elements is kept as nodes. With false it is
     * dropped, as readerDropsOrKeepsLayoutAndWriterPrettyPrints shows.
     */
    private static Document read(String xml, boolean layout) throws Exception
    {
        try (XMLReader reader = new XMLReader(new StringReader(xml), "UTF-8"))
        {
            reader.preserveLayout(layout);
            return reader.readDocument();
        }
    }

    /**
     * With layout true, text nodes are written as they stand. With false, elements are indented
     * two spaces per level, each on its own line. The writer is closed before the buffer is read
     * out.
     */
    private static String write(Document document, boolean layout) throws Exception
    {
        StringWriter out = new StringWriter();
        XMLWriter writer = new XMLWriter(out, "UTF-8");
        writer.preserveLayout(layout);
        writer.writeDocument(document);
        writer.close();
        return out.toString();
    }

    @Test
    void readWriteKeepsNativeLayoutAndPrettyPrints() throws Exception
    {
        // The demo reads Catalogue.xml and writes Catalogue_Native.xml and Catalogue_Pretty.xml
        // into dir.
        String out = run(dir, "uk.ac.lanmevex.jast.test.TestXMLReadWrite", "", "Catalogue.xml");
        assertTrue(out.contains("Root XML element is: Catalogue."), out);
        // Output before the first "non-compacted" marker is the compacted listing, which must show
        // no Text nodes, and the rest must show them. If the marker were missing, indexOf would
        // return -1 and substring would throw.
        String compacted = out.substring(0, out.indexOf("non-compacted"));
        assertFalse(compacted.contains("Node is: Text"), out);
        assertTrue(out.substring(out.indexOf("non-compacted")).contains("Node is: Text"), out);
        String input = Files.readString(Path.of("data", "Catalogue.xml"));
        // Everything from the first Film tag onward must reappear exactly at the end of the native
        // copy. Only the part before it may differ.
        String body = input.substring(input.indexOf("<Film"));
        assertTrue(Files.readString(dir.resolve("Catalogue_Native.xml")).endsWith(body));
        String pretty = Files.readString(dir.resolve("Catalogue_Pretty.xml"));
        // Pretty output indents two spaces per nesting level and ends with a newline after the
        // root's close tag.
        assertTrue(pretty.contains("\n  <Film date=\"1977\" rating=\"PG\">\n    <Title>Star Wars</Title>\n"), pretty);
        assertTrue(pretty.endsWith("  </TVShow>\n</Catalogue>\n"), pretty);
    }

    @Test
    void htmlRoundTripWritesEntityBack() throws Exception
    {
        String out = run(dir, "uk.ac.lanmevex.jast.test.TestHTMLReadWrite", "", "Webform.html");
        assertTrue(out.contains("Root XML element is: html."), out);
        String input = Files.readString(Path.of("data", "Webform.html"));
        // In native mode the HTML file comes back byte for byte.
        assertEquals(input, Files.readString(dir.resolve("Webform_Native.html")));
        String pretty = Files.readString(dir.resolve("Webform_Pretty.html"));
        // Even in pretty output the entity is written back as &nbsp;, here at eight spaces of
        // indent for that depth.
        assertTrue(pretty.contains("\n        <legend>Student&nbsp;1</legend>\n"), pretty);
    }

    @Test
    void indexFilterPicksAmongContentsOrChildren() throws Exception
    {
        String out = run(dir, "uk.ac.lanmevex.jast.test.TestIndexFilter", "", "Catalogue.xml");
        // layout is kept: contents alternate layout text and the five elements
        assertTrue(out.contains("contents[1]: Text\nFiltering contents[2]: Film\n"), out);
        // IndexFilter positions count from one. contents[10] is the fifth element after the
        // alternating layout text, and children[5] is the last of the five elements. Among only
        // the two TVShow children, a third index yields null rather than throwing.
        assertTrue(out.contains("contents[10]: TVShow\n\nFiltering contents[0]: Text\nFiltering contents[-1]: TVShow\n"), out);
        assertTrue(out.contains("children[3]: TVShow\nFiltering children[4]: Film\nFiltering children[5]: TVShow\n"), out);
        assertTrue(out.contains("TVShow children of the root.\n\nFiltering children[1]: TVShow\n"
                + "Filtering children[2]: TVShow\nFiltering children[3]: null\n"), out);
    }

    @Test
    void readerDropsOrKeepsLayoutAndWriterPrettyPrints() throws Exception
    {
        // The sample has a newline-and-indent gap between b and c, mixed text inside c and an
        // empty d, so each layout mode has something to keep or drop.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a><b>x</b>\n\n      <c>one <i>two</i> three</c><d/>\n</a>";
        Document kept = read(xml, true);
        assertEquals(xml, write(kept, true));
        Element a = kept.getRootElement();
        // The five contents are b, the whitespace gap, c, d and the final newline. The gap is not
        // content text.
        assertEquals(5, a.getContents().size());
        assertFalse(((Text)a.getContent(1)).isContent());
        // Layout text does not count toward getText, so an element holding only elements and
        // whitespace reports "".
        assertEquals("", a.getText());

        Document dropped = read(xml, false);
        // Without layout only b, c and d remain. The spaces inside c's mixed text survive because
        // they sit next to real text. getChild counts from zero, so index 1 is c.
        assertEquals(3, dropped.getRootElement().getContents().size());
        assertEquals(List.of("one ", " three"), List.of(dropped.getRootElement().getChild(1).getContent(0).getText(),
                dropped.getRootElement().getChild(1).getContent(2).getText()));
        // Pretty-printing indents each child by two spaces and leaves c's mixed content on one
        // line. Writing the same tree in native mode runs everything together, because no layout
        // nodes are left to print.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a>\n  <b>x</b>\n  <c>one <i>two</i> three</c>\n  <d/>\n</a>\n",
                write(dropped, false));
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a><b>x</b><c>one <i>two</i> three</c><d/></a>",
                write(dropped, true));
    }

    @Test
    void childLookupsTextAndNames() throws Exception
    {
        // addContent returns the element, so the chain builds seven contents. Only the elements a,
        // x:a and b are children.
        Element root = new Element("r").addContent("lead ").addContent(new Text("\n  ", false))
                .addContent(new Comment("note")).addContent(new Element("a").setText("1"))
                .addContent(new Element("x:a").setText("2")).addContent(new Data("<3>")).addContent(new Element("b"));
        assertEquals(3, root.getChildren().size());
        // A plain name matches the local name, so both a and x:a count. A prefixed query needs the
        // exact prefix, so y:a finds nothing.
        assertEquals(2, root.getChildren("a").size());
        assertEquals("2", root.getChildren("x:a").get(0).getText());
        assertEquals(1, root.getChildren("x:a").size());
        assertEquals("b", root.getChild(2).getIdentifier());
        assertNull(root.getChild(3));
        assertEquals("1", root.getChild("a").getText());
        assertNull(root.getChild("y:a"));
        // getText joins plain and Data text in order and skips layout text, the comment and child
        // elements: "lead " plus "<3>".
        assertEquals("lead <3>", root.getText());
        // setText keeps the three elements but replaces the text, and the contents shrink from
        // seven to five.
        root.setText("new");
        assertEquals("new", root.getText());
        assertEquals(3, root.getChildren().size());
        assertEquals(5, root.getContents().size());

        // new String forces a distinct instance, so the assertSame checks show that the
        // identifier, the prefix and the local name are interned.
        Element qualified = new Element(new String("x:Film"));
        assertSame("x:Film", qualified.getIdentifier());
        assertSame("x", qualified.getPrefix());
        assertSame("Film", qualified.getName());
        assertSame("", new Element("Film").getPrefix());
        // Names may not start with a digit or contain a space. A comment that would hold "a--b"
        // after appending is also refused.
        assertThrows(SyntaxError.class, () -> new Element("1a"));
        assertThrows(SyntaxError.class, () -> new Element("a b"));
        assertThrows(SyntaxError.class, () -> new Comment("a-").addContent("-b"));
    }

    @Test
    void cloneIsDeepAndDetachedAndParentsAreSingle()
    {
        Element film = new Element("Film").setValue("date", "1977").addContent(new Element("Title").setText("Star Wars"));
        // Attaching film to a Document gives it a parent, so the copy's null parent shows that
        // clone does not carry the parent over.
        new Document(film);
        // The copy's children and attributes are new objects parented to the copy, so the edits
        // below leave the original unchanged.
        Element copy = film.clone();
        assertNull(copy.getParent());
        Element title = copy.getChild(0);
        assertNotSame(film.getChild(0), title);
        assertSame(copy, title.getParent());
        assertSame(copy, copy.getAttribute("date").getParent());
        title.setText("Alien");
        copy.setValue("date", "1979");
        assertEquals("Star Wars", film.getChild(0).getText());
        assertEquals("1977", film.getValue("date"));

        // A null content is ignored rather than added or rejected.
        Element other = new Element("Other").addContent((Content)null);
        assertFalse(other.hasContents());
        // A node that already has a parent cannot be added elsewhere, and a Doctype is refused
        // inside an element. detach clears the parent, so the move succeeds and film loses its
        // only child.
        assertThrows(SemanticError.class, () -> other.addContent(film.getChild(0)));
        assertThrows(SemanticError.class, () -> other.addContent(new Doctype("Other")));
        other.addContent(film.getChild(0).detach());
        assertFalse(film.hasChildren());
        assertSame(other, other.getChild(0).getParent());
    }

    @Test
    void iteratorWalksChildrenOrWholeSubtreeInPreOrder()
    {
        Element root = new Element("r").addContent(new Element("b").addContent(new Element("c").addContent("t")))
                .addContent(new Element("d"));
        // iterator yields direct element children only. descendants walks the whole subtree in
        // pre-order, including text nodes, whose identifier is "Text".
        assertEquals(List.of("b", "d"), names(root.iterator()));
        assertEquals(List.of("b", "c", "Text", "d"), names(root.descendants()));
        assertEquals(List.of("c"), names(root.descendants(new NameFilter("c"))));
        // A filter given to iterator applies only to direct children, so the grandchild c is not
        // found.
        assertEquals(List.of(), names(root.iterator(new NameFilter("c"))));
    }

    /**
     * Collects identifiers in the order the iterator yields them, so a test can compare that order
     * as a list.
     */
    private static List<String> names(Iterator<Content> iter)
    {
        List<String> names = new ArrayList<>();
        iter.forEachRemaining(node -> names.add(node.getIdentifier()));
        return names;
    }
}
