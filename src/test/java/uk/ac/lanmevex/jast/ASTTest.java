/*
 * Tests the AST round trips. A document becomes objects through ASTReader or through XMLParser
 * driving an ASTBuilder, is written back with ASTWriter, and is then compared or read again. Each
 * helper opens one reader or writer, runs it once and closes it, and marshal writes into the JUnit
 * temporary directory. The tests check that both routes give identical output and that an object
 * shared by two parents reads back as one instance. They also cover URL input without an encoding,
 * name mapping in Metadata, skipping of unknown instructions, and the messages for a missing class
 * or add-method.
 */
package uk.ac.lanmevex.jast;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.lanmevex.jast.ast.Catalogue;
import uk.ac.lanmevex.jast.ast.Director;
import uk.ac.lanmevex.jast.ast.Film;
import uk.ac.lanmevex.jast.ast.Production;
import uk.ac.lanmevex.jast.ast.TVShow;
import uk.ac.lanmevex.jast.ast.Title;
import uk.ac.lanmevex.jast.build.ASTBuilder;
import uk.ac.lanmevex.jast.build.XMLParser;

/**
 * ASTReader and XMLParser with an ASTBuilder: the Catalogue's objects, 
 * references, and errors from missing AST classes and add-methods.
 */
class ASTTest {

	/**
	 * JUnit creates a fresh directory for each test and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	private static Object build(File file, ASTBuilder builder) throws Exception {
		XMLParser parser = new XMLParser(file);
		// The builder must be set before readDocument, so that the parser reports to it.
		parser.setBuilder(builder);
		Object tree = parser.readDocument();
		parser.close();
		return tree;
	}

	private static Object read(File file) throws Exception {
		ASTReader reader = new ASTReader(file);
		Object tree = reader.readDocument();
		reader.close();
		return tree;
	}

	private File marshal(String name, Object tree, Metadata metadata)
			throws Exception {
		File file = dir.resolve(name).toFile();
		ASTWriter writer = new ASTWriter(file);
		// The reader's or builder's own metadata is passed so that each file is written with the
		// bindings its source saw.
		writer.setMetadata(metadata);
		writer.writeDocument(tree);
		writer.close();
		return file;
	}

	/** Both ways marshal the same file, which reads back. */
	@Test
	void readerAndBuilderMarshalACatalogueThatReadsBack() throws Exception {
		File catalogue = new File("data/Catalogue.xml");
		ASTReader reader = new ASTReader(catalogue);
		// Set before readDocument, so that element names map to classes in this package.
		reader.usePackage("uk.ac.lanmevex.jast.ast");
		Object tree = reader.readDocument();
		reader.close();
		File read = marshal("read.xml", tree, reader.getMetadata());

		ASTBuilder builder = new ASTBuilder();
		builder.useDomain("jast.example");
		builder.usePackage("uk.ac.lanmevex.jast.ast");
		File built = marshal("built.xml", build(catalogue, builder),
				builder.getMetadata());

		// Whole-text equality: any difference between the reader route and the builder route fails
		// the test.
		assertEquals(Files.readString(read.toPath()), Files.readString(built.toPath()));
		assertEquals("uk.ac.lanmevex.jast.ast.TVShow",
				builder.getMetadata().toJavaClassID("TVShow"));

		// Reads the builder's output back through ASTReader, checking that its written form is
		// readable.
		Catalogue back = (Catalogue) read(built);
		List<Production> productions = back.getProductions();
		assertEquals(5, productions.size());
		assertEquals("Star Wars", productions.get(0).getTitle().getContent());
		// the show stays third, between the films, as in the document
		assertTrue(productions.get(2) instanceof TVShow);
		assertEquals(1966, productions.get(2).getDate());
		assertEquals("Gerry Anderson",
				productions.get(2).getDirector().getContent());
	}

