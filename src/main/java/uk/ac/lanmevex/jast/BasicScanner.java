/*
 * Turns a character stream into tokens for derived scanners, reading one character at a time into
 * lastChar, which holds the next unconsumed character. Each scan method starts on lastChar and
 * leaves it on the first character after what it matched, so the methods chain without re-reading.
 * Each one appends to tokenQueue and, for tokens that carry text, to textQueue in the same order.
 * getToken takes from the first queue and refills it through scanAnyContent, while getText takes
 * from the second. Errors go through Logging, located by getContext and by the wrapped reader's
 * line count.
 */
package uk.ac.lanmevex.jast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

/**
 * JAST abstract Scanner.  Splits a character stream into a queue of
 * tokens (see {@link Tokens}) and a queue of the texts that go with them.
 * Derived scanners recognise the markup of their language in
 * {@link #scanAnyContent()}, with the common lexical methods given here.
 * One character of lookahead is kept in <code>lastChar</code>, which is 0
 * before the first read and -1 at the end of input.
 */

public abstract class BasicScanner extends Logging implements Closeable {

  /**
   * Wrapped so that its line count is the number of line breaks read so far, counting from 0.
   */
  protected LineNumberReader input;

  protected int lastChar;

  protected String encoding;

  protected Deque<Integer> tokenQueue;

  protected Deque<String> textQueue;

  /**
   * Read head to tail by getContext, so the outermost symbol must sit at the head.
   */
  protected Deque<String> symbolStack;

// Construction

  protected BasicScanner(
    File file,
    String encoding)

    throws FileNotFoundException, UnsupportedEncodingException {

    this (new InputStreamReader (new FileInputStream (file), encoding), encoding);
  }

  protected BasicScanner(
    URL url,
    String encoding)

    throws IOException, UnsupportedEncodingException {

    this (new InputStreamReader (url.openStream (), encoding), encoding);
  }

  protected BasicScanner(
    InputStream stream,
    String encoding)

    throws UnsupportedEncodingException {

    this (new InputStreamReader (stream, encoding), encoding);
  }

  protected BasicScanner(
    Reader reader,
    String encoding) {

// Count only the line breaks read, not the end of input...

    this.input = new LineNumberReader (reader) {

      // LineNumberReader.read already folds "\r", "\n" and "\r\n" into a single '\n', so each kind
      // of line break is counted once here.
      private int lines = 0;

      public int read()

        throws IOException {

        int character = super.read();

        if (character == '\n') {
          lines++;
        };

        return character;
      }

      // When lastChar is itself a '\n', it has already been counted, so the scanner reports the
      // number of the line that break starts.
      public int getLineNumber() {

        return lines;
      }
    };
    this.encoding = encoding;

    // 0 is neither a space nor a name start, so the scan methods match nothing until a derived
    // scanner reads the first character.
    lastChar = 0;
    tokenQueue = new ArrayDeque<Integer> ();
    textQueue = new ArrayDeque<String> ();
    symbolStack = new ArrayDeque<String> ();
  }

  public void close()

    throws IOException {

    input.close();
  }

// Methods

  /**
   * Scans the next item of content into the token and text queues.
   * Queues at least one token; -1 at the end of input.
   */

  protected abstract void scanAnyContent()

    throws UnsupportedEncodingException, IOException, SyntaxError;

  /**
   * Obtains the next token, scanning more content when none is queued.
   * @return the next token, as numbered in {@link Tokens}.
   */

  public int getToken()

    throws IOException, SyntaxError {

    // scanAnyContent must queue at least one token, because removeFirst throws
    // NoSuchElementException on an empty queue.
    if (tokenQueue.isEmpty()) {
      scanAnyContent ();
    };

    return tokenQueue.removeFirst();
  }

  /**
   * Obtains the next text, in the order that the tokens carrying
   * text were queued.
   * @return the text of the next token that carries one.
   */

  public String getText() {

    // The text queue runs apart from the token queue: OPEN_QUOTE and CLOSE_QUOTE queue no text, so
    // call this only after a token that carries one. It returns null when no text is queued.
    return textQueue.pollFirst();
  }

  /**
   * Obtains the encoding with which the input is decoded.
   * @return the actual encoding of the input.
   */

  public String getEncoding() {

    return encoding;
  }

