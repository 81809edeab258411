/*
 * Holds the streamer and lexicon that derived writers share: they encode text with the lexicon,
 * write it to the streamer and report errors at the streamer's current output line through
 * Logging. Closing the writer closes the streamer.
 */
package uk.ac.lanmevex.jast;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * JAST abstract Writer.  Provides common methods for the XMLWriter,
 * the ASTWriter and other derived classes, which write documents to an
 * XML streamer, encoding their text with a lexicon.
 */

public abstract class BasicWriter extends Logging implements Closeable {

  protected XMLStreamer streamer;

  protected Lexicon lexicon;

// Construction

  protected BasicWriter(
    XMLStreamer streamer) {

    this.streamer = streamer;
    // Starts with the default entities until setLexicon replaces it.
    lexicon = new Lexicon ();
  }

  public void close()

    throws IOException {

    streamer.close();
  }

// Methods

  /**
   * Sets the lexicon used to encode text to that of another Lexicon table.
   * Useful to write back the entities that a reader knew.
   * @param lexicon an alternate lexicon to use for document writing.
   */

  public void setLexicon(
    Lexicon lexicon) {

    // Keeps the given instance itself, so entities added to it later also change what this writer
    // encodes.
    this.lexicon = lexicon;
  }

  /**
   * Obtains the line number of the output being written.
   * @return the line number at which the latest content started.
   */

  protected int getLineNumber() {

    return streamer.getLineNumber();
  }

  /**
   * Verifies the declared encoding of the document against the actual
   * encoding of the output.  If these differ, reports an encoding error.
   * @param declared the encoding declared by the document.
   * @param actual the encoding used by the output stream.
   */

  protected void checkEncoding(
    String declared,
    String actual)

    throws UnsupportedEncodingException {

    // Case is ignored, so "utf-8" matches "UTF-8", but another spelling such as "UTF8" does not
    // and raises the error.
    if (!declared.equalsIgnoreCase(actual)) {
      encodingError ("stream encoding with '" + actual +
        "', when document declared '" + declared + "'.");
    };
  }
}