	@Test
	void referencesRestoreTheSameObject() throws Exception {
		Director scott = new Director();
		scott.setContent("Ridley Scott");
		Catalogue catalogue = new Catalogue();
		for (String name : new String[] { "Blade Runner", "Alien" }) {
			Film film = new Film();
			Title title = new Title();
			title.setContent(name);
			film.addTitle(title);
			// The same Director object goes into both films, so the writer meets it twice.
			film.addDirector(scott);
			catalogue.addProduction(film);
		}
		ASTWriter writer = new ASTWriter(dir.resolve("ref.xml").toFile());
		writer.useDomain("lanmevex.ac.uk");
		writer.usePackage("uk.ac.lanmevex.jast.ast");
		writer.writeDocument(catalogue);
		writer.close();
		File file = dir.resolve("ref.xml").toFile();
		// The second film's director is written as an empty element with a ref attribute, not as a
		// second copy.
		assertTrue(Files.readString(file.toPath()).contains("<Director ref=\"4\"/>"));

		// Both routes read the same file, so each must resolve the reference.
		for (Object tree : new Object[] { read(file), build(file, new ASTBuilder()) }) {
			List<Production> films = ((Catalogue) tree).getProductions();
			assertEquals("Alien", films.get(1).getTitle().getContent());
			// assertSame checks identity: both films hold one Director instance, not two equal
			// ones.
			assertSame(films.get(0).getDirector(), films.get(1).getDirector());
			assertEquals("Ridley Scott", films.get(1).getDirector().getContent());
		}
	}

	@Test
	void urlWithoutEncodingIsReadAsUtf8() throws Exception {
		File file = Files.writeString(dir.resolve("title.xml"), "<?xml version=\"1.0\"?>\n"
				+ "<?java-binding xmlns=\"uk.ac.lanmevex.jast.ast\"?>\n<Title>Am\u00e9lie</Title>\n").toFile();
		// No encoding is passed with the URL; the é in the title must still read correctly.
		ASTReader reader = new ASTReader(file.toURI().toURL());
		assertEquals("Am\u00e9lie", ((Title) reader.readDocument()).getContent());
		reader.close();
	}

	@Test
	void namesMayHoldDigitsAndHyphens() {
		Metadata metadata = new Metadata();
		metadata.addDomain("my-site.example");
		metadata.addDomain("site2.example");
		metadata.bindNamespace("xmlns", "example.site2.jast");
		// The expected URI puts the registered domain site2.example first and the remaining part
		// jast as its path.
		assertEquals("http://site2.example/jast", metadata.toNamespaceURI("xmlns"));
		// a digit in an attribute name stays in the field's name, as ASTWriter wrote it
		assertEquals("line2", metadata.toJavaFieldID("line2"));
	}

	@Test
	void otherInstructionsAreSkipped() throws Exception {
		ASTReader reader = new ASTReader(new StringReader("<?xml version=\"1.0\"?>\n"
				+ "<?java-binding xmlns=\"uk.ac.lanmevex.jast.ast\"?>\n<?xml-model href=\"t.rng\"?>\n"
				+ "<Title>Alien<?page break=\"no\"?></Title>\n"), "UTF-8");
		assertEquals("Alien", ((Title) reader.readDocument()).getContent());
	}

	@Test
	void missingClassOrAddMethodSaysWhere() throws Exception {
		String head = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<?java-binding xmlns=\"uk.ac.lanmevex.jast.ast\"?>\n<Catalogue>\n";
		File noClass = Files.writeString(dir.resolve("class.xml"), head
				+ "  <Film date=\"1977\">\n    <Series/>\n  </Film>\n</Catalogue>\n").toFile();
		File noAdd = Files.writeString(dir.resolve("add.xml"), head
				+ "  <Title>Alien</Title>\n</Catalogue>\n").toFile();

		SemanticError error = assertThrows(SemanticError.class,
				() -> build(noClass, new ASTBuilder()));
		assertEquals("in /Catalogue/Film, line 5: no AST class exists for "
				+ "'uk.ac.lanmevex.jast.ast.Series'.", error.getMessage());
		assertEquals(5, error.getLineNumber());

		error = assertThrows(SemanticError.class, () -> build(noAdd, new ASTBuilder()));
		assertEquals("in /Catalogue, line 4: AST class 'uk.ac.lanmevex.jast.ast.Catalogue'"
				+ " has no public add-method named 'addTitle'.", error.getMessage());
	}
}
