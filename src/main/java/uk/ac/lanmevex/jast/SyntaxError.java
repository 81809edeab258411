/*
 * Unchecked error for malformed input, such as an illegal namespace, package or domain name in
 * Metadata. It carries an optional line number; the one-argument constructor leaves it at 0.
 */
package uk.ac.lanmevex.jast;

/**
 * Indicates that a syntax error has occurred, for example an illegal
 * namespace, package or domain name.
 */
public class SyntaxError extends Error {
	private int lineNumber = 0;
	
	/**
	 * The main constructor for a Syntax Error.
	 * @param message The message describing the error.
	 */

	public SyntaxError(String message) {
		super(message);
	}
	
	/**
	 * A secondary constructor for a Syntax Error.
	 * @param message A descriptive error message.
	 * @param lineNumber The line where the error would be located inside an XML file.
	 */

	public SyntaxError(String message, int lineNumber) {
		super(message);
		this.lineNumber = lineNumber;
	}
	
	/**
	 * Returns the line number where the Syntax Error was found.
	 * @return The line number where the problem occurred; 0 if none was given. 
	 */

	public int getLineNumber() {
		return lineNumber;
	}
}
