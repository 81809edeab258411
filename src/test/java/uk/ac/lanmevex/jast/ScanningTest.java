/*
 * Checks that XMLReader reports malformed markup, bad entity references and encoding mismatches
 * with the path and line where they occur. It also checks that Lexicon decodes and encodes
 * entities and that DTDScanner gives the expected token stream. read parses a string said to be
 * UTF-8. error asserts that reading fails with SyntaxError and returns the message for substring
 * checks. tokens reads a scanner until END_OF_INPUT and labels each token by its name, adding the
 * token's text where it has one.
 */
package uk.ac.lanmevex.jast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import uk.ac.lanmevex.jast.valid.DTDScanner;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;

/**
 * Tests of the scanners, the readers' errors, the encoding checks and the lexicon.
 */
class ScanningTest {

    @TempDir
    Path dir;

    private static Document read(String xml) throws Exception {
        // The reader is told the text is UTF-8, so a document declaring another encoding fails.
        XMLReader reader = new XMLReader(new StringReader(xml), "UTF-8");
        Document document = reader.readDocument();
        reader.close();
        return document;
    }

    private static String error(String xml) {
        Throwable error = assertThrows(SyntaxError.class, () -> read(xml));
        return error.getMessage();
    }

    @Test
    void malformedMarkupSaysWhere() {
        String head = "<?xml version=\"1.0\"?>\n";
        String message = error(head + "<a>\n  <b>text</c>\n</a>");
        assertTrue(message.contains("/a/b") && message.contains("line 3")
            && message.contains("'c'") && message.contains("'b'"), message);

        // The start tag of b lacks its '>', and the '<' of c reveals this while still inside /a/b.
        message = error(head + "<a>\n  <b x=\"1\"\n  <c/></b>\n</a>");
        assertTrue(message.contains("expected '>'") && message.contains("/a/b"), message);

        // CR LF and lone CR each end one line
        message = error(head + "<a>\r\n<b>\r\r</c>");
        assertTrue(message.contains("line 5"), message);

        message = error(head + "<a>\n</a>\n</b>");
        // A closing tag arrives after the root element has closed.
        assertTrue(message.contains("superfluous closing tag 'b'"), message);

        message = error(head + "<a x=\"1 <b/>\"/>");
        // A '<' inside an attribute value is located at the attribute's path, /a/@x.
        assertTrue(message.contains("/a/@x"), message);
    }

    @Test
    void commentsMayBeEmptyOrStartWithADash() throws Exception {
        Element a = read("<?xml version=\"1.0\"?><a><!----><!---x--></a>").getRootElement();
        // "<!---->" has empty text; "<!---x-->" keeps "-x".
        assertEquals("", a.getContent(0).getText());
        assertEquals("-x", a.getContent(1).getText());
    }

    @Test
    void entityReferencesAreCheckedWhereTheyStand() throws Exception {
        String head = "<?xml version=\"1.0\"?>\n<a>\n";
        String message = error(head + "<b>Tom &amp Jerry</b></a>");
        assertTrue(message.contains("';'") && message.contains("/a/b") && message.contains("line 3"), message);

        message = error(head + "<b>x&unknown;y</b></a>");
        assertTrue(message.contains("&unknown;") && message.contains("/a") && message.contains("line"), message);

        message = error(head + "<b v=\"&nope;\"/></a>");
        assertTrue(message.contains("&nope;") && message.contains("/a"), message);

        Element b = read(head + "<b v=\"&lt;&#65;&#x42;&apos;\">&quot;&gt;&amp;</b></a>").getRootElement().getChild("b");
        // &lt; gives '<', &#65; gives 'A', &#x42; gives 'B' and &apos; gives the apostrophe, in an
        // attribute value as in text.
        assertEquals("<AB'", b.getAttribute("v").getValue());
        assertEquals("\">&", b.getText());
    }

    @Test
    void declaredEncodingMustMatchActual() throws Exception {
        String latin = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><a>caf&eacute;</a>";
        // The document declares ISO-8859-1 while the reader was told UTF-8; the message names
        // both.
        Throwable error = assertThrows(UnsupportedEncodingException.class, () -> read(latin));
        assertTrue(error.getMessage().contains("UTF-8") && error.getMessage().contains("ISO-8859-1"));

        // read as declared, the Latin-1 entities become known
        XMLReader reader = new XMLReader(new StringReader(latin), "ISO-8859-1");
        assertEquals("caf\u00e9", reader.readDocument().getRootElement().getText());
        reader.close();
        // encoding names match in any letter case, when read and when written
        reader = new XMLReader(new StringReader(latin.replace("ISO", "iso")), "ISO-8859-1");
        assertEquals("caf\u00e9", reader.readDocument().getRootElement().getText());
        // A lowercase utf-8 declaration is accepted by a writer set to UTF-8.
        new XMLWriter(new StringWriter(), "UTF-8").writeDocument(read("<?xml version=\"1.0\" encoding=\"utf-8\"?><a/>"));

        // a writer recording ISO-8859-1 refuses a document declaring UTF-8
        Document document = read("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a/>");
        XMLWriter writer = new XMLWriter(new StringWriter());
        error = assertThrows(UnsupportedEncodingException.class, () -> writer.writeDocument(document));
        assertTrue(error.getMessage().startsWith("in Document, line 1: "), error.getMessage());

        // a file that does not start with '<' is a decoding fault
        Files.write(dir.resolve("bom.xml"), new byte[] {(byte) 0xFE, (byte) 0xFF, 0, '<'});
        XMLReader bad = new XMLReader(dir.resolve("bom.xml").toFile());
        assertThrows(UnsupportedEncodingException.class, bad::readDocument);
        bad.close();

        // a URL without an encoding is read as UTF-8
        Files.writeString(dir.resolve("utf8.xml"), "<?xml version=\"1.0\"?><a>\u00e9</a>");
        XMLReader url = new XMLReader(dir.resolve("utf8.xml").toUri().toURL());
        assertEquals("\u00e9", url.readDocument().getRootElement().getText());
        url.close();
    }

