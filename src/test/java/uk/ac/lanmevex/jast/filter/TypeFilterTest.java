/*
 * Exercises the filters that test text against XML Schema built-in type names: TypeFilter by name,
 * NumberFilter, RestrictFilter and PatternFilter, plus their combination with NodeFilter. Most
 * cases go through check, which wraps each string in a Text and compares accept with the expected
 * answer. One test runs the TestTypeFilter program and searches its printout for expected lines.
 * Every check covers the whole value, so surrounding spaces, a trailing newline or non-ASCII
 * digits make a value fail.
 */
package uk.ac.lanmevex.jast.filter;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.test.TestTypeFilter;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Element;
import uk.ac.lanmevex.jast.xml.Text;

class TypeFilterTest
{
    // asserts, for each value, that the type accepts it or not as expected
    private static void check(String type, boolean expected, String... values)
    {
        // One filter is reused for all the values, so each answer must not depend on earlier
        // accept calls.
        Filter filter = new TypeFilter(type);
        for (String value : values)
            assertEquals(expected, filter.accept(new Text(value)), type + " '" + value + "'");
    }

    /**
     * System.out is redirected to a buffer so the program's printout can be searched. The finally
     * block restores the original stream even if main throws, so later tests print normally.
     */
    @Test
    void printsTheAnswersOfXMLSchemaPart2() throws Exception
    {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush sends each println into the buffer, and UTF-8 matches the charset used to
        // decode the buffer below.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try
            { TestTypeFilter.main(new String[0]); }
        finally
            { System.setOut(out); }
        String text = buffer.toString(StandardCharsets.UTF_8);
        // Each expected line is matched together with its trailing "\n", so a printed line with
        // extra text after the answer does not count.
        for (String line : new String[] {
                "Boolean filter accepts: '0' : true", "Decimal filter accepts: '123e1' : false",
                "NonPositiveInteger filter accepts: '+000' : true", "UnsignedInt filter accepts: '-000' : false",
                "NonNegativeInteger filter accepts: '-000' : true", "PositiveInteger filter accepts: '+000' : false",
                "Double filter accepts: '-NaN' : false", "Double filter accepts: '+INF' : false",
                "Date filter accepts: '0000-01-01' : false", "Days: Date filter accepts: '2015-04-31' : false",
                "Time filter accepts: '24:00:00Z' : true", "Time filter accepts: '12:30:60' : false",
                "Token filter accepts: 'a  c' : false", "NMTOKEN filter accepts: '-bc' : true",
                "Name filter accepts: '.bc' : false", "Name filter accepts: ':bc' : true" })
            assertTrue(text.contains(line + "\n"), line);
    }

    @Test
    void integerTypesTakeSignsAndZeroAsTheirValuesAllow()
    {
        // integer has no length limit, as the 30-digit value shows; leading zeros and a sign on
        // zero are accepted.
        check("integer", true, "0", "-0", "+0", "00012", "-123456789012345678901234567890");
        // Refused: the empty string, a lone sign, surrounding spaces, a fraction, an exponent, a
        // trailing newline and non-ASCII digits.
        check("integer", false, "", "+", "1 ", " 1", "1.0", "1e3", "12\n", "\u0661\u0662");
        // Zero is never negative whatever its sign, while nonNegativeInteger below accepts "-0".
        check("negativeInteger", false, "0", "-0", "+1");
        check("negativeInteger", true, "-1", "-0001");
        check("nonPositiveInteger", false, "1", "+1");
        // Leading zeros do not matter, so "0001" counts as positive.
        check("positiveInteger", true, "+1", "0001");
        check("nonNegativeInteger", true, "-0", "+7");
        check("nonNegativeInteger", false, "-1");
    }