  /**
   * Obtains the line number of the character of lookahead.
   * @return the line number, counting from 1.
   */

  public int getLineNumber() {

    return input.getLineNumber() + 1;
  }

  /**
   * Obtains the context of the scan-point as a path of the symbols
   * on the symbol stack, such as "/Catalogue/Film/@date".
   * @return the context, exactly "" when the symbol stack is empty.
   */

  public String getContext() {

    if (symbolStack.isEmpty()) {
      return "";
    };

    StringBuilder context = new StringBuilder ();

    // With "Catalogue" at the head and "Film" after it, this builds "/Catalogue/Film".
    for (String symbol : symbolStack) {
      context.append('/');
      context.append(symbol);
    };

    return context.toString();
  }

  /**
   * Obtains whether the scanner has reached the end of the input.
   * @return whether the end of the stream has been reached.
   */

  public boolean endOfStream() {

    // Only -1 counts, so a scanner that has not read yet (lastChar 0) is not at its end.
    return (lastChar == -1);
  }

// Scanning

  /**
   * Skips any whitespace from the last character on.
   */

  protected void skipSpace()

    throws IOException {

    while (isSpace (lastChar)) {
      lastChar = input.read();
    };
  }

  /**
   * Matches the given characters from the last character on.
   * On success, the last character is the one after the match.
   * @param sequence the characters to match.
   * @return whether all characters matched.
   */

  protected boolean scanExactly(
    String sequence)

    throws IOException {

    for (int index = 0; index < sequence.length(); index++) {
      // On a mismatch the characters matched so far stay consumed: "<!--" against "<!x" returns
      // false with lastChar on 'x', so another sequence cannot be tried from the same start.
      if (lastChar != sequence.charAt(index)) {
        return false;
      };

      lastChar = input.read();
    };

    return true;
  }

  /**
   * Scans an XML name from the last character on, queueing NAME_TOKEN
   * with the name as its text.
   */

  protected void scanNameToken()

    throws IOException, SyntaxError {

    // syntaxError always throws, so the loop below never runs on a bad start.
    if (!isNameStart (lastChar)) {
      syntaxError ("expected name token at " + describe (lastChar) + ".");
    };

    StringBuilder name = new StringBuilder ();

    // Digits, '-' and '.' may follow a name start but never begin a name; "a1-b" scans whole and
    // stops at the first other character.
    while (isNameStart (lastChar) || isNameChar (lastChar)) {
      name.appendCodePoint(lastChar);
      lastChar = input.read();
    };

    tokenQueue.addLast(Tokens.NAME_TOKEN);
    textQueue.addLast(name.toString());
  }

  /**
   * Scans a keyword of letters from the last character on, skipping a
   * leading '#', queueing KEY_WORD with the keyword as its text.
   */

  protected void scanKeyword()

    throws IOException, SyntaxError {

    // The '#' is consumed but not kept: "#PCDATA" queues the text "PCDATA".
    if (lastChar == '#') {
      lastChar = input.read();
    };

    if (!Character.isLetter (lastChar)) {
      syntaxError ("expected keyword at " + describe (lastChar) + ".");
    };

    StringBuilder keyword = new StringBuilder ();

    // Only letters continue a keyword, so a digit or '-' ends it and stays in lastChar.
    while (Character.isLetter (lastChar)) {
      keyword.appendCodePoint(lastChar);
      lastChar = input.read();
    };

    tokenQueue.addLast(Tokens.KEY_WORD);
    textQueue.addLast(keyword.toString());
  }

  /**
   * Scans a value in single or double quotes from the last character on,
   * queueing OPEN_QUOTE, then PRINT_TEXT for each run of text and ENTITY_REF
   * for each entity reference, then CLOSE_QUOTE.  The last character is the
   * one after the closing quote.
   */

  protected void scanQuotedValue()

