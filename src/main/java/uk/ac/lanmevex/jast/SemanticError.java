/*
 * Unchecked error raised when abstract syntax classes lack the expected accessors or when those
 * accessors fail. It can carry a line number, which stays 0 when the one-argument constructor is
 * used, as Marshaller does.
 */
package uk.ac.lanmevex.jast;

/**
 * Indicates that a semantic error has occurred. These errors may be 
 * thrown by either the reader or writer classes, for example when an
 * abstract syntax class lacks the expected accessor methods.
 */
public class SemanticError extends Error {
	private int lineNumber = 0;
	
	/**
	 * The main constructor for a Semantic Error.
	 * @param message A descriptive error message.
	 */

	public SemanticError(String message) {
		super(message);
	}
	
	/**
	 * A secondary constructor for a Semantic Error.
	 * @param message A descriptive error message.
	 * @param lineNumber The line where the error was found.
	 */

	public SemanticError(String message, int lineNumber) {
		super(message);
		this.lineNumber = lineNumber;
	}
	
	/**
	 * Returns the line number where the Semantic Error was found.
	 * @return The line number where the problem occurred; 0 if none was given. 
	 */

	public int getLineNumber() {
		return lineNumber;
	}
}
