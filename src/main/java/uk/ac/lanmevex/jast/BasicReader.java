/*
 * Holds the state shared by readers: the token source, the lexicon that decodes entities, the
 * validation mode and a one-token lookahead in lastToken. Subclasses advance by assigning
 * scanner.getToken() to lastToken and rely on the helpers here to read quoted values, decode
 * entities and check the declared encoding; each helper leaves lastToken on the token after what
 * it consumed.
 */
package uk.ac.lanmevex.jast;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import uk.ac.lanmevex.jast.valid.Validation;

/**
 * JAST abstract Reader.  Provides common methods for the ASTReader
 * and other derived classes with common methods used for document
 * parsing and reading.
 */

public abstract class BasicReader extends Logging implements Closeable {

  /**
   * Source of tokens, their text, the actual encoding and position information.
   */
  protected BasicScanner scanner;

  /**
   * Decodes entity references and is shared with entity processing; setLexicon replaces it.
   */
  protected Lexicon lexicon;

  protected Validation validation;

  /**
   * The current token; every parse step reads it on entry and leaves it on the next unconsumed
   * token.
   */
  protected int lastToken;

// Construction

  protected BasicReader(
    BasicScanner scanner,
    Lexicon lexicon) {

    this.scanner = scanner;
    this.lexicon = lexicon;

    // The default IGNORE makes ASTReader skip processing doctype entity declarations.
    validation = Validation.IGNORE;
  }

  protected BasicReader(
    BasicScanner scanner) {

    this.scanner = scanner;
    lexicon = new Lexicon ();

    validation = Validation.IGNORE;
  }

  public void close()

    throws IOException {

    // Closing the reader closes the scanner and therefore its input.
    scanner.close();
  };

// Methods

  /**
   * Obtains the encoding used by the underlying scanner.
   * @return the encoding actually used by the document.
   */

  public String getEncoding() {

    return scanner.getEncoding();
  }

  /**
   * Verifies the declared encoding used is valid.
   * Checks the declared (metadata) encoding versus the actual encoding.
   * If these differ, reports an encoding error.
   * @param declared the declared encoding used by the metadata.
   * @param actual the actual encoding used by the document.
   */

  protected void checkEncoding(
    String declared,
    String actual)

    throws UnsupportedEncodingException {

// Raise a decoding error if the document is non-compliant...

    if (!declared.equalsIgnoreCase(actual)) {
      // The comparison ignores case, so "utf-8" matches "UTF-8".
      encodingError ("stream decoding with '" + actual +
        "', when document declared '" + declared + "'.");
    };

// Grab Latin characters for ISO-8859-1 encoding...

    if (declared.equalsIgnoreCase("ISO-8859-1")) {
      // Adds Latin character entries to the lexicon when the declared encoding is ISO-8859-1.
      lexicon.addLatinCharacters ();
    };
  }

  /**
   * Obtains the last line number streamed by the underlying scanner.
   * Useful for returning line information about scanned tokens.
   * @return the line number where the last token was returned.
   */

  protected int getLineNumber() {

    // Reports one less than the scanner's own line count.
    return scanner.getLineNumber() - 1;
  }

  /**
   * Obtains the context of the last scanned sequence at scan-point.
   * Returns the information on the scan position from the scanner.
   * @return the context at the time of parsing.
   */

  protected String getContext() {

    return (scanner.getContext());
  }

  /**
   * Obtains whether the scanner has reached end of stream.
   * @return whether end of the stream has been reached.
   */

  protected boolean endOfStream() {

    return (scanner.endOfStream());
  }

  /**
   * Sets the document to be internal-entity-processed.
   * Useful to avoid processing internal entities when dealing with
   * previously documented DTD schemas.
   * @param validation whether entity expansion occurs or not.
   */

  public void setValidation (
    Validation validation) {

    this.validation = validation;
  }

  /**
   * Obtains the Lexicon table of the reader.
   * The lexicon is the dictionary used to translate between parse-tree
   * tokens and document content.
   * @return the lexicon associated with the document where explicit
   * token lookups are required.
   */

  public Lexicon getLexicon () {

    return lexicon;
  }

  /**
   * Sets the lexicon to that of another Lexicon table.
   * Useful for document type reuse over documents of a similar type.
   * @param lexicon an alternate lexicon to use for document parsing.
   */

  public void setLexicon (
    Lexicon lexicon) {

    this.lexicon = lexicon;
  }

// Parsing

  /**
   * Decodes an entity reference with the lexicon, reporting an unknown
   * entity as a syntax error that says where it was found.
   * @param entity the entity reference, such as "&amp;lt;".
   * @return the text that the entity stands for.
   */

  protected String decodeEntity (
    String entity)

    throws SyntaxError {

    try {
      // Lexicon failures are re-reported through syntaxError, so the message goes through the
      // reader's own error reporting.
      return lexicon.decodeEntity(entity);
    }
    catch (SyntaxError ex) {
      syntaxError (ex.getMessage());
      return null;
    }
  }

  /**
   * Scans and parses a quoted string into an XML attribute value string.
   * Obtains the scanner tokens between the quotation marks to decode
   * the string value, and returns the value of the string.
   * Converts character entity references into the literal Unicode values,
   * in order to parse the string as a cohesive Java String object.
   * @return the decoded string as defined by the underlying markup.
   */

  protected String parseQuotedValue ()

    throws IOException, SyntaxError {

// Scan and parse the attribute value string...

    if (lastToken != Tokens.OPEN_QUOTE) {
      // The value must start on an opening-quote token.
      syntaxError ("expected quote opening XML value-string.");
    };

    lastToken = scanner.getToken();
    StringBuilder buffer = new StringBuilder ();

    // Only printing text and entity references are accepted inside the quotes; e.g. a&lt;b arrives
    // as "a", "&lt;", "b" and yields "a<b".
    while (lastToken != Tokens.CLOSE_QUOTE) {
      switch (lastToken) {

        case Tokens.PRINT_TEXT:

          buffer.append(scanner.getText());
          break;

        case Tokens.ENTITY_REF:

          String entityCode = scanner.getText();
          buffer.append(decodeEntity(entityCode));
          break;

        default:

          syntaxError ("expected quote closing XML value-string.");
      };

      lastToken = scanner.getToken();
    };

    // Steps past the closing quote so the caller sees the next token.
    lastToken = scanner.getToken();
    return buffer.toString();
  }
}