    @Test
    void boundedIntegerTypesCheckTheirRanges()
    {
        // Bounds are inclusive: byte takes -128 to 127, and one step past either end fails.
        check("byte", true, "-128", "+127");
        check("byte", false, "128", "-129");
        // 9223372036854775807 is 2^63-1, the largest long; one more is refused rather than
        // wrapping around.
        check("long", true, "9223372036854775807");
        check("long", false, "9223372036854775808");
        check("unsignedByte", true, "255", "000");
        // unsignedByte refuses any sign, even "+1" and "-0", yet "000" passes.
        check("unsignedByte", false, "256", "+1", "-0");
        check("unsignedInt", true, "4294967295");
        check("unsignedInt", false, "4294967296");
        // 18446744073709551615 is 2^64-1, the largest unsignedLong.
        check("unsignedLong", true, "18446744073709551615");
        check("unsignedLong", false, "18446744073709551616");
        // NumberFilter reads the unsigned types as unsigned, and a signed one keeps its sign under a node mask
        for (String[] c : new String[][] { { "unsignedByte", "200", "256" }, { "unsignedShort", "65535", "65536" },
                { "unsignedInt", "4294967295", "-1" }, { "unsignedLong", "18446744073709551615", "+1" } })
        {
            // NumberFilter takes the same type names when built directly. Each second value is out
            // of range or signed, as with "-1" for unsignedInt and "+1" for unsignedLong.
            assertTrue(new NumberFilter(c[0]).accept(new Text(c[1])), c[0]);
            assertFalse(new NumberFilter(c[0]).accept(new Text(c[2])), c[0]);
        }
        // The Text "-5" passes the VALUENODES half, and the byte half still reads it as negative,
        // so the combined filter accepts it.
        assertTrue(new NodeFilter(Filter.VALUENODES).and(new NumberFilter("byte")).accept(new Text("-5")));
    }

    @Test
    void floatingTypesTakeExponentsAndSpecialValues()
    {
        // double accepts a leading or trailing dot, a signed exponent, and INF, -INF and NaN
        // spelled exactly so.
        check("double", true, "1E4", ".5", "5.", "-0", "1e-0", "INF", "-INF", "NaN");
        check("float", true, "12.78e-2", "-1E4");
        // Refused values include lowercase "inf", a sign on INF or NaN, a lone dot, and forms that
        // Java's own double syntax accepts, such as "Infinity", "1d" and "0x1p3".
        check("double", false, "e4", "1e", "inf", "Infinity", "+INF", "+NaN", "1d", "0x1p3", ".", "1.5 ");
        // decimal has no exponent and no special values, and a lone sign or dot fails.
        check("decimal", false, ".", "-", "1e4", "INF", "NaN");
        check("decimal", true, ".5", "5.", "+.5");
    }

    @Test
    void comparisonsAndPatternsTakeTheWholeValue()
    {
        // Both "<=" and ">=" accept a value equal to their bound, shown here with the non-numeric
        // "false".
        assertTrue(new RestrictFilter("<=", "false").accept(new Text("false")));
        assertTrue(new RestrictFilter(">=", "false").accept(new Text("false")));
        // the anchors hold for every branch of a top-level alternation
        Filter pattern = new PatternFilter("cat|dog");
        // With the anchors only on the outer branches, "catfish" would match through cat and
        // "hotdog" through dog; both must fail.
        assertTrue(pattern.accept(new Text("dog")));
        assertFalse(pattern.accept(new Text("catfish")));
        assertFalse(pattern.accept(new Text("hotdog")));
    }

