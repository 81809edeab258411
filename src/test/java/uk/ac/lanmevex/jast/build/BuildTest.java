/*
 * Checks that an XMLParser feeding an XMLBuilder produces a Document. The result must match what
 * XMLReader reads from the catalogue and must drop or keep layout text on request. A misplaced
 * doctype or a second root must raise an error that gives the line, and internal-subset entities
 * must expand only when validation reads the doctype. Each test writes its input into the JUnit
 * temporary directory, and build wires the builder and parser in a fixed order before parsing.
 */
package uk.ac.lanmevex.jast.build;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.XMLWriter;
import uk.ac.lanmevex.jast.valid.Validation;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;
import uk.ac.lanmevex.jast.xml.Text;

/**
 * XMLParser with an XMLBuilder: the document XMLReader builds, layout, 
 * errors and entities.
 */
class BuildTest {

	/**
	 * JUnit injects a fresh temporary directory for each test; file() writes into it.
	 */
	@TempDir
	Path dir;

	/**
	 * The builder's layout choice and the parser's validation mode must both be set before
	 * parseDocument, because the parser feeds the builder during the parse. The result comes from
	 * the builder, not the parser. Any parse exception propagates, which lets tests call this
	 * inside assertThrows.
	 */
	private static Document build(File file, boolean layout,
			Validation validation) throws Exception {
		XMLBuilder builder = new XMLBuilder();
		builder.preserveLayout(layout);
		XMLParser parser = new XMLParser(file);
		parser.setValidation(validation);
		parser.setBuilder(builder);
		parser.parseDocument();
		parser.close();
		return builder.getDocument();
	}

	/**
	 * Every call writes to the same name, test.xml, and overwrites earlier text, so a test that
	 * calls it twice reads only the latest input.
	 */
	private File file(String text) throws Exception {
		return Files.writeString(dir.resolve("test.xml"), text).toFile();
	}

	/**
	 * Both documents are written with layout kept, so comparing these strings compares the
	 * whitespace-only text too, not just the elements.
	 */
	private static String write(Document document) throws Exception {
		StringWriter out = new StringWriter();
		XMLWriter writer = new XMLWriter(out, "UTF-8");
		writer.preserveLayout(true);
		writer.writeDocument(document);
		writer.close();
		return out.toString();
	}

	/** The parser and builder give the document XMLReader gives. */
	@Test
	void buildsTheDocumentThatXMLReaderReads() throws Exception {
		// The path is relative, so the test must run with the project root as its working
		// directory.
		File catalogue = new File("data/Catalogue.xml");
		// Each pass sets the same layout flag on the reader and the builder, so that both trees
		// are built under the same rule.
		for (boolean layout : new boolean[] { false, true }) {
			XMLReader reader = new XMLReader(catalogue);
			reader.preserveLayout(layout);
			Document expected = reader.readDocument();
			reader.close();

			XMLParser parser = new XMLParser(catalogue);
			XMLBuilder builder = new XMLBuilder();
			builder.preserveLayout(layout);
			parser.setBuilder(builder);
			// readDocument returns the built document and also leaves it in the builder; the
			// assertSame below checks that these are one object.
			Document document = (Document) parser.readDocument();
			parser.close();

			assertSame(document, builder.getDocument());
			assertEquals("Catalogue", document.getRootElement().getIdentifier());
			assertEquals(write(expected), write(document));
		}
	}

	@Test
	void dropsOrKeepsLayoutButAlwaysKeepsPrintingText() throws Exception {
		// Root a holds "\n  ", b, "\n  ", c and "\n": five children when layout is kept, and only
		// b and c when it is dropped.
		File file = file("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<a>\n  <b> x &amp; y </b>\n  <c/>\n</a>\n");

		Element dropped = build(file, false, Validation.IGNORE).getRootElement();
		List<Content> contents = dropped.getContents();
		// The spaces around "x & y" sit beside printing characters, so they survive even with
		// layout off, and &amp; is decoded to &.
		assertEquals(2, contents.size());
		assertEquals(" x & y ", contents.get(0).getText());

		Element kept = build(file, true, Validation.IGNORE).getRootElement();
		contents = kept.getContents();
		// With layout kept, the three whitespace runs stay as Text marked not content, while the
		// text inside b is marked content.
		assertEquals(5, contents.size());
		Text layout = (Text) contents.get(0);
		assertEquals("\n  ", layout.getText());
		assertFalse(layout.isContent());
		assertTrue(((Text) contents.get(1).getContents().get(0)).isContent());
	}

	@Test
	void misplacedDoctypeAndSecondRootSayWhere() throws Exception {
		SemanticError error = assertThrows(SemanticError.class, () -> build(
				file("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a/>\n"
						+ "<!DOCTYPE a>\n"), false, Validation.IGNORE));
		assertTrue(error.getMessage().matches("in .*, line 3: misplaced Doctype.*"),
				error.getMessage());

		error = assertThrows(SemanticError.class, () -> build(
				file("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a/>\n\n<b/>\n"),
				false, Validation.IGNORE));
		assertTrue(error.getMessage().matches(
				"in .*, line 4: superfluous root element 'b'.*"), error.getMessage());
	}

	@Test
	void doctypeEntitiesReachTheParserOnlyWhenNotIgnored() throws Exception {
		// The internal subset declares entity star as "*", and the root's text refers to it.
		File file = file("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE a [\n<!ELEMENT a (#PCDATA)>\n"
				+ "<!ENTITY star \"*\">\n]>\n<a>a &star; b</a>\n");

		// EXPAND reads the doctype's declarations, so &star; becomes "*" and the doctype carries a
		// compiled grammar.
		Document document = build(file, false, Validation.EXPAND);
		assertEquals("a * b", document.getRootElement().getText());
		assertNotNull(document.getDoctype().getGrammar());

		// Under IGNORE the entity is never declared to the parser, so its reference is a
		// SyntaxError rather than a semantic one.
		assertThrows(SyntaxError.class, () -> build(file, false, Validation.IGNORE));
	}
}