    throws IOException, SyntaxError {

    // The opening character is kept so that only the same kind of quote closes the value; the
    // other kind is ordinary text, as in "it's".
    int quote = lastChar;

    if ((quote != '"') && (quote != '\'')) {
      syntaxError ("expected quote opening value at " + describe (lastChar) + ".");
    };

    tokenQueue.addLast(Tokens.OPEN_QUOTE);
    lastChar = input.read();

    StringBuilder text = new StringBuilder ();

    while (lastChar != quote) {
      switch (lastChar) {

        // syntaxError throws, so an unclosed value ends here instead of looping on -1.
        case -1:

          syntaxError ("expected quote closing value.");
          break;

        case '<':

          syntaxError ("illegal character '<' in quoted value.");
          break;

        case '&':

          // The run is flushed before the reference so tokens keep document order: "a&amp;b"
          // queues OPEN_QUOTE, PRINT_TEXT "a", ENTITY_REF "&amp;", PRINT_TEXT "b", CLOSE_QUOTE.
          queueText (text);
          scanEntityReference ();
          break;

        default:

          text.appendCodePoint(lastChar);
          lastChar = input.read();
      };
    };

    // An empty value queues no PRINT_TEXT, only OPEN_QUOTE and CLOSE_QUOTE.
    queueText (text);
    tokenQueue.addLast(Tokens.CLOSE_QUOTE);
    lastChar = input.read();
  }

  /**
   * Scans an entity reference from the '&amp;' in the last character on,
   * queueing ENTITY_REF with the whole reference, such as "&amp;amp;", as
   * its text: a name, or a decimal or hexadecimal character number.
   */

  protected void scanEntityReference()

    throws IOException, SyntaxError {

    StringBuilder entity = new StringBuilder ("&");
    lastChar = input.read();

    if (lastChar == '#') {
      entity.append('#');
      lastChar = input.read();

      // Only a lower-case 'x' selects hexadecimal; "&#X3C;" takes the decimal path, finds no digit
      // at 'X' and raises the digits error.
      boolean isHex = (lastChar == 'x');
      int radix = isHex ? 16 : 10;

      if (isHex) {
        entity.append('x');
        lastChar = input.read();
      };

      // Marks where the digits begin, so that an empty run such as "&#;" or "&#x;" is caught
      // below.
      int start = entity.length();

      // Character.digit applies the radix: "&#x3C;" collects "3C" and "&#60;" collects "60".
      while ((lastChar != -1) && (Character.digit (lastChar, radix) >= 0)) {
        entity.appendCodePoint(lastChar);
        lastChar = input.read();
      };

      if (entity.length() == start) {
        syntaxError ("expected digits in character reference '" + entity + "'.");
      };
    } else {
      if (!isNameStart (lastChar)) {
        syntaxError ("expected entity name after '&'.");
      };

      while (isNameStart (lastChar) || isNameChar (lastChar)) {
        entity.appendCodePoint(lastChar);
        lastChar = input.read();
      };
    };

    // Only the form is checked here; whether the name is known or the number is a character is
    // not.
    if (lastChar != ';') {
      syntaxError ("expected ';' ending entity reference '" + entity + "'.");
    };

    entity.append(';');
    lastChar = input.read();

    tokenQueue.addLast(Tokens.ENTITY_REF);
    textQueue.addLast(entity.toString());
  }

// Helpers

  private void queueText(
    StringBuilder text) {

    // Empty runs are skipped and the builder is emptied for reuse, so each run is queued once.
    if (text.length() > 0) {
      tokenQueue.addLast(Tokens.PRINT_TEXT);
      textQueue.addLast(text.toString());
      text.setLength(0);
    };
  }

  private static boolean isSpace(
    int character) {

    return (character == ' ') || (character == '\t') ||
      (character == '\n') || (character == '\r');
  }

  private static boolean isNameStart(
    int character) {

    // Rejects 0 and -1, so neither the initial value nor end of input can start a name.
    return (character > 0) &&
      (Character.isLetter (character) || (character == '_') || (character == ':'));
  }

  private static boolean isNameChar(
    int character) {

    if (character <= 0) {
      return false;
    };

    switch (Character.getType (character)) {

      case Character.DECIMAL_DIGIT_NUMBER:
      case Character.LETTER_NUMBER:
      case Character.NON_SPACING_MARK:
      case Character.COMBINING_SPACING_MARK:

        return true;

      default:

        return (character == '-') || (character == '.') || (character == 0xB7);
    }
  }

  private static String describe(
    int character) {

    if (character == -1) {
      return "end of input";
    };

    return "'" + new String (Character.toChars (character)) + "'";
  }
}
