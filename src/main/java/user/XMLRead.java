/*
 * Parses xml/pair.xml, reads a surname typed on standard input, and uses an XPath over
 * /Pair/Student to gather the Level elements of each student whose Surname text matches it. It
 * then prints their count and each level, or a not-found message.
 */
package user;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;
import uk.ac.lanmevex.jast.xpath.XPath;

public class XMLRead {
	
	public static void main(String[] args) throws IOException
	{
		File file = new File("xml/pair.xml");
		Scanner scan = new Scanner(System.in);
		
		try 
		(	
			XMLReader reader = new XMLReader(file);
		)
		{
			
			Document document = reader.readDocument();
			
			Element pair = document.getRootElement();
			
			String pair_name = pair.getName();
			
			List<Element> allStudent = pair.getChildren("Student");
			//XPath
			System.out.println("Input your string:");
			// The match is on the whole line, exact and case-sensitive, so "rose" will not match
			// "Rose".
			String input = scan.nextLine();
			XPath findExtra = new XPath("/Pair/Student");
			List<Content> resultExtra = new ArrayList<Content>();
			for (Content candidate : findExtra.match(document))
				{
					Element student = (Element) candidate;
					for (Element surname : student.getChildren("Surname"))
						{
							if (input.equals(surname.getText()))
								{
									resultExtra.addAll(student.getChildren("Level"));
									// Stopping at the first matching Surname adds a student's
									// Level elements once, even if it has two equal surnames.
									break;
								}
						}
				}
			if(!resultExtra.isEmpty())
				{
					// This counts Level elements, not students: two students surnamed Rose with
					// one Level each give 2.
					System.out.println("There are some extra data with number of :"+resultExtra.size());
					for(int i=0; i<resultExtra.size();i++)
						{
							Element result = (Element) resultExtra.get(i);
							System.out.println(input+"'s Level is : "+result.getText());
						}
				}
			else
			{
				System.out.println("No extra data find");
			}
			
		}
	}
	private static void write(String string) 
	{
		System.out.println(string);
	}
}
