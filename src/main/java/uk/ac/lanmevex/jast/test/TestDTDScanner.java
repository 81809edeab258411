/*
 * Prints the token stream of the same DTD from three sources: the Catalogue.dtd file, the internal
 * Doctype text of Catalogue.xml read from memory, and the file named by that Doctype's SYSTEM
 * identifier. For each source, main assigns the shared static scanner, calls scanTokens, and then
 * closes it.
 */
package uk.ac.lanmevex.jast.test;

import java.io.File;
import java.io.StringReader;

import uk.ac.lanmevex.jast.Tokens;
import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.valid.DTDScanner;
import uk.ac.lanmevex.jast.xml.Doctype;
import uk.ac.lanmevex.jast.xml.Document;

/**
  * A class to test low-level token scanning.
  */  
public class TestDTDScanner {

	/**
	 * Shared by main and scanTokens, so main must assign a new scanner before each call to
	 * scanTokens.
	 */
	private static DTDScanner scanner = null;
	
	/**
      * Main method that performs the testing.
      */
	public static void main(String[] args) throws Exception {		

		XMLReader reader;
      	Document document;
		Doctype doctype;
		
		System.out.println("Testing DTD Token Scanning from File and Memory.");
		System.out.println("===============================================\n");
					
		// Test token scanning from DTD file.
		scanner = new DTDScanner(new File("Catalogue.dtd"), "UTF-8");
		System.out.println("Opened DTD file 'Catalogue.dtd' directly for scanning\n");	

		scanTokens();
		
		scanner.close();
		System.out.println("\nClosed DTD file scanner for 'Catalogue.dtd'.\n");
		
		// Open XML file with no validation.
		reader = new XMLReader(new File("Catalogue.xml"));
		System.out.println("Opened XML file 'Catalogue.xml' for reading.");
      	document = reader.readDocument();
		reader.close();
		System.out.println("Successfully read DOM-tree for 'Catalogue.xml'");		
		
		// Test token scanning from internal Doctype grammar.
		doctype = document.getDoctype();
		// The internal grammar text is wrapped in a StringReader so the same scanner code can read
		// it from memory.
		String text = doctype.getInternal();		
		scanner = new DTDScanner(new StringReader(text), "UTF-8");
		System.out.println("Extracted internal Doctype grammar for scanning\n");	
		
		scanTokens();
		
		scanner.close();
		System.out.println("\nClosed internal Doctype grammar scanner.\n");

		// Test token scanning from external Doctype grammar.
		String systemID = doctype.getSystemID();
		// A relative SYSTEM identifier is resolved against the working directory, not against the
		// location of Catalogue.xml.
		scanner = new DTDScanner(new File(systemID), "UTF-8");
		System.out.println("Opened DTD file referenced by SYSTEM in Doctype.\n");	

		scanTokens();
		
		scanner.close();
		System.out.println("\nClosed DTD file referenced by SYSTEM in Doctype.\n");
	}

	//
	// Helper methods.
	//
	
	/**
      * Helper method that performs the actual scanning.
      */
	private static void scanTokens() throws Exception {		
		
		int token;

		// A do-while loop prints the END_OF_INPUT token as well before the loop stops.
		do {				
			token = scanner.getToken();
			System.out.print("Scanned token: " + Tokens.toString(token));
			// Only these six token kinds print their text; every other token prints just its name.
			if (token == Tokens.NAME_TOKEN) {
				System.out.println(", name = " + scanner.getText());
			} else if (token == Tokens.ESCAPE_TEXT) {
				System.out.println(", comment = " + scanner.getText());
			} else if (token == Tokens.KEY_WORD) {
				System.out.println(", keyword = " + scanner.getText());
			} else if (token == Tokens.ENUM_RANGE) {
				System.out.println(", enum range = " + scanner.getText());
			} else if (token == Tokens.ENTITY_REF) {
				System.out.println(", entity = " + scanner.getText());
			} else if (token == Tokens.PRINT_TEXT) {
				System.out.println(", value = " + scanner.getText());
			} else {
				System.out.println();	
			}
		} while(token != Tokens.END_OF_INPUT);
	}
	
}
