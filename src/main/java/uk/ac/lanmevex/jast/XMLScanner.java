/*
 * Turns XML text into a queue of tokens, with names, values and character data in a parallel
 * textQueue, keeping one character of lookahead in lastChar. Each call to scanAnyContent
 * dispatches on the pending character to one scanner for the declaration, an instruction, doctype,
 * comment, CDATA section, tag, '&' reference or text run. The scanners shown here leave lastChar
 * on the first character after what they consumed, so the next call can dispatch again.
 * symbolStack names the open elements and the construct being scanned: it is pushed on entry,
 * popped on exit, and closing tags are matched against its top.
 */
package uk.ac.lanmevex.jast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * This scanner transforms XML into a series of tokens.
 */
public class XMLScanner extends BasicScanner {
  /**
   * Constructs an XML scanner with a given input text file name and language encoding.
   *
   * @param file the text file for input.
   * @param encoding the language encoding of the input.
   * @throws IOException if file cannot be read.
   */
  public XMLScanner(File file,String encoding)
    throws FileNotFoundException,UnsupportedEncodingException {
    super(file,encoding);
  }

  /**
   * Constructs an XML scanner with a given input Web document and language encoding.
   *
   * @param url the Web location of the document.
   * @param encoding the language encoding of the input.
   * @throws IOException if file cannot be read.
   */
  public XMLScanner(URL url,String encoding)
    throws IOException,UnsupportedEncodingException {
    super(url,encoding);
  }

  /**
   * Constructs an XML scanner with a given input stream and language encoding.
   *
   * @param stream the stream data for input.
   * @param encoding the language encoding of the input.
   */
  public XMLScanner(InputStream stream,String encoding)
    throws UnsupportedEncodingException {
    super(stream,encoding);
  }

  /**
   * Constructs an XML scanner with a given input reader and language encoding.
   *
   * @param reader the reader for input.
   * @param encoding the language encoding of the input.
   */
  public XMLScanner(Reader reader,String encoding) {
    super(reader,encoding);
  }

  public String getContext() {
    String context = super.getContext();
    return (context == "") ? "Document" : context;
  }


  /**
   * After '<' one or two more characters are read: '</' is a closing tag, '<?' an instruction,
   * '<!-' a comment, '<![' a CDATA section, any other '<!' a doctype and any other '<' an opening
   * tag, so the called scanner starts on the first character it must check.
   */
  protected void scanAnyContent()
    throws UnsupportedEncodingException,IOException,SyntaxError {
    // Nothing has been read on the first call and lastChar is still 0, so the document has to
    // begin with the XML declaration.
    if (lastChar == 0) {
        scanDeclaration();
    }

    switch (lastChar) {
    case -1:
      tokenQueue.addLast(Tokens.END_OF_INPUT);
      break;
    case '&':
        scanEntityReference();
      break;
    case '<':
      lastChar = input.read();
      switch (lastChar) {
      case '/':
        lastChar = input.read();
        scanCloseElement();
        break;
      case '?':
        lastChar = input.read();
        scanInstruction();
        break;
      case '!':
        lastChar = input.read();
        switch (lastChar) {
        case '-':
          scanComment();
          break;
        case '[':
          scanEscapedData();
          break;
        default:
          scanDoctype();
          break;
        }
        break;
      default:
        scanOpenElement();
      }
      break;
    default:
      scanTextContent();
    }
  }


  /**
   * Reads the first character and requires an '<?xml ...?>' declaration, queuing START_DIRECTIVE,
   * the target, its attributes and END_DIRECTIVE.
   */
  private void scanDeclaration()
    throws UnsupportedEncodingException,IOException,SyntaxError {
    symbolStack.addLast("Declaration");
    lastChar = input.read();

    switch (lastChar) {
    case ' ':
      syntaxError("illegal whitespace before XML declaration.");
    case -1:
      syntaxError("unexpected end of input; document is empty.");
    // A first character other than '<', a space or end of input is reported as a decoding fault
    // naming the stream's encoding.
    default:
      encodingError(
        "stream decoding fault; " +
        "expected encoding '" + encoding + "'."
      );
      break;
    case '<':
      if (!scanExactly("<?"))
        syntaxError("expected '<?' starting XML declaration.");
      tokenQueue.addLast(Tokens.START_DIRECTIVE);

      scanNameToken();
      String nameToken = textQueue.peekLast();

      if (!nameToken.equalsIgnoreCase("xml"))
        syntaxError("expected target 'xml' in XML declaration.");

      skipSpace();

      // Attributes are read until the pending character is '?', which must then begin '?>'.
      while (lastChar != '?') {
        scanAttribute();
        skipSpace();
      }

      if (!scanExactly("?>"))
        syntaxError("expected '?>' closing XML declaration.");

      tokenQueue.addLast(Tokens.END_DIRECTIVE);
      break;
    }

    symbolStack.removeLast();
  }


