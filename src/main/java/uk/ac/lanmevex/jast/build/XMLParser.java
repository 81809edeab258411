/*
 * Reads an XML document by recursive descent over the scanner's tokens and turns each construct
 * into a call on the builder, in document order from startDocument to endDocument. The inherited
 * lastToken holds one token of lookahead. Each parse method is entered with lastToken on the first
 * token of its construct, or on the attribute name for parseAttribute. It returns with lastToken
 * on the first token after the construct, so the callers' loops can test it. setBuilder must be
 * called before parseDocument or readDocument, and only readDocument returns the built result.
 */
package uk.ac.lanmevex.jast.build;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import uk.ac.lanmevex.jast.BasicReader;
import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.Tokens;
import uk.ac.lanmevex.jast.XMLScanner;

/**
 * The XML parser that scans a document with an XMLScanner, as XMLReader
 * does, and hands each construct it parses to a {@link Builder}, which
 * builds the result: a Document with an {@link XMLBuilder}, Java objects
 * with an {@link ASTBuilder}.
 */
public class XMLParser extends BasicReader {

	// the builder that the parsed constructs are handed to
	private Builder builder;

	/**
	 * Creates an XML parser for a file, read as UTF-8.
	 *
	 * @param input the input file.
	 * @throws FileNotFoundException if file can't be opened for reading.
	 * @throws UnsupportedEncodingException if encoding is not supported.
	 */
	public XMLParser(File input) throws FileNotFoundException,
			UnsupportedEncodingException {

		// The scanner starts out decoding as UTF-8; parseDeclaration later compares this with the
		// encoding the declaration names.
		super(new XMLScanner(input, "UTF-8"));
	}

	/**
	 * Sets the builder that builds the document; it must be set before
	 * the document is parsed.
	 *
	 * @param builder the builder.
	 */
	public void setBuilder(Builder builder) {

		// Nothing checks for null here, and parseDocument uses the builder in its very first
		// statement.
		this.builder = builder;
	}

	/**
	 * Parses the whole document, handing each construct to the builder.
	 * The builder uses the parser's lexicon and validation.
	 *
	 * @throws UnsupportedEncodingException If the declared encoding is not
	 * the actual one.
	 * @throws IOException If reading fails.
	 * @throws SyntaxError If any deviation from <b>XML 1.0</b>
	 * lexical grammar occurs.
	 * @throws SemanticError If the builder cannot build a construct.
	 */
	public void parseDocument() throws UnsupportedEncodingException,
			IOException, SyntaxError, SemanticError {

		// The builder receives the reader's lexicon and validation settings before startDocument,
		// so they are in place for every later build call.
		builder.setLexicon(lexicon);
		builder.setValidation(validation);
		// The parser passes itself, so the builder can use its getLineNumber and getContext when
		// it reports an error.
		builder.startDocument(this);
		// Primes the lookahead, since every parse method below expects lastToken to be set on
		// entry.
		lastToken = scanner.getToken();

		// The XML declaration is required and must come first; a document that opens with anything
		// else is a syntax error.
		parseDeclaration();
		// The top level is parsed as any content until the end of input, so the parser itself does
		// not limit it to a single root element.
		while( lastToken != Tokens.END_OF_INPUT ) {
			parseAnyContent();
		}
		builder.endDocument();
	}

	/**
	 * Parses the whole document and returns what the builder built.
	 *
	 * @return the Document of an XMLBuilder, the root object of an
	 * ASTBuilder.
	 * @throws UnsupportedEncodingException If the declared encoding is not
	 * the actual one.
	 * @throws IOException If reading fails.
	 * @throws SyntaxError If any deviation from <b>XML 1.0</b>
	 * lexical grammar occurs.
	 * @throws SemanticError If the builder cannot build a construct.
	 */
	public Object readDocument() throws UnsupportedEncodingException,
			IOException, SyntaxError, SemanticError {

		parseDocument();
		// getResult is called only after endDocument, once the whole document has been built.
		return builder.getResult();
	}

	/**
	 * Redeclared so that the builders of this package report their errors
	 * at the parser's line.
	 */
	@Override
	protected int getLineNumber() {

		// Protected members are accessible to the classes of the declaring class's package, so
		// overriding here gives this package's builders access that the inherited declaration does
		// not.
		return super.getLineNumber();
	}

	/**
	 * Redeclared so that the builders of this package report their errors
	 * in the parser's context.
	 */
	@Override
	protected String getContext() {

		// Overridden for the same package access as getLineNumber.
		return super.getContext();
	}

