package uk.ac.lanmevex.jast.build;

import java.io.IOException;

import uk.ac.lanmevex.jast.Lexicon;
import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.valid.Validation;

/**
 * The builder that an {@link XMLParser} hands each parsed construct to.
 * The parser keeps the parsing and the builder keeps the building: an
 * {@link XMLBuilder} builds a Document, an {@link ASTBuilder} builds Java
 * objects. A builder reports its errors at the parser's position, in the
 * parser's lexicon and with the parser's validation.
 */
public interface Builder {

	/**
	 * Sets the lexicon that decodes the document's entities; the parser
	 * passes its own, so that declared entities reach its decoding.
	 *
	 * @param lexicon the parser's lexicon.
	 */
	void setLexicon(Lexicon lexicon);

	/**
	 * Sets what the doctype or schema of the document is used for.
	 *
	 * @param validation the parser's validation.
	 */
	void setValidation(Validation validation);

	/**
	 * Starts building a document.
	 *
	 * @param parser the parser reading the document, whose position the
	 * builder's errors report.
	 */
	void startDocument(XMLParser parser);

	/**
	 * Builds the XML declaration; its attributes follow.
	 *
	 * @param target the target 'xml'.
	 */
	void buildDeclaration(String target);

	/**
	 * Builds a processing instruction; its attributes follow.
	 *
	 * @param target the target of the instruction.
	 */
	void buildInstruction(String target);

	/**
	 * Builds an attribute of the last declaration, instruction or
	 * element started.
	 *
	 * @param name the name of the attribute.
	 * @param value the value, with its entities decoded.
	 * @throws SyntaxError if a Java binding names no package.
	 * @throws SemanticError if the attribute does not fit its owner.
	 */
	void buildAttribute(String name, String value) throws SyntaxError,
			SemanticError;

	/**
	 * Builds the doctype declaration.
	 *
	 * @param rootID the name of the root element.
	 * @param publicID the public identifier, or null.
	 * @param systemID the system identifier, or null.
	 * @param internal the internal subset, or null.
	 * @throws IOException if reading the external grammar fails.
	 * @throws SyntaxError if the grammar has syntactic errors.
	 * @throws SemanticError if the doctype is superfluous or misplaced.
	 */
	void buildDoctype(String rootID, String publicID, String systemID,
			String internal) throws IOException, SyntaxError, SemanticError;

	/**
	 * Starts an element; its attributes and then its content follow.
	 *
	 * @param name the name of the element.
	 * @throws SemanticError if the element cannot be built here.
	 */
	void startElement(String name) throws SemanticError;

	/**
	 * Ends the element started last.
	 *
	 * @throws SemanticError if the element does not fit its parent.
	 */
	void endElement() throws SemanticError;

	/**
	 * Builds a run of text.
	 *
	 * @param text the text, with its entities decoded.
	 * @param isContent <b>true</b> if the text holds printing characters,
	 * <b>false</b> if it is layout.
	 * @throws SemanticError if the text does not fit its element.
	 */
	void buildText(String text, boolean isContent) throws SemanticError;

	/**
	 * Builds the text of a CDATA section.
	 *
	 * @param text the escaped character data.
	 * @throws SemanticError if the data does not fit its element.
	 */
	void buildData(String text) throws SemanticError;

	/**
	 * Builds a comment.
	 *
	 * @param text the text of the comment.
	 */
	void buildComment(String text);

	/**
	 * Ends the document, validating it if requested.
	 *
	 * @throws IOException if reading a schema fails.
	 * @throws SyntaxError if the schema has syntactic errors.
	 * @throws SemanticError if the document is not valid.
	 */
	void endDocument() throws IOException, SyntaxError, SemanticError;

	/**
	 * Returns what was built.
	 *
	 * @return the document or root object built.
	 */
	Object getResult();
}