  /**
   * Parses an instruction body as name=value attributes; the target 'xml', in any case, is
   * rejected because scanDeclaration requires that name.
   */
  private void scanInstruction()
    throws IOException,SyntaxError {
    tokenQueue.addLast(Tokens.START_DIRECTIVE);
    symbolStack.addLast("Instruction");

    scanNameToken();
    String nameToken = textQueue.peekLast();

    if (nameToken.equalsIgnoreCase("xml"))
      syntaxError("illegal target 'xml' for XML instruction.");

    skipSpace();

    while (lastChar != '?') {
      scanAttribute();
      skipSpace();
    }

    if (!scanExactly("?>"))
      syntaxError("expected '?>' closing XML instruction.");

    tokenQueue.addLast(Tokens.END_DIRECTIVE);
    symbolStack.removeLast();
  }


  /**
   * Scans '<!DOCTYPE root', an optional PUBLIC or SYSTEM identifier with quoted values and an
   * optional bracketed internal subset, then consumes the closing '>'.
   */
  private void scanDoctype()
    throws IOException,SyntaxError {
    symbolStack.addLast("Doctype");
    tokenQueue.addLast(Tokens.START_DOCTYPE);

    if (!scanExactly("DOCTYPE"))
      syntaxError("expected '<!DOCTYPE' starting XML doctype.");

    skipSpace();
    scanNameToken();
    skipSpace();

    if ((lastChar != '[') && (lastChar != '>')) {
      scanKeyword();

      String keyword = textQueue.peekLast();
      if (!keyword.equals("PUBLIC") && !keyword.equals("SYSTEM"))
        syntaxError("expected 'PUBLIC' or 'SYSTEM' identifier.");

      skipSpace();

      // Values are read until '[', '>' or '<', so both PUBLIC "id" "uri" and SYSTEM "uri" pass.
      while ((lastChar != '[') && (lastChar != '>') && (lastChar != '<')) {
        scanQuotedValue();
        skipSpace();
      }
    }

    // The internal subset is not parsed: everything up to the first ']' is queued as one
    // ESCAPE_TEXT, and the ']' is skipped.
    if (lastChar == '[') {
      lastChar = input.read();

      StringBuilder contents = new StringBuilder();

      while (lastChar != ']') {
        if (lastChar == -1)
          syntaxError("expected ']' ending grammar declarations.");

        contents.appendCodePoint(lastChar);
        lastChar = input.read();
      }

      tokenQueue.addLast(Tokens.ESCAPE_TEXT);
      textQueue.addLast(contents.toString());
      lastChar = input.read();

      skipSpace();
    }

    if (lastChar != '>')
      syntaxError("expected '>' ending XML doctype.");

    tokenQueue.addLast(Tokens.END_DOCTYPE);
    lastChar = input.read();
    symbolStack.removeLast();
  }


  private void scanComment()
    throws IOException,SyntaxError {
    symbolStack.addLast("Comment");
    tokenQueue.addLast(Tokens.START_COMMENT);

    if (!scanExactly("--"))
      syntaxError("expected '<--' starting XML comment.");

    StringBuilder contents = new StringBuilder();

    // The loop stops once the previous and pending characters are both '-', after the first of
    // them was appended: for '<!--ab-->' it appends 'a', 'b' and '-', stops on the second '-', and
    // 'ab' is queued below.
    for (int preChar = 0;
      (preChar != '-') || (lastChar != '-');
      preChar = lastChar, lastChar = input.read()) {
      if (lastChar == -1)
        syntaxError("expected '-->' ending XML comment.");

      contents.appendCodePoint(lastChar);
    }

    // The pending character is still the second '-', so '->' completes the '-->'.
    if (!scanExactly("->"))
      syntaxError("expected '-->' ending XML comment.");

    tokenQueue.addLast(Tokens.ESCAPE_TEXT);
    textQueue.addLast(contents.substring(0,contents.length() - 1));
    tokenQueue.addLast(Tokens.END_COMMENT);
    symbolStack.removeLast();
  }


