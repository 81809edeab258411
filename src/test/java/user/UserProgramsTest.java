/*
 * Runs two user programs in a child JVM from a fresh directory and checks what they print and the
 * student file they leave under xml/. students parses that file with the library's reader and
 * returns the Student children of its root, so the tests check structure and field text rather
 * than raw bytes. The Ztest case builds its form body from the field names in Webform.html, in
 * form order.
 */
package user;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.lanmevex.jast.XMLReader;
import uk.ac.lanmevex.jast.filter.NameFilter;
import uk.ac.lanmevex.jast.filter.NameSetFilter;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Element;
import uk.ac.lanmevex.jast.xml.TreeTest;

class UserProgramsTest
{
    @TempDir Path dir;

    // starts the program from dir, as the README starts it from data/
    private static String run(Path dir, String mainClass, String input) throws Exception
        { return TreeTest.run(dir, mainClass, input); }

    private static List<Element> students(Path file) throws Exception
    {
        try (XMLReader reader = new XMLReader(file.toFile()))
            { return reader.readDocument().getRootElement().getChildren("Student"); }
    }

    @Test
    void xmlWriteWritesPairAndListsItBack() throws Exception
    {
        // Created first, so the program's output file has a directory to land in.
        Files.createDirectory(dir.resolve("xml"));
        String out = run(dir, "user.XMLWrite", "");
        // Output starts with a CGI-style header and a blank line before any page text.
        assertTrue(out.startsWith("Content-Type: text/html\n\n"), out);
        assertTrue(out.contains("File created"), out);
        assertTrue(out.contains("Identity: duck3 Cohort: phd"), out);
        assertTrue(out.contains("Forename: JackSurename: RoseEmail: student1@university.exampleRegion: UK"
                + "Degree: BSc Computer ScienceLevel: Undergrate"), out);
        List<Element> students = students(dir.resolve("xml/yxm.xml"));
        assertEquals(2, students.size());
        assertEquals("Master", students.get(1).getChild("Level").getText());
        // A second run in the same directory finds the file and reports that it already exists.
        assertTrue(run(dir, "user.XMLWrite", "").contains("File already exists"));
    }

    @Test
    void ztestStoresSixFieldsPerStudentOfTheWebform() throws Exception
    {
        // the POST body a browser sends for Webform.html, with its own field names in form order
        List<String> names = new ArrayList<>();
        try (XMLReader reader = new XMLReader(new File("data/Webform.html")))
        {
            // The entity is registered before readDocument, so the parse of the HTML file can
            // resolve &nbsp;.
            reader.getLexicon().addCharacterEntity("&nbsp;", '\u00a0');
            // Takes the first form element anywhere in the page. next throws if there is none.
            Content form = reader.readDocument().getRootElement().descendants(new NameFilter("form")).next();
            // input and select elements are visited in document order, and those without a name
            // attribute are skipped.
            form.descendants(new NameSetFilter("input|select")).forEachRemaining(node ->
            {
                String name = ((Element)node).getValue("name");
                if (name != null)
                    names.add(name);
            });
        }
        // Twelve URL-encoded values, six per student: %40 stands for @, %27 for an apostrophe, %26
        // for & and + for a space. The assertions below check the decoded text.
        String[] values = { "Ann", "Lee", "ann%40x.example", "UK", "BSc+Maths", "Master",
                "Bo", "O%27Neil+%26+Co", "bo%40x.example", "EU", "PhD+Physics", "PhD" };
        assertEquals(values.length, names.size(), names.toString());
        StringBuilder body = new StringBuilder();
        // Joins name=value pairs with & as a form-encoded body, with no separator before the first
        // pair.
        for (int i = 0; i < values.length; i++)
            body.append(i == 0 ? "" : "&").append(names.get(i)).append('=').append(values[i]);

        Files.createDirectory(dir.resolve("xml"));
        String out = run(dir, "user.Ztest", body + "\n");
        assertTrue(out.startsWith("Content-Type: text/html\n\n"), out);
        List<Element> students = students(dir.resolve("xml/yxm.xml"));
        assertEquals(2, students.size());
        Element second = students.get(1);
        // The second student's identity is "2", and its six fields are stored as children in form
        // order.
        assertEquals("2", second.getValue("identity"));
        assertEquals(List.of("Forename", "Surname", "Email", "Region", "Degree", "Level"),
                second.getChildren().stream().map(Element::getIdentifier).toList());
        assertEquals("O'Neil & Co", second.getChild("Surname").getText());
        assertEquals("ann@x.example", students.get(0).getChild("Email").getText());
        assertEquals("BSc Maths", students.get(0).getChild("Degree").getText());
    }
}