	/**
	 * Parses any content that an element can have; anything that is
	 * not markup is parsed as text.
	 */
	protected void parseAnyContent() throws IOException,
			SyntaxError, SemanticError {

		// The construct is chosen from the lookahead token alone. Any token that opens no markup
		// goes to parseTextContent, which reports a syntax error for anything that is not text,
		// such as an end of input reached inside an element.
		switch( lastToken ) {
			case Tokens.START_OPENING :
				parseElement();
				break;
			case Tokens.START_DIRECTIVE :
				parseInstruction();
				break;
			// A doctype is dispatched wherever content is, not only before the root element.
			case Tokens.START_DOCTYPE :
				parseDoctype();
				break;
			case Tokens.START_CDATA :
				parseEscapedData();
				break;
			case Tokens.START_COMMENT :
				parseComment();
				break;
			default :
				parseTextContent();
				break;
		}
	}

	/**
	 * Parses the XML declaration, which opens the document, and checks
	 * its encoding against the actual one.
	 */
	protected void parseDeclaration() throws UnsupportedEncodingException,
				IOException, SyntaxError {

		// expect tag token for processing instruction '<?'.
		if( lastToken != Tokens.START_DIRECTIVE ) {
			syntaxError("expected an XML declaration.");
		}
		lastToken = scanner.getToken();
		// expect name token for processing instruction target.
		if( lastToken != Tokens.NAME_TOKEN ) {
			syntaxError("expected 'xml' target of XML declaration.");
		}
		// The target's text goes to the builder as it stands; the parser does not compare it with
		// "xml".
		builder.buildDeclaration(scanner.getText());
		lastToken = scanner.getToken();
		// parse XML declaration attributes up to the closing '?>'.
		String declared = "UTF-8";
		while( lastToken != Tokens.END_DIRECTIVE ) {
			// Each attribute also reaches the builder through parseAttribute, and the loop
			// advances only through that call.
			String[] attribute = parseAttribute();
			if( attribute[0].equals("encoding") ) {
				declared = attribute[1];
			}
		}
		// check the scanner internals versus the declaration.
		checkEncoding(declared, scanner.getEncoding());
		// get token after XML declaration.
		lastToken = scanner.getToken();
	}

	/**
	 * Parses an XML processing instruction.
	 */
	protected void parseInstruction() throws IOException, SyntaxError {

		// expect name token for processing instruction target.
		lastToken = scanner.getToken();
		if( lastToken != Tokens.NAME_TOKEN ) {
			syntaxError("expected target of XML processing instruction.");
		}
		// The pseudo-attributes that follow reach the builder through buildAttribute after
		// buildInstruction; their returned pairs are not used.
		builder.buildInstruction(scanner.getText());
		lastToken = scanner.getToken();
		// parse XML instruction attributes.
		while( lastToken != Tokens.END_DIRECTIVE ) {
			parseAttribute();
		}
		lastToken = scanner.getToken();
	}

	/**
	 * Parses a doctype declaration: the root element, the external
	 * identifiers and the internal subset.
	 */
	protected void parseDoctype() throws IOException,
				SyntaxError, SemanticError {

		lastToken = scanner.getToken();
		// expect name token for root element node name.
		if( lastToken != Tokens.NAME_TOKEN ) {
			syntaxError("expected root element of XML doctype.");
		}
		// The public and system identifiers and the internal subset stay null unless the doctype
		// gives them.
		String rootID = scanner.getText();
		String publicID = null;
		String systemID = null;
		String internal = null;
		lastToken = scanner.getToken();
		// parse external identifiers and internal subset up to the closing '>'.
		while( lastToken != Tokens.END_DOCTYPE ) {

			switch( lastToken ) {
			case Tokens.KEY_WORD:
				// keyword of the external identifier.
				String keyword = scanner.getText();
				// Moves past the keyword so that parseQuotedValue starts on the first quoted
				// value.
				lastToken = scanner.getToken();
				if( keyword.equals("PUBLIC") ) {
					// PUBLIC is followed by two quoted values, the public and then the system
					// identifier; any other keyword is followed by the system identifier alone.
					// For PUBLIC "a" "b", publicID is "a" and systemID is "b".
					publicID = parseQuotedValue();
				}
				systemID = parseQuotedValue();
				break;
			case Tokens.ESCAPE_TEXT:
				// The internal subset arrives as one escaped-text token and is passed on unparsed;
				// a second one replaces the first.
				internal = scanner.getText();
				lastToken = scanner.getToken();
				break;
			default :
				syntaxError("expected '>' ending doctype declaration.");
				break;
			}
		}
		// The doctype reaches the builder in one call, only once its closing '>' has been found.
		builder.buildDoctype(rootID, publicID, systemID, internal);
		lastToken = scanner.getToken();
	}