  /**
   * After '>' the element name stays on symbolStack until its closing tag pops it; a self-closing
   * '/>' queues END_CLOSING and pops it at once, so both forms end with the same token.
   */
  private void scanOpenElement()
    throws IOException {
    tokenQueue.addLast(Tokens.START_OPENING);

    scanNameToken();
    String nameToken = textQueue.peekLast();

    symbolStack.addLast(nameToken);

    if (nameToken.equalsIgnoreCase("xml"))
      syntaxError("illegal name token 'xml' for XML element.");

    skipSpace();

    while (lastChar != '>' && lastChar != '/' && lastChar != '<') {
      scanAttribute();
      skipSpace();
    }

    switch (lastChar) {
    case '>':
      lastChar = input.read();
      tokenQueue.addLast(Tokens.END_OPENING);
      break;
    case '/':
      if (!scanExactly("/>"))
        syntaxError("expected '/>' ending XML self-closing tag.");

      tokenQueue.addLast(Tokens.END_CLOSING);   // element end
      symbolStack.removeLast();
      break;
    default:
      syntaxError("expected '>' ending XML opening tag.");
    }
  }

  /**
   * Compares the closing name with the innermost open element; a null stack top means no element
   * is open, reported as a superfluous tag rather than a mismatch.
   */
  private void scanCloseElement()
    throws IOException,SyntaxError {
    tokenQueue.addLast(Tokens.START_CLOSING);

    scanNameToken();
    String matching = textQueue.peekLast();
    String identifier = symbolStack.peekLast();

    if (!matching.equals(identifier)) {
      if (identifier == null)
        syntaxError("superfluous closing tag '" + matching + "'.");
      else
        syntaxError(
          "mismatched closing tag '" + matching + "' " +
          "for opening tag '" + identifier + "'."
        );
    }

    if (lastChar != '>')
      syntaxError("expected '>' ending XML closing tag.");

    tokenQueue.addLast(Tokens.END_CLOSING);   // element end
    lastChar = input.read();
    symbolStack.removeLast();
  }


  /**
   * The name is pushed with an '@' prefix only while its '=' and quoted value are read.
   */
  private void scanAttribute()
    throws IOException,SyntaxError {
    scanNameToken();
    String identifier = "@" + textQueue.peekLast();
    symbolStack.addLast(identifier);

    skipSpace();

    if (lastChar != '=')
      syntaxError("expected '=' after XML attribute name.");

    lastChar = input.read();
    skipSpace();

    scanQuotedValue();
    symbolStack.removeLast();
  }


  /**
   * Gathers characters up to the next '<', '&' or end of input into one token; a bare '>' is
   * rejected.
   */
  private void scanTextContent()
    throws IOException,SyntaxError {
    StringBuilder contents = new StringBuilder();
    boolean hasContent = false;

    while (lastChar != '<' && lastChar != '&' && lastChar != -1) {
      if (lastChar == '>')
        syntaxError("Illegal character '>' in text content.");

      // One non-whitespace character is enough to make the whole run content (PRINT_TEXT) rather
      // than whitespace only (SPACE_TEXT).
      hasContent |= !Character.isWhitespace(lastChar);
      contents.appendCodePoint(lastChar);
      lastChar = input.read();
    }

    tokenQueue.addLast(hasContent? Tokens.PRINT_TEXT : Tokens.SPACE_TEXT);
    textQueue.addLast(contents.toString());
  }


  /**
   * anteChar and prevChar hold the two characters before the pending one, so the loop ends on ']]'
   * followed by '>'.
   */
  private void scanEscapedData()
    throws IOException,SyntaxError {
    symbolStack.addLast("Data");
    tokenQueue.addLast(Tokens.START_CDATA);

    if (!scanExactly("[CDATA["))
      syntaxError("expected '<![CDATA[' starting escaped XML data.");

    int anteChar = 0;
    int prevChar = 0;
    StringBuilder contents = new StringBuilder();

    // read until the closing "]]>" sequence
    while ((anteChar != ']') || (prevChar != ']') || (lastChar != '>')) {
      if (lastChar == -1)
        syntaxError("expected ']]>' ending escaped XML data.");

      contents.appendCodePoint(lastChar);
      anteChar = prevChar;
      prevChar = lastChar;
      lastChar = input.read();
    }

    lastChar = input.read();
    tokenQueue.addLast(Tokens.ESCAPE_TEXT);
    // Both ']' were appended before the loop stopped: '<![CDATA[x]]>' appends 'x', ']', ']' and
    // queues 'x'.
    textQueue.addLast(contents.substring(0,contents.length() - 2));
    tokenQueue.addLast(Tokens.END_CDATA);
    symbolStack.removeLast();
  }
}
