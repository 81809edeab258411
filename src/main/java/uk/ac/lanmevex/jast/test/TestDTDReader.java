/*
 * Compares DTD grammars from several sources. It first compiles Catalogue.dtd directly and prints
 * its productions. It then reads Catalogue.xml three times: with the default setting, where no
 * Doctype grammar is expected; with Validation.EXPAND, where a grammar is expected and the
 * document is also validated explicitly; and with Validation.DOCTYPE, which the messages treat as
 * validating while it reads. Any exception ends main, so reaching each "indeed valid" message
 * counts as success.
 */
package uk.ac.lanmevex.jast.test;

import java.io.File;

import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.valid.DTDReader;
import uk.ac.lanmevex.jast.valid.ElementRule;
import uk.ac.lanmevex.jast.valid.Validation;
import uk.ac.lanmevex.jast.xml.Doctype;
import uk.ac.lanmevex.jast.xml.Document;

/**
  * A class to test the reading of external DTD files.
  */  
public class TestDTDReader {
	
	public static void main(String[] args) throws Exception {		
		
		DTDReader reader;
		XMLReader xreader;
      	Document document;
		Doctype doctype;
		ElementRule grammar;
		
		System.out.println("Testing DTD Grammar Parsing from File and Memory.");
		System.out.println("================================================\n");
											
		// Open DTD files and extract grammar.
		reader = new DTDReader(new File("Catalogue.dtd"), "UTF-8");	
		System.out.println("Opened DTD file 'Catalogue.dtd' directly for reading;");
		// Compiles the whole DTD into one ElementRule, whose getProductions lists each rule that
		// is printed below.
		grammar = reader.readGrammar();
		System.out.println("Successfully read and compiled a grammar from 'Catalogue.dtd';");		
		reader.close();
		System.out.println("Closed DTD file reader for 'Catalogue.dtd'.\n");
					
		// Display external grammar.
		System.out.println("Displaying the productions from the external grammar:\n");
		
		for(ElementRule g : grammar.getProductions()) {
			System.out.println(g);
		}			

		// Open XML file with no validation.
		xreader = new XMLReader(new File("Catalogue.xml"));
		System.out.println("\nOpened XML file 'Catalogue.xml' with no validation.");
      	document = xreader.readDocument();
		System.out.println("Successfully read DOM-tree for 'Catalogue.xml'.\n");		
		xreader.close();		
		
		// Extract grammar.
		doctype = document.getDoctype();
		grammar = doctype.getGrammar();
		
		// A reader with no setValidation call is expected to leave the Doctype's grammar null.
		if (grammar == null) 
			System.out.println("No grammar was read at the same time as the XML file.");				 
		else
			System.out.println("Wrongly read a grammar at the same time as the XML file!");				 
		
		// Open XML file with validation, auto-expanding.
		xreader = new XMLReader(new File("Catalogue.xml"));
		System.out.println("\nOpened XML file 'Catalogue.xml' with auto-expanding.");
		// The validation mode must be set before readDocument for a grammar to be attached to the
		// Doctype.
		xreader.setValidation(Validation.EXPAND);
      	document = xreader.readDocument();
		System.out.println("Successfully read DOM-tree for 'Catalogue.xml' again.\n");		
		xreader.close();
		
		// Extract grammar.
		doctype = document.getDoctype();
		grammar = doctype.getGrammar();
				
		if (grammar == null) {
			System.out.println("Wrongly, no grammar was read when auto-expanding!");		 
		} else {
			System.out.println("A grammar was read at the same time as the XML file.");		 
		}

		// Display revised grammar.
		System.out.println("\nDisplaying the productions from the revised Doctype grammar:\n");
		
		for(ElementRule g : grammar.getProductions()) {
			System.out.println(g);
		}			
		
		// Validate document.
		System.out.println("\nExplicitly validating the Document with the Doctype...");
		// Reaching the next line is taken as proof of validity, so an invalid document is expected
		// to end the run here with an exception.
		doctype.validate(document);
		System.out.println("If we get this far, the Document was indeed valid!");
		
		// Open XML file with validation, auto-validating.
		xreader = new XMLReader(new File("Catalogue.xml"));
		System.out.println("\nOpened XML file 'Catalogue.xml' with auto-validation.");
		// With DOCTYPE the checking happens inside readDocument, so no separate validate call
		// follows.
		xreader.setValidation(Validation.DOCTYPE);
      	document = xreader.readDocument();
		System.out.println("Successfully read DOM-tree for 'Catalogue.xml' again;");
		System.out.println("If we get this far, the Document was indeed also valid!");
		xreader.close();
	}
}
