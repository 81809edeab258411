/*
 * Gives subclasses one way to raise errors: each report method formats its message through locate
 * and always throws, so code after the call is not reached. The location comes from the subclass's
 * getContext and getLineNumber, read at the moment the error is raised.
 */
package uk.ac.lanmevex.jast;

import java.io.UnsupportedEncodingException;

/**
 * JAST abstract error logger.  Provides the common methods used by the
 * readers, scanners and writers to report syntax, semantic and encoding
 * errors, each saying where the error occurred from the context and the
 * line number that the derived class gives.
 */

public abstract class Logging {

// Location

  /**
   * Obtains the context of the error, such as the path of the node
   * or markup being processed.
   * @return the context at the time of the error.
   */

  protected abstract String getContext();

  /**
   * Obtains the line number at which the error occurred.
   * @return the line number of the input or output being processed.
   */

  protected abstract int getLineNumber();

  /**
   * Formats a message with the location of the error.
   * @param message the description of the error.
   * @return the message prefixed by the context and line number.
   */

  protected String locate(
    String message) {

    return "in " + getContext() + ", line " + getLineNumber() + ": " + message;
  }

// Errors

  /**
   * Reports a syntax error where it occurred.
   * @param message the description of the error.
   * @throws SyntaxError always, carrying the located message.
   */

  protected void syntaxError(
    String message)

    throws SyntaxError {

    // The line goes into the error twice: inside the message and as a value of its own.
    throw new SyntaxError (locate (message), getLineNumber());
  }

  /**
   * Reports a semantic error where it occurred.
   * @param message the description of the error.
   * @throws SemanticError always, carrying the located message.
   */

  protected void semanticError(
    String message)

    throws SemanticError {

    throw new SemanticError (locate (message), getLineNumber());
  }

  /**
   * Reports an encoding error where it occurred.
   * @param message the description of the error.
   * @throws UnsupportedEncodingException always, carrying the located message.
   */

  protected void encodingError(
    String message)

    throws UnsupportedEncodingException {

    // This exception type takes only a message, so the line survives only in the text.
    throw new UnsupportedEncodingException (locate (message));
  }
}
