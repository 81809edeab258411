/*
 * Receives the parser's callbacks and turns them into the inherited reader's steps, so the objects
 * built match those ASTReader builds. target records which owner the next attributes belong to:
 * null for the declaration and for elements, otherwise the instruction's name. Each startElement
 * constructs an object on objectStack, and each endElement pops it and either adds it to its
 * parent or makes it the result. Errors report the parser's position, so startDocument must be
 * called first.
 */
package uk.ac.lanmevex.jast.build;

import java.io.IOException;
import java.io.Reader;

import uk.ac.lanmevex.jast.ASTReader;
import uk.ac.lanmevex.jast.Metadata;
import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;

/**
 * The builder of the same Java objects that ASTReader builds, from the
 * constructs an {@link XMLParser} parses. It is an ASTReader that reads
 * nothing itself: it builds with the reader's own steps, through Metadata
 * and Unmarshaller, so namespace and <code>xsi:</code> attributes go to the
 * metadata, <code>id</code> and <code>ref</code> restore shared objects,
 * other attributes set properties, sub-elements are added as dependents and
 * text is set as content; the doctype and <code>java-binding</code>
 * instructions go to the metadata. {@link #useDomain(String)},
 * {@link #usePackage(String)} and {@link #getMetadata()} are the reader's.
 * Its errors say where the parser is.
 */
public class ASTBuilder extends ASTReader implements Builder {

	// the parser reading the document, whose position errors report
	private XMLParser parser;

	// the target of the instruction receiving attributes, null for the
	// declaration and elements
	private String target;

	/**
	 * Creates a builder with empty metadata.
	 */
	public ASTBuilder() {

		// The inherited reader gets an empty input; all content arrives through the parser's
		// calls.
		super(Reader.nullReader(), "UTF-8");
	}

	public Object getResult() {

		return syntaxTree;
	}

	public void startDocument(XMLParser parser) {

		this.parser = parser;
	}

	public void buildDeclaration(String target) {

		this.target = null;
	}

	public void buildInstruction(String target) {

		this.target = target;
		if( target.equals("xml-stylesheet") ) {
			getMetadata().setProperty("stylesheet", target);
		}
	}

	public void buildAttribute(String name, String value) throws SyntaxError,
			SemanticError {

		// Declaration, element and xml-stylesheet attributes go through setAttribute, java-binding
		// attributes go to bindNamespace, and attributes of any other instruction are dropped.
		if( target == null || target.equals("xml-stylesheet") ) {
			setAttribute(name, value);
		} else
		if( target.equals("java-binding") ) {
			getMetadata().bindNamespace(name, value);
		}
		// attributes of other instructions are not read.
	}

	public void buildDoctype(String rootID, String publicID, String systemID,
			String internal) throws IOException, SyntaxError, SemanticError {

		// checkDoctype runs first, so its error comes before any property is set.
		checkDoctype();
		Metadata metadata = getMetadata();
		metadata.setProperty("root", rootID);
		if( publicID != null ) {
			metadata.setProperty("public", publicID);
		}
		if( systemID != null ) {
			metadata.setProperty("system", systemID);
		}
		if( internal != null ) {
			metadata.setProperty("grammar", internal);
		}
		processEntities();
	}

	public void startElement(String name) throws SemanticError {

		// Clears the instruction target so that this element's attributes reach setAttribute.
		target = null;
		constructObject(name);
	}

	public void endElement() throws SemanticError {

		Object object = objectStack.removeLast();
		// An empty stack after the pop means this was the root, which becomes the result;
		// otherwise the object joins the element still open around it.
		if( objectStack.isEmpty() ) {
			syntaxTree = object;
		} else {
			addDependent(objectStack.peekLast(), object);
		}
	}

	public void buildText(String text, boolean isContent) throws SemanticError {

		// Layout is dropped; only printing text becomes content.
		if( isContent ) {
			setTextContent(text);
		}
	}

	public void buildData(String text) throws SemanticError {

		setTextContent(text);
	}

	public void buildComment(String text) {

		// comments are ignored, as ASTReader ignores them.
	}

	public void endDocument() {

		// nothing is left to build.
	}

	/**
	 * The parser's line, where errors are reported.
	 */
	@Override
	protected int getLineNumber() {

		// Needs startDocument first, because parser is null until then.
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
	 * The encoding of the document parsed, which reads the DTD entities.
	 */
	@Override
	public String getEncoding() {

		return parser.getEncoding();
	}
}