    @Test
    void datesCheckMonthLengthsAndLeapYears()
    {
        // 2000 and 2016 are leap years and 1900 and 2100 are not; year -0004 is leap as well.
        // Five-digit years are allowed, but "02015" with a leading zero is not. Offsets may reach
        // +14:00 but not +14:01 or +15:00.
        check("date", true, "2000-02-29", "2016-02-29", "-0004-02-29", "12016-02-29", "2015-02-28Z",
                "2015-02-28+14:00", "2015-02-28-05:30");
        check("date", false, "1900-02-29", "2100-02-29", "2015-06-31", "2015-02-28+14:01", "2015-02-28+15:00",
                "02015-02-28", "2015-02-28T", "2015/02/28");
        // dateTime allows fractional seconds and exactly 24:00:00. It refuses 24:00:01, and a date
        // on its own is not a dateTime.
        check("dateTime", true, "2015-02-28T23:59:59.5", "2016-02-29T24:00:00Z");
        check("dateTime", false, "2015-02-29T12:00:00", "2015-02-28", "2015-02-28T24:00:01");
        // Without a year, 02-29 is allowed, but 02-30 and 04-31 are not.
        check("gMonthDay", true, "--02-29", "--12-31");
        check("gMonthDay", false, "--02-30", "--04-31");
        // A year needs at least four digits and may not be 0000.
        check("gYear", true, "1977", "-0001");
        check("gYear", false, "0000", "77");
        check("gYearMonth", true, "1977-05");
        check("gDay", true, "---31");
        check("gMonth", false, "--13");
        // A duration needs P and at least one field, a T must be followed by a time field, and S
        // is only valid after T, so "P1S" fails.
        check("duration", true, "P1Y2M3DT4H5M6.7S", "-PT1M", "P0D");
        check("duration", false, "P", "PT", "P1YT", "1Y", "P1S");
    }

    @Test
    void stringAndNameTypesFollowTheirCharacterRules()
    {
        // "abcdefghi" fails because its nine letters are too long for a subtag; an underscore or a
        // trailing hyphen also fails.
        check("language", true, "en", "en-GB", "x-klingon");
        check("language", false, "abcdefghi", "en_GB", "en-");
        check("NCName", true, "a-b.c", "_x");
        // ID refuses a colon and a leading digit.
        check("ID", false, "a:b", "1a");
        check("QName", true, "xs:string", "string");
        // A QName holds at most one colon, and never at the start.
        check("QName", false, "a:b:c", ":a");
        // NMTOKENS are separated by single spaces with none leading, so "a  b" and " a" fail.
        check("NMTOKENS", true, "a 1 .b");
        check("NMTOKENS", false, "a  b", " a");
        // token accepts the empty string but not a newline.
        check("token", true, "");
        check("token", false, "ab\n");
        // hexBinary needs an even number of hex digits, and empty input counts as even.
        check("hexBinary", true, "0FB7", "");
        check("hexBinary", false, "0FB");
        // An inner space is skipped, while a trailing space, a missing padding character or
        // surplus padding fails.
        check("base64Binary", true, "SGVsbG8=", "SGVs bG8h", "SQ==");
        check("base64Binary", false, "SGVsbG8", "SGVsbG8==", "SG==", "SGVsbG8h ");
    }

    @Test
    void namesWithPrefixesPickTheSameTypeAndUnknownNamesFail()
    {
        // The xs: and xsd: prefixes select the same boolean type, which takes "true" and "1" but
        // not "True" or "yes".
        check("xs:boolean", true, "true", "1");
        check("xsd:boolean", false, "True", "yes");
        // An unknown name, or a known one with different case, fails as a SemanticError when the
        // filter is constructed, not later in accept.
        assertThrows(SemanticError.class, () -> new TypeFilter("xs:date2"));
        assertThrows(SemanticError.class, () -> new TypeFilter("String"));
    }

    @Test
    void restrictedToElementsTheFilterTestsTheElementText()
    {
        // this is how TextContentRule restricts an element's text by its type
        Filter filter = new NodeFilter(Content.ELEMENT).and(new TypeFilter("xs:int"));
        // An Element is tested by its text, so "42" passes and "4 2" fails int. A bare Text fails
        // the NodeFilter half even though "42" is a valid int.
        assertTrue(filter.accept(new Element("a").setText("42")));
        assertFalse(filter.accept(new Element("a").setText("4 2")));
        assertFalse(filter.accept(new Text("42")));
    }
}
