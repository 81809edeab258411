package uk.ac.lanmevex.jast.test;

import java.io.File;

import uk.ac.lanmevex.jast.Lexicon;
import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.XMLWriter;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;

/**
  * A class to test parsing and marshalling.
  */  
public class TestHTMLReadWrite {
	
	public static void main(String[] args) throws Exception {		
		
		System.out.println("Testing HTML DOM reading and writing.");
		System.out.println("=====================================\n");

		// Read from Webform.html, discarding formatting.
		XMLReader reader = new XMLReader(new File("Webform.html"));
		
		Lexicon lexicon = reader.getLexicon();
		// HTML's &nbsp; is not among XML's predefined entities, so it is registered, as U+00A0,
		// before readDocument.
		lexicon.addCharacterEntity("&nbsp;", '\u00A0');
		Document document = reader.readDocument();
		reader.close();
		
		System.out.println("XMLReader read from 'Webform.html', discarding formatting;");

		Element root = document.getRootElement();		
		System.out.println("Root XML element is: " + root.getIdentifier() + ".\n");
		System.out.println("Performing pre-order traversal of the compacted DOM:");
		
		// The first read discards formatting, so this traversal covers the compacted tree.
		for(Content node : document) {
			System.out.println("Node is: " + node.getIdentifier());
		}	

		System.out.println();
		
		// Write to Webform_Pretty.html.
		XMLWriter writer = new XMLWriter(new File("Webform_Pretty.html"));

		// The writer gets the same lexicon so that it also knows the added entity.
		writer.setLexicon(lexicon);
		writer.writeDocument(document);
		writer.close();
		
		System.out.println("XMLWriter wrote to 'Webform_Pretty.html', pretty-printing.\n");		

		// Read from Webform.html, preserving formatting.
		reader = new XMLReader(new File("Webform.html"));
		
		// Both settings must come before readDocument; the lexicon brings the &nbsp; entry over
		// from the first reader.
		reader.preserveLayout(true);
		reader.setLexicon(lexicon);
		document = reader.readDocument();
		reader.close();
		
		System.out.println("XMLReader read from 'Webform.html', preserving formatting;");

		root = document.getRootElement();		
		System.out.println("Root XML element is: " + root.getIdentifier() + ".\n");
		System.out.println("Performing pre-order traversal of the non-compacted DOM:");
		
		for(Content node : document) {
			System.out.println("Node is: " + node.getIdentifier());
		}	

		System.out.println();
		
		// Write to Webform_Native.html.
		writer = new XMLWriter(new File("Webform_Native.html"));

		// Preserving layout here matches the second reader, which kept the formatting nodes.
		writer.preserveLayout(true);
		writer.setLexicon(lexicon);
		writer.writeDocument(document);
		writer.close();
		
		System.out.println("XMLWriter wrote to 'Webform_Native.html', preserving formatting.\n");		
	}
}
