/*
 * Builds a two-student Pair document in memory, writes it to xml/yxm.xml, then reads the file back
 * and prints each student as an HTML page in CGI form. The writer is closed before the reader
 * opens the same path. The header and opening tags print first, so the student lines land inside
 * the body.
 */
package user;

import java.io.File;
import java.io.IOException;
import java.util.List;

import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.XMLWriter;
import uk.ac.lanmevex.jast.xml.Comment;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;

public class XMLWrite {
	
	public static void main(String[] args) throws IOException 
	{

		Document document = new Document();
		
		// Each addContent and setValue call returns an Element, so the whole tree forms in one
		// expression; the Comment sits beside the students, and getChildren("Student") below
		// passes over it.
		Element root = new Element("Pair").addContent(new Comment("XMLWrite test"))
									.addContent(new Element("Student").setValue("identity", "titan5").setValue("cohort", "master")
														.addContent(new Element("Forename").setText("Jack"))
														.addContent(new Element("Surname").setText("Rose"))
														.addContent(new Element("Email").setText("student1@university.example"))
														.addContent(new Element("Region").setText("UK"))
														.addContent(new Element("Degree").setText("BSc Computer Science"))
														.addContent(new Element("Level").setText("Undergrate")))
									.addContent(new Element("Student").setValue("identity", "duck3").setValue("cohort", "phd")
														.addContent(new Element("Forename").setText("Time"))
														.addContent(new Element("Surname").setText("Dark"))
														.addContent(new Element("Email").setText("student2@university.example"))
														.addContent(new Element("Region").setText("UK2"))
														.addContent(new Element("Degree").setText("SBC_Computer_Science"))
														.addContent(new Element("Level").setText("Master")));


		document.setRootElement(root);

		File file = new File("xml/yxm.xml");
		
		// This is true only when the file did not exist and was made now; it throws IOException if
		// the xml directory is missing.
		boolean created = file.createNewFile(); 
		write("Content-Type: text/html");
		// The empty line ends the CGI header block; without it the HTML would be read as more
		// headers.
		System.out.println();				
		write("<!DOCTYPE html>");
		write("<html>");
		write("<title>Alright</title>");
		write("<body>");
		write("<h3>");
		if (created) 
		{
			write("File created");
		} 
		else
		{
			write("File already exists");
		}
		write("</h3>");

		// This runs in both branches, so the heading only reports whether the file was new.
		XMLWriter writer = new XMLWriter(file);
		writer.writeDocument(document);
		writer.close();

		File file_read = new File("xml/yxm.xml");
		
		try
		(
			XMLReader reader = new XMLReader(file_read);
		)
		{
			Document document_read = reader.readDocument();
			reader.close();	

			Element pair = document_read.getRootElement();
			List<Element> students = pair.getChildren("Student");

			for (Element student : students)
			{
				// There are no null checks, so every Student needs both values and all six
				// children, as the ones built above have.
				String Identity = student.getAttribute("identity").getValue();
				String Cohort = student.getAttribute("cohort").getValue();

				String Forename = student.getChild("Forename").getText();
				String Surname = student.getChild("Surname").getText();
				String Email = student.getChild("Email").getText();
				String Region = student.getChild("Region").getText();
				String Degree = student.getChild("Degree").getText();
				String Level = student.getChild("Level").getText();

				write("Identity: "+Identity+" "+"Cohort: "+Cohort);
				write("<p>");
				// Labels and values run together with no separators, for example "Forename:
				// JackSurename: RoseEmail: ...".
				write("Forename: "+Forename+"Surename: "+Surname+"Email: "+Email+"Region: "+Region+"Degree: "+Degree+"Level: "+Level);
				write("</p>");
			}
		}

		write("</body>");
		write("</html>");
	}
	    
    private static void write(String string) 
    {
		System.out.println(string);
	}
}
