/*
 * Reads an XML Schema document with the ordinary XML parse but a different tree holder:
 * readDocument puts an XMLSchema into the inherited document field before parsing, so XMLReader's
 * declaration and body methods build their nodes into it. The URL constructor fixes UTF-8 as the
 * encoding, while the file constructors leave it to XMLReader or to the caller.
 */
package uk.ac.lanmevex.jast.valid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.xml.XMLSchema;

/**
 * The reader of XML Schema documents. It parses a schema as the XML reader
 * parses any document, but builds the tree into an XMLSchema, which compiles
 * the schema into a grammar on first use.
 */
public class XSDReader extends XMLReader {

	/**
	 * Creates a schema reader for a file, read as UTF-8.
	 * 
	 * @param input the schema file.
	 * @throws FileNotFoundException if file can't be opened for reading.
	 * @throws UnsupportedEncodingException if encoding is not supported.
	 */
	public XSDReader(File input) throws FileNotFoundException,
			UnsupportedEncodingException {

		super(input);
	}

	/**
	 * Creates a schema reader for a file.
	 * 
	 * @param input the schema file.
	 * @param encoding UTF-8 (default) or ISO-8859-1 (Latin1).
	 * @throws FileNotFoundException if file can't be opened for reading.
	 * @throws UnsupportedEncodingException if encoding is not supported.
	 */
	public XSDReader(File input, String encoding) throws FileNotFoundException,
			UnsupportedEncodingException {

		super(input, encoding);
	}

	/**
	 * Creates a schema reader for an URL, read as UTF-8, the encoding
	 * schema documents are written in unless they declare another.
	 * 
	 * @param input the schema URL.
	 * @throws IOException if URL reading fails.
	 * @throws UnsupportedEncodingException if encoding is not supported.
	 */
	public XSDReader(URL input) throws IOException,
			UnsupportedEncodingException {

		super(input, "UTF-8");
	}

	/**
	 * Reads and parses a complete XML Schema document into an XMLSchema.
	 * The grammar is compiled when the schema is first used.
	 * 
	 * @return the XMLSchema holding the tree of the schema document.
	 * @throws UnsupportedEncodingException If encoding is not supported.
	 * @throws IOException If reading fails.
	 * @throws SyntaxError If any deviation from <b>XML 1.0</b> 
	 * lexical grammar occurs.
	 * @throws SemanticError If any XML node is illegal.
	 */
	@Override
	public XMLSchema readDocument() throws UnsupportedEncodingException,
			IOException, SyntaxError, SemanticError {

		// the same parse as XMLReader's, into a schema instead of a plain document
		document = new XMLSchema();
		// Loads the first token before parseDeclaration, which expects lastToken to hold the
		// current token, as every inherited parse step does.
		lastToken = scanner.getToken();

		// The declaration node becomes the first content, and parseDocumentBody adds the rest
		// after it.
		document.addContent(parseDeclaration());
		parseDocumentBody();

		// The cast narrows the field's type to the XMLSchema assigned at the start of this method.
		return (XMLSchema)document;
	}
}