    @Test
    void lexiconDecodesAndEncodes() {
        Lexicon lexicon = new Lexicon();
        assertEquals("&", lexicon.decodeEntity("&amp;"));
        assertEquals("\u00a0", lexicon.decodeEntity("&#160;"));
        // A reference above U+FFFF decodes to a surrogate pair, two Java chars.
        assertEquals("\ud83d\ude00", lexicon.decodeEntity("&#x1F600;"));
        // nbsp is unknown until it is added. &#0; and references above U+10FFFF, the highest
        // Unicode code point, are refused.
        assertThrows(SyntaxError.class, () -> lexicon.decodeEntity("&nbsp;"));
        assertThrows(SyntaxError.class, () -> lexicon.decodeEntity("&#0;"));
        assertThrows(SyntaxError.class, () -> lexicon.decodeEntity("&#x110000;"));
        // encodeText escapes <, > and & and the double quote, but leaves the apostrophe and the
        // no-break space as they are.
        assertEquals("a &lt;b&gt; &amp; &quot;c&quot; 'd' \u00a0", lexicon.encodeText("a <b> & \"c\" 'd' \u00a0"));

        lexicon.addCharacterEntity("&nbsp;", '\u00a0');
        assertEquals("\u00a0", lexicon.decodeEntity("&nbsp;"));
        // Once added, the entity is used in both directions, so encodeText now writes &nbsp;.
        assertEquals("x&nbsp;y", lexicon.encodeText("x\u00a0y"));

        lexicon.addLatinCharacters();
        assertEquals("\u00ff", lexicon.decodeEntity("&yuml;"));
        // The Latin set adds named entities for decoding and for encoding alike.
        assertEquals("&Eacute;&times;&szlig;", lexicon.encodeText("\u00c9\u00d7\u00df"));
    }

    private static List<String> tokens(DTDScanner scanner) throws Exception {
        List<String> list = new ArrayList<>();
        for (int token = scanner.getToken(); token != Tokens.END_OF_INPUT; token = scanner.getToken()) {
            // Text is added only for token codes from NAME_TOKEN to ENUM_RANGE other than
            // SPACE_TEXT, so the test relies on how Tokens orders its codes.
            String text = (token >= Tokens.NAME_TOKEN && token <= Tokens.ENUM_RANGE && token != Tokens.SPACE_TEXT) ? "=" + scanner.getText() : "";
            list.add(Tokens.toString(token) + text);
        }
        return list;
    }

    @Test
    void dtdTokensAndTheirTexts() throws Exception {
        String dtd = "<!ATTLIST a x CDATA #FIXED 'p&#38;q' y (u|v) \"u\">\n<!ELEMENT a (#PCDATA|b)*>";
        List<String> list = tokens(new DTDScanner(new StringReader(dtd), "UTF-8"));
        // The quoted default splits into OPEN_QUOTE, text pieces, the reference kept undecoded,
        // and CLOSE_QUOTE. "(u|v)" is one ENUM_RANGE token, each '>' gives END_DOCTYPE, and no
        // whitespace token appears.
        assertEquals(List.of("START_ATTLIST", "NAME_TOKEN=a", "NAME_TOKEN=x", "KEY_WORD=CDATA", "KEY_WORD=FIXED",
            "OPEN_QUOTE", "PRINT_TEXT=p", "ENTITY_REF=&#38;", "PRINT_TEXT=q", "CLOSE_QUOTE",
            "NAME_TOKEN=y", "ENUM_RANGE=u|v", "OPEN_QUOTE", "PRINT_TEXT=u", "CLOSE_QUOTE", "END_DOCTYPE",
            "START_ELEMENT", "NAME_TOKEN=a", "OPEN_PAREN", "KEY_WORD=PCDATA", "SELECTION_MARK", "NAME_TOKEN=b",
            "CLOSE_PAREN", "ZERO_MANY_MARK", "END_DOCTYPE"), list);

        DTDScanner bad = new DTDScanner(new StringReader("<!ELEMENT a EMPTY>\n<!ATTLIST a x CDATA #IMPLIED"), "UTF-8");
        SyntaxError error = assertThrows(SyntaxError.class, () -> tokens(bad));
        assertTrue(error.getMessage().contains("Doctype/AttList/a") && error.getLineNumber() == 2, error.getMessage());
    }
}
