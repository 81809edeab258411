/*
 * Receives the parser's callbacks and builds a Document node by node with the inherited reader's
 * methods. Elements wait on elementStack until they end, and only then join their parent, so a
 * node is attached once its content is complete. markup records the owner of the next attributes.
 * The document is validated in endDocument after the whole tree is built, and errors report the
 * parser's position, which startDocument supplies.
 */
package uk.ac.lanmevex.jast.build;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayDeque;
import java.util.Deque;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.xml.Attribute;
import uk.ac.lanmevex.jast.xml.Comment;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Data;
import uk.ac.lanmevex.jast.xml.Declaration;
import uk.ac.lanmevex.jast.xml.Doctype;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;
import uk.ac.lanmevex.jast.xml.Instruction;

/**
 * The builder of the same Document that XMLReader builds, from the
 * constructs an {@link XMLParser} parses. It is an XMLReader that reads
 * nothing itself: it builds with the reader's own steps, so it drops or
 * keeps layout as {@link #preserveLayout(boolean)} says, checks the root
 * element and doctype, compiles the grammar and validates the document
 * as the reader does. Its errors say where the parser is.
 */
public class XMLBuilder extends XMLReader implements Builder {

	// the parser reading the document, whose position errors report
	private XMLParser parser;

	// the open elements, innermost last
	private Deque<Element> elementStack = new ArrayDeque<Element>();

	// the declaration, instruction or element receiving attributes
	private Content markup;

	/**
	 * Creates a builder that drops layout, until told otherwise.
	 */
	public XMLBuilder() {

		super(Reader.nullReader(), "UTF-8");
	}

	/**
	 * Returns the document built.
	 *
	 * @return the document, or null before parsing.
	 */
	public Document getDocument() {

		return document;
	}

	public Object getResult() {

		return document;
	}

	public void startDocument(XMLParser parser) {

		this.parser = parser;
		// Each call starts a fresh Document, which getResult then returns.
		document = new Document();
	}

	public void buildDeclaration(String target) {

		markup = new Declaration(target);
		// The declaration always goes straight to the document, never into an element.
		document.addContent(markup);
	}

	public void buildInstruction(String target) {

		markup = new Instruction(target);
		addContent(markup);
	}

	public void buildAttribute(String name, String value) {

		// Attaches to the last declaration, instruction or element started; called before any of
		// them, markup is null and the call fails.
		markup.addAttribute(new Attribute(name, value));
	}

	public void buildDoctype(String rootID, String publicID, String systemID,
			String internal) throws IOException, SyntaxError, SemanticError {

		checkDoctype();
		Doctype doctype = new Doctype(rootID);
		if( publicID != null ) {
			doctype.setPublicID(publicID);
		}
		if( systemID != null ) {
			doctype.setSystemID(systemID);
		}
		doctype.setInternal(internal);
		compileDoctype(doctype);
		addContent(doctype);
	}

	public void startElement(String name) throws SemanticError {

		Element element = createElement(name);
		// Pushed but not yet attached: endElement adds it to its parent.
		elementStack.addLast(element);
		markup = element;
	}

	public void endElement() throws SemanticError {

		// The popped element goes to the element now innermost, or to the document when it was the
		// root.
		addContent(elementStack.removeLast());
	}

	public void buildText(String text, boolean isContent) {

		addContent(createText(text, isContent));
	}

	public void buildData(String text) {

		addContent(new Data(text));
	}

	public void buildComment(String text) {

		addContent(new Comment(text));
	}

	public void endDocument() throws IOException, SyntaxError, SemanticError {

		validateDocument();
	}

	/**
	 * The parser's line, where errors are reported.
	 */
	@Override
	protected int getLineNumber() {

		return parser.getLineNumber();
	}

	/**
	 * The parser's context, where errors are reported.
	 */
	@Override
	protected String getContext() {

		return parser.getContext();
	}

	/**
	 * The encoding of the document parsed, which reads the grammars.
	 */
	@Override
	public String getEncoding() {

		return parser.getEncoding();
	}

	// adds a node to the open element, or to the document at top level.
	private void addContent(Content content) throws SemanticError {

		// With no element open the content is top level, such as the doctype, an instruction, a
		// comment or the root element itself.
		if( elementStack.isEmpty() ) {
			addDocumentContent(content);
		} else {
			elementStack.peekLast().addContent(content);
		}
	}
}