	/**
	 * Parses an element tree: the start tag, its attributes, the content
	 * and the closing tag.
	 */
	protected void parseElement() throws IOException,
			SyntaxError, SemanticError {

		lastToken = scanner.getToken();
		// expect name token for element node name.
		if( lastToken != Tokens.NAME_TOKEN ) {
			syntaxError("expected name token of XML element.");
		}
		// startElement comes before the attributes are parsed, so each buildAttribute call that
		// follows belongs to this element.
		builder.startElement(scanner.getText());
		lastToken = scanner.getToken();
		// parse XML element attributes.
		while( lastToken != Tokens.END_OPENING
				&& lastToken != Tokens.END_CLOSING ) {

			// The loop ends at END_OPENING for an element with content, or at END_CLOSING for one
			// without, which skips straight to endElement.
			parseAttribute();
		}
		// parse content (or further children) of a non-empty element.
		if( lastToken == Tokens.END_OPENING ) {

			lastToken = scanner.getToken();
			// Children are parsed until the closing tag starts, and nested elements recurse
			// through parseAnyContent.
			while( lastToken != Tokens.START_CLOSING ) {
				parseAnyContent();
			}
			// 1. expect and parse the closing tag; the scanner matched its name.
			lastToken = scanner.getToken();
			// expect name token for element node name.
			if( lastToken != Tokens.NAME_TOKEN ) {
				syntaxError("expected name token of XML element.");
			}
			scanner.getText();
			// 2. expect accepting tag closer.
			lastToken = scanner.getToken();
			if( lastToken != Tokens.END_CLOSING ) {
				syntaxError("expected '>' ending XML closing tag.");
			}
		}
		// endElement is reached on both paths, so every startElement is matched by exactly one
		// endElement.
		builder.endElement();
		// Leaves lastToken on the token after this element for the caller's loop.
		lastToken = scanner.getToken();
	}

	/**
	 * Parses an XML attribute and hands it to the builder.
	 *
	 * @return the name and the decoded value of the attribute.
	 */
	protected String[] parseAttribute() throws IOException, SyntaxError,
			SemanticError {

		// The caller must leave lastToken on the attribute name.
		if( lastToken != Tokens.NAME_TOKEN ) {
			syntaxError("expected name token of XML attribute.");
		}
		String name = scanner.getText();
		// move on to the quoted value.
		lastToken = scanner.getToken();
		String value = parseQuotedValue();
		builder.buildAttribute(name, value);
		// The pair lets parseDeclaration pick out the encoding; the other callers ignore it.
		return new String[] { name, value };
	}

	/**
	 * Parses a run of text, whitespace and entity references; the builder
	 * decides whether layout is kept.
	 */
	protected void parseTextContent() throws IOException, SyntaxError,
			SemanticError {

		if( lastToken != Tokens.SPACE_TEXT && lastToken != Tokens.PRINT_TEXT &&
			lastToken != Tokens.ENTITY_REF ) {
			syntaxError("expected printing or whitespace text.");
		}

		// print records whether the run held anything other than whitespace, and an entity
		// reference counts as printing.
		boolean print = false;
		StringBuilder buffer = new StringBuilder();
		// Consecutive text, whitespace and entity tokens are merged into a single buildText call.
		// In "  &amp; x", the whitespace, the decoded reference and the text form one string with
		// print set. A run of whitespace alone between tags is passed with print false.
		while( lastToken == Tokens.SPACE_TEXT ||
			lastToken == Tokens.PRINT_TEXT  ||
			lastToken == Tokens.ENTITY_REF ) {

			switch( lastToken ) {
			case Tokens.PRINT_TEXT :
				print = true;
				buffer.append(scanner.getText());
				break;
			case Tokens.SPACE_TEXT :
				buffer.append(scanner.getText());
				break;
			case Tokens.ENTITY_REF :
				print = true;
				buffer.append(decodeEntity(scanner.getText()));
				break;
			}
			// The loop stops on the first markup token and leaves it in lastToken for the caller.
			lastToken = scanner.getToken();
		}
		builder.buildText(buffer.toString(), print);
	}

	/**
	 * Parses a CDATA section.
	 */
	protected void parseEscapedData() throws IOException, SyntaxError,
			SemanticError {

		// expect character data token.
		lastToken = scanner.getToken();
		if( lastToken != Tokens.ESCAPE_TEXT ) {
			syntaxError("expected escaped character data.");
		}
		// The escaped text is handed to the builder as it is, with no entity decoding.
		builder.buildData(scanner.getText());
		lastToken = scanner.getToken();
		// expect closer of CDATA section.
		if( lastToken != Tokens.END_CDATA ) {
			syntaxError("expected ']]>' ending CDATA section.");
		}
		lastToken = scanner.getToken();
	}

	/**
	 * Parses an XML comment.
	 */
	protected void parseComment() throws IOException, SyntaxError {

		// expect character data for the comment text.
		lastToken = scanner.getToken();
		if( lastToken != Tokens.ESCAPE_TEXT ) {
			syntaxError("expected comment text.");
		}
		builder.buildComment(scanner.getText());
		lastToken = scanner.getToken();
		// expect closer of comment.
		if( lastToken != Tokens.END_COMMENT ) {
			syntaxError("expected '-->' ending XML comment.");
		}
		lastToken = scanner.getToken();
	}
}
