/*
 * Handles a CGI form post: one line of URL-encoded fields is decoded, and its values are grouped
 * six at a time into numbered Student elements under a Pair root. The document is written to
 * xml/yxm.xml after a page reports whether that file was new.
 */
package user;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.ac.lanmevex.jast.XMLWriter;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;

public class Ztest {
	public static void main(String[] args) throws IOException 
	{
		String postData;
		try 
		(
			BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
		)
		{
			// Only the first line is read; with no input, readLine gives null and the split below
			// throws.
			postData = reader.readLine();
		} 
		
		Map<String, String> webForm = new LinkedHashMap<String, String>();
		for (String entry : postData.split("&")) 
		{
			// A field with no '=' gives -1 here, and substring(0, -1) then throws.
			int sep = entry.indexOf("=");
			// decode each part after splitting so encoded '&' and '=' stay in the values
			String key = URLDecoder.decode(entry.substring(0, sep), "UTF-8");
			String val = URLDecoder.decode(entry.substring(sep + 1), "UTF-8");
			// A repeated key overwrites its earlier value in place, so the list below loses one
			// entry and later groups shift.
			webForm.put(key, val);
		}

		List<String> value = new ArrayList<String>();
		for (String key : webForm.keySet()) {
			value.add(webForm.get(key));
		}

		/*	XML Writer 
		 * 
		 */
		Document document_write = new Document();
		Element root = new Element("Pair");

		// With 12 values, i takes 0 and 6, giving identities 1 and 2; a count not divisible by six
		// makes get run past the end and throw before any file is touched.
		for (int i=0;i<value.size();i+=6)
		{
			root.addContent(new Element("Student").setValue("identity", String.valueOf(i/6+1))
							.addContent(new Element("Forename").setText(value.get(i)))
							.addContent(new Element("Surname").setText(value.get(i+1)))
							.addContent(new Element("Email").setText(value.get(i+2)))
							.addContent(new Element("Region").setText(value.get(i+3)))
							.addContent(new Element("Degree").setText(value.get(i+4)))
							.addContent(new Element("Level").setText(value.get(i+5))));
		}

		document_write.setRootElement(root);

		File file_write = new File("xml/yxm.xml");

		boolean created = file_write.createNewFile(); 
		write("Content-Type: text/html");
		write("");
		write("<!DOCTYPE html>");
		write("<html>");
		write("<title>NICE</title>");
		write("<body><p>");
		if (created)
		{
			write("File created");
		}
		else
		write("File already exists");
		write("</p></body>");
		write("</html>");

		XMLWriter writer = new XMLWriter(file_write);
		writer.writeDocument(document_write);
		writer.close();
	}

	private static void write(String text) {
		System.out.println(text);
	}
}
