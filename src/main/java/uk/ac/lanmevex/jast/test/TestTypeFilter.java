/*
 * Runs TypeFilter against a fixed set of sample strings for each of a series of XML Schema style
 * type names, and prints one line per case to standard output. Each section builds a new
 * TypeFilter from a type name and stores it in the shared variable f. It then wraps every sample
 * in a Text and prints a hand-written label followed by whatever accept returns. Nothing is
 * checked or counted, so the printed lines are the only output and must be read by eye. Sections
 * run in source order and don't depend on one another, because each one replaces f before using
 * it.
 */
package uk.ac.lanmevex.jast.test;

import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.TypeFilter;
import uk.ac.lanmevex.jast.xml.Text;

/**
 * Holds only the entry point and has no fields, so every run starts from the same state and prints
 * the same sequence of lines for a given TypeFilter.
 */
public class TestTypeFilter
{


    /**
     * Takes no command-line input because all cases are hard-coded. Adding a case means adding
     * another println with its own label and its own sample.
     */
    public static void main(String[] args)
    {

        // The trailing \n plus println's own line end leaves one blank line after the header,
        // matching the blank println that closes each section.
        System.out.println("Testing Filter package on example data.\n");

        // Typed as the Filter interface, so only accept is relied on. Each section overwrites it
        // with a fresh TypeFilter, so a case always runs against the type named at the top of its
        // own section.
        Filter f;

        //
        // STRING TYPE
        //
        f = new TypeFilter("string");
        // The label text is typed separately from the sample passed to Text. When editing a case,
        // change both together, or the printed line will misname the input it reports on.
        System.out.println("String filter accepts: 'abc' : " + f.accept(new Text("abc")));
        System.out.println("String filter accepts: '123' : " + f.accept(new Text("123")));
        // In a Java double-quoted literal \' is just an apostrophe, so the sample is the three
        // characters @'. and the label shows it inside the usual quotes as '@'.'.
        System.out.println("String filter accepts: '@'.' : " + f.accept(new Text("@\'.")));
        // The empty sample shows how the string type treats zero-length text.
        System.out.println("String filter accepts: '' : " + f.accept(new Text("")));
        System.out.println();



        //
        // BOOLEAN
        //
        f = new TypeFilter("xsd:boolean");
        // This section names the type with an xsd: prefix, the decimal section uses xs:, and the
        // others use bare names. The run therefore also shows how TypeFilter handles each spelling
        // of a type name.
        System.out.println("Boolean filter accepts: 'abc' : " + f.accept(new Text("abc")));
        System.out.println("Boolean filter accepts: 'true' : " + f.accept(new Text("true")));
        // TRUE and true1 probe case sensitivity and trailing characters, and 0 probes a digit
        // spelling of a boolean.
        System.out.println("Boolean filter accepts: 'TRUE' : " + f.accept(new Text("TRUE")));
        System.out.println("Boolean filter accepts: 'false' : " + f.accept(new Text("false")));
        System.out.println("Boolean filter accepts: '0' : " + f.accept(new Text("0")));
        System.out.println("Boolean filter accepts: 'true1' : " + f.accept(new Text("true1")));
        System.out.println();



        //
        // DECIMAL
        //
        f = new TypeFilter("xs:decimal");
        // The cases cover an exponent form (123e1), letters before digits, a fractional part with
        // and without a sign, a leading plus, and an all-zero fraction.
        System.out.println("Decimal filter accepts: '123' : " + f.accept(new Text("123")));
        System.out.println("Decimal filter accepts: '123e1' : " + f.accept(new Text("123e1")));
        System.out.println("Decimal filter accepts: 'abc' : " + f.accept(new Text("abc")));
        System.out.println("Decimal filter accepts: 'a123' : " + f.accept(new Text("a123")));
        System.out.println("Decimal filter accepts: '1.23' : " + f.accept(new Text("1.23")));
        System.out.println("Decimal filter accepts: '-1.23' : " + f.accept(new Text("-1.23")));
        System.out.println("Decimal filter accepts: '0.03' : " + f.accept(new Text("0.03")));
        System.out.println("Decimal filter accepts: '-0.03' : " + f.accept(new Text("-0.03")));
        System.out.println("Decimal filter accepts: '+0.03' : " + f.accept(new Text("+0.03")));
        System.out.println("Decimal filter accepts: '0.00' : " + f.accept(new Text("0.00")));
        System.out.println();



        //
        // INTEGER
        //
        f = new TypeFilter("integer");
        // The cases try trailing and leading letters, a decimal point, explicit plus and minus
        // signs, and leading zeros, including a minus sign in front of zero.
        System.out.println("Integer filter accepts: '123' : " + f.accept(new Text("123")));
        System.out.println("Integer filter accepts: '123z' : " + f.accept(new Text("123z")));
        System.out.println("Integer filter accepts: 'a123' : " + f.accept(new Text("a123")));
        System.out.println("Integer filter accepts: '1.23' : " + f.accept(new Text("1.23")));
        System.out.println("Integer filter accepts: '+123' : " + f.accept(new Text("+123")));
        System.out.println("Integer filter accepts: '-123' : " + f.accept(new Text("-123")));
        System.out.println("Integer filter accepts: '000' : " + f.accept(new Text("000")));
        System.out.println("Integer filter accepts: '-000' : " + f.accept(new Text("-000")));
        System.out.println();



        //
        // NON_POSITIVE
        //
        f = new TypeFilter("nonPositiveInteger");
        // These six sign and zero cases repeat unchanged in the non-positive, negative, unsigned,
        // non-negative and positive sections. Their printed results can therefore be compared row
        // by row across the five range types.
        System.out.println("NonPositiveInteger filter accepts: '123' : " + f.accept(new Text("123")));
        System.out.println("NonPositiveInteger filter accepts: '+123' : " + f.accept(new Text("+123")));
        System.out.println("NonPositiveInteger filter accepts: '-123' : " + f.accept(new Text("-123")));
        System.out.println("NonPositiveInteger filter accepts: '000' : " + f.accept(new Text("000")));
        System.out.println("NonPositiveInteger filter accepts: '+000' : " + f.accept(new Text("+000")));
        // 000, +000 and -000 all denote zero, so these rows show how each range type treats zero
        // at its boundary and whether a sign on zero changes the outcome.
        System.out.println("NonPositiveInteger filter accepts: '-000' : " + f.accept(new Text("-000")));
        System.out.println();



        //
        // NEGATIVE
        //
        f = new TypeFilter("negativeInteger");
        System.out.println("NegativeInteger filter accepts: '123' : " + f.accept(new Text("123")));
        System.out.println("NegativeInteger filter accepts: '+123' : " + f.accept(new Text("+123")));
        System.out.println("NegativeInteger filter accepts: '-123' : " + f.accept(new Text("-123")));
        System.out.println("NegativeInteger filter accepts: '000' : " + f.accept(new Text("000")));
        System.out.println("NegativeInteger filter accepts: '+000' : " + f.accept(new Text("+000")));
        System.out.println("NegativeInteger filter accepts: '-000' : " + f.accept(new Text("-000")));
        System.out.println();



        //
        // UNSIGNED
        //
        f = new TypeFilter("unsignedInt");
        // unsignedInt gets only the sign and zero cases. No value near an upper limit is included,
        // so bounds other than zero aren't exercised here.
        System.out.println("UnsignedInt filter accepts: '123' : " + f.accept(new Text("123")));
        System.out.println("UnsignedInt filter accepts: '+123' : " + f.accept(new Text("+123")));
        System.out.println("UnsignedInt filter accepts: '-123' : " + f.accept(new Text("-123")));
        System.out.println("UnsignedInt filter accepts: '000' : " + f.accept(new Text("000")));
        System.out.println("UnsignedInt filter accepts: '+000' : " + f.accept(new Text("+000")));
        System.out.println("UnsignedInt filter accepts: '-000' : " + f.accept(new Text("-000")));
        System.out.println();



        //
        // NON_NEGATIVE
        //
        f = new TypeFilter("nonNegativeInteger");
        // Same six rows as the other range sections; comparing them with the non-positive rows
        // shows how zero is split between the two types.
        System.out.println("NonNegativeInteger filter accepts: '123' : " + f.accept(new Text("123")));
        System.out.println("NonNegativeInteger filter accepts: '+123' : " + f.accept(new Text("+123")));
        System.out.println("NonNegativeInteger filter accepts: '-123' : " + f.accept(new Text("-123")));
        System.out.println("NonNegativeInteger filter accepts: '000' : " + f.accept(new Text("000")));
        System.out.println("NonNegativeInteger filter accepts: '+000' : " + f.accept(new Text("+000")));
        System.out.println("NonNegativeInteger filter accepts: '-000' : " + f.accept(new Text("-000")));
        System.out.println();



        //
        // POSITIVE
        //
        f = new TypeFilter("positiveInteger");
        System.out.println("PositiveInteger filter accepts: '123' : " + f.accept(new Text("123")));
        System.out.println("PositiveInteger filter accepts: '+123' : " + f.accept(new Text("+123")));
        System.out.println("PositiveInteger filter accepts: '-123' : " + f.accept(new Text("-123")));
        System.out.println("PositiveInteger filter accepts: '000' : " + f.accept(new Text("000")));
        System.out.println("PositiveInteger filter accepts: '+000' : " + f.accept(new Text("+000")));
        System.out.println("PositiveInteger filter accepts: '-000' : " + f.accept(new Text("-000")));
        System.out.println();



        //
        // DOUBLE
        //
        f = new TypeFilter("double");
        // Starts with the same plain and signed decimal cases as the decimal section. It then adds
        // exponents with and without a sign, and the special spellings NaN and INF with and
        // without signs.
        System.out.println("Double filter accepts: '123' : " + f.accept(new Text("123")));
        System.out.println("Double filter accepts: '123z' : " + f.accept(new Text("123z")));
        System.out.println("Double filter accepts: 'abc' : " + f.accept(new Text("abc")));
        System.out.println("Double filter accepts: 'a123' : " + f.accept(new Text("a123")));
        System.out.println("Double filter accepts: '1.23' : " + f.accept(new Text("1.23")));
        System.out.println("Double filter accepts: '-1.23' : " + f.accept(new Text("-1.23")));
        System.out.println("Double filter accepts: '0.03' : " + f.accept(new Text("0.03")));
        System.out.println("Double filter accepts: '-0.03' : " + f.accept(new Text("-0.03")));
        System.out.println("Double filter accepts: '+0.03' : " + f.accept(new Text("+0.03")));
        System.out.println("Double filter accepts: '0.00' : " + f.accept(new Text("0.00")));
        System.out.println("Double filter accepts: '12.3e1' : " + f.accept(new Text("12.3e1")));
        System.out.println("Double filter accepts: '12.3e-1' : " + f.accept(new Text("12.3e-1")));
        System.out.println("Double filter accepts: '12.3e+1' : " + f.accept(new Text("12.3e+1")));
        System.out.println("Double filter accepts: '123e1' : " + f.accept(new Text("123e1")));
        // 12.3e1.2 puts a decimal point inside the exponent, while 12.3e1, 12.3e-1 and 12.3e+1
        // above differ only in the exponent's sign.
        System.out.println("Double filter accepts: '12.3e1.2' : " + f.accept(new Text("12.3e1.2")));
        System.out.println("Double filter accepts: 'NaN' : " + f.accept(new Text("NaN")));
        // -NaN sits alongside -INF and +INF, so the rows show whether a sign is taken on each
        // special value.
        System.out.println("Double filter accepts: '-NaN' : " + f.accept(new Text("-NaN")));
        System.out.println("Double filter accepts: 'INF' : " + f.accept(new Text("INF")));
        System.out.println("Double filter accepts: '-INF' : " + f.accept(new Text("-INF")));
        System.out.println("Double filter accepts: '+INF' : " + f.accept(new Text("+INF")));
        System.out.println();



        //
        // DATE
        //
        f = new TypeFilter("date");
        // The first four cases vary field width: a bare number, a three-digit year, a one-digit
        // month and a one-digit day. The later cases use the four-two-two layout instead.
        System.out.println("Date filter accepts: '123' : " + f.accept(new Text("123")));
        System.out.println("Date filter accepts: '123-01-01' : " + f.accept(new Text("123-01-01")));
        System.out.println("Date filter accepts: '1234-1-01' : " + f.accept(new Text("1234-1-01")));
        System.out.println("Date filter accepts: '1234-01-1' : " + f.accept(new Text("1234-01-1")));

        // Zero year, month and day are tried in separate rows, so the output shows which zero
        // field decides the result.
        System.out.println("Date filter accepts: '0000-00-00' : " + f.accept(new Text("0000-00-00")));
        System.out.println("Date filter accepts: '0000-00-01' : " + f.accept(new Text("0000-00-01")));
        System.out.println("Date filter accepts: '0000-01-01' : " + f.accept(new Text("0000-01-01")));
        // These rows probe the month range at 00 and 13 and the day range at 00 and 32. Each sits
        // next to a valid neighbour such as 2015-01-31 or 2015-12-31.
        System.out.println("Date filter accepts: '2015-00-00' : " + f.accept(new Text("2015-00-00")));
        System.out.println("Date filter accepts: '2015-01-01' : " + f.accept(new Text("2015-01-01")));
        System.out.println("Date filter accepts: '2015-01-31' : " + f.accept(new Text("2015-01-31")));
        System.out.println("Date filter accepts: '2015-01-32' : " + f.accept(new Text("2015-01-32")));
        System.out.println("Date filter accepts: '2015-12-31' : " + f.accept(new Text("2015-12-31")));
        System.out.println("Date filter accepts: '2015-13-31' : " + f.accept(new Text("2015-13-31")));

        // The Days prefix marks checks of month length. April has 30 days, and neither 2015 nor
        // 2011 is a leap year, so February has 28 days in both. The 02-29 rows show whether leap
        // years are taken into account.
        System.out.println("Days: Date filter accepts: '2015-02-30' : " + f.accept(new Text("2015-02-30")));
        System.out.println("Days: Date filter accepts: '2015-02-29' : " + f.accept(new Text("2015-02-29")));
        System.out.println("Days: Date filter accepts: '2011-02-29' : " + f.accept(new Text("2011-02-29")));
        System.out.println("Days: Date filter accepts: '2015-02-28' : " + f.accept(new Text("2015-02-28")));
        System.out.println("Days: Date filter accepts: '2015-04-30' : " + f.accept(new Text("2015-04-30")));
        System.out.println("Days: Date filter accepts: '2015-04-31' : " + f.accept(new Text("2015-04-31")));
        System.out.println();



        //
        // TIMES
        //
        f = new TypeFilter("time");
        // The first cases build a time up one field at a time, from a bare number to hh:mm:ss, to
        // show which partial forms pass.
        System.out.println("Time filter accepts: '123' : " + f.accept(new Text("123")));
        System.out.println("Time filter accepts: '12' : " + f.accept(new Text("12")));
        System.out.println("Time filter accepts: '12:3' : " + f.accept(new Text("12:3")));
        System.out.println("Time filter accepts: '12:34' : " + f.accept(new Text("12:34")));
        System.out.println("Time filter accepts: '12:34:0' : " + f.accept(new Text("12:34:0")));
        System.out.println("Time filter accepts: '12:34:01' : " + f.accept(new Text("12:34:01")));
        // Timezone offsets follow with + and - signs. 04:301 then adds a third minute digit to the
        // offset.
        System.out.println("Time filter accepts: '12:34:01+03:00' : " + f.accept(new Text("12:34:01+03:00")));
        System.out.println("Time filter accepts: '12:34:01-04:30' : " + f.accept(new Text("12:34:01-04:30")));
        System.out.println("Time filter accepts: '12:34:01-04:301' : " + f.accept(new Text("12:34:01-04:301")));
        System.out.println("Time filter accepts: '12:00:01' : " + f.accept(new Text("12:00:01")));
        System.out.println("Time filter accepts: '12:00:00' : " + f.accept(new Text("12:00:00")));
        System.out.println("Time filter accepts: '00:00:00' : " + f.accept(new Text("00:00:00")));
        // A leading minus on the time itself comes next. Hours 13, 23, 24 with a trailing Z, and
        // 25 probe the hour range, and 12:60:00 and 12:30:60 do the same for minutes and seconds.
        System.out.println("Time filter accepts: '-12:00:00' : " + f.accept(new Text("-12:00:00")));
        System.out.println("Time filter accepts: '13:00:00' : " + f.accept(new Text("13:00:00")));
        System.out.println("Time filter accepts: '23:59:59' : " + f.accept(new Text("23:59:59")));
        System.out.println("Time filter accepts: '24:00:00Z' : " + f.accept(new Text("24:00:00Z")));
        System.out.println("Time filter accepts: '25:00:00' : " + f.accept(new Text("25:00:00")));
        System.out.println("Time filter accepts: '12:60:00' : " + f.accept(new Text("12:60:00")));
        System.out.println("Time filter accepts: '12:30:60' : " + f.accept(new Text("12:30:60")));
        // The last case adds fractional seconds after a decimal point.
        System.out.println("Time filter accepts: '12:30:59.234' : " + f.accept(new Text("12:30:59.234")));
        System.out.println();




        //
        // NORMALIZED_STRING
        //
        f = new TypeFilter("normalizedString");
        // The samples vary only in whitespace: a single inner space, leading and trailing spaces,
        // a newline, tab or carriage return between letters, and two inner spaces.
        System.out.println("Norm. string filter accepts: 'abc' : " + f.accept(new Text("abc")));
        System.out.println("Norm. string filter accepts: 'a c' : " + f.accept(new Text("a c")));
        System.out.println("Norm. string filter accepts: ' bc' : " + f.accept(new Text(" bc")));
        System.out.println("Norm. string filter accepts: 'ab ' : " + f.accept(new Text("ab ")));
        // The label uses \\n, so the printed line shows a backslash and n, while the sample gets a
        // real newline character. Printing the raw sample would break the output line in two.
        System.out.println("Norm. string filter accepts: 'a\\nc' : " + f.accept(new Text("a\nc")));
        System.out.println("Norm. string filter accepts: 'a\\tc' : " + f.accept(new Text("a\tc")));
        System.out.println("Norm. string filter accepts: 'a\\rc' : " + f.accept(new Text("a\rc")));
        System.out.println("Norm. string filter accepts: 'a  c' : " + f.accept(new Text("a  c")));
        System.out.println();




        //
        // TOKEN
        //
        f = new TypeFilter("token");
        // Uses the same whitespace samples as the normalized-string section plus 1bc, a value
        // starting with a digit, so the two sections can be compared case for case.
        System.out.println("Token filter accepts: 'abc' : " + f.accept(new Text("abc")));
        System.out.println("Token filter accepts: 'a c' : " + f.accept(new Text("a c")));
        System.out.println("Token filter accepts: ' bc' : " + f.accept(new Text(" bc")));
        System.out.println("Token filter accepts: 'ab ' : " + f.accept(new Text("ab ")));
        System.out.println("Token filter accepts: '1bc' : " + f.accept(new Text("1bc")));
        System.out.println("Token filter accepts: 'a\\nc' : " + f.accept(new Text("a\nc")));
        System.out.println("Token filter accepts: 'a\\tc' : " + f.accept(new Text("a\tc")));
        System.out.println("Token filter accepts: 'a\\rc' : " + f.accept(new Text("a\rc")));
        System.out.println("Token filter accepts: 'a  c' : " + f.accept(new Text("a  c")));
        System.out.println();




        //
        // NMTOKEN
        //
        f = new TypeFilter("NMTOKEN");
        // The samples try spaces and a newline, a leading digit and upper case. They also place
        // each of the punctuation characters . : _ - inside a word.
        System.out.println("NMTOKEN filter accepts: 'abc' : " + f.accept(new Text("abc")));
        System.out.println("NMTOKEN filter accepts: 'a c' : " + f.accept(new Text("a c")));
        System.out.println("NMTOKEN filter accepts: ' bc' : " + f.accept(new Text(" bc")));
        System.out.println("NMTOKEN filter accepts: 'ab ' : " + f.accept(new Text("ab ")));
        System.out.println("NMTOKEN filter accepts: 'a\\nc' : " + f.accept(new Text("a\nc")));
        System.out.println("NMTOKEN filter accepts: '1bc' : " + f.accept(new Text("1bc")));
        System.out.println("NMTOKEN filter accepts: 'AB1' : " + f.accept(new Text("AB1")));
        System.out.println("NMTOKEN filter accepts: 'a.c' : " + f.accept(new Text("a.c")));
        System.out.println("NMTOKEN filter accepts: 'a:c' : " + f.accept(new Text("a:c")));
        System.out.println("NMTOKEN filter accepts: 'a_b' : " + f.accept(new Text("a_b")));
        System.out.println("NMTOKEN filter accepts: 'a-c' : " + f.accept(new Text("a-c")));
        // These rows move the same four punctuation characters to the first position of the value.
        System.out.println("NMTOKEN filter accepts: ':bc' : " + f.accept(new Text(":bc")));
        System.out.println("NMTOKEN filter accepts: '.bc' : " + f.accept(new Text(".bc")));
        System.out.println("NMTOKEN filter accepts: '-bc' : " + f.accept(new Text("-bc")));
        System.out.println("NMTOKEN filter accepts: '_bc' : " + f.accept(new Text("_bc")));
        System.out.println();




        //
        // NAME
        //
        f = new TypeFilter("name");
        // Uses the same samples as the NMTOKEN section, with a_c in place of a_b, so results for
        // name and NMTOKEN can be read side by side.
        System.out.println("Name filter accepts: 'abc' : " + f.accept(new Text("abc")));
        System.out.println("Name filter accepts: 'a c' : " + f.accept(new Text("a c")));
        System.out.println("Name filter accepts: ' bc' : " + f.accept(new Text(" bc")));
        System.out.println("Name filter accepts: 'ab ' : " + f.accept(new Text("ab ")));
        System.out.println("Name filter accepts: 'a\\nc' : " + f.accept(new Text("a\nc")));
        // 1bc and the four punctuation-first rows below are the cases where only the leading
        // character differs from an otherwise ordinary value.
        System.out.println("Name filter accepts: '1bc' : " + f.accept(new Text("1bc")));
        System.out.println("Name filter accepts: 'AB1' : " + f.accept(new Text("AB1")));
        System.out.println("Name filter accepts: 'a.c' : " + f.accept(new Text("a.c")));
        System.out.println("Name filter accepts: 'a:c' : " + f.accept(new Text("a:c")));
        System.out.println("Name filter accepts: 'a_c' : " + f.accept(new Text("a_c")));
        System.out.println("Name filter accepts: 'a-c' : " + f.accept(new Text("a-c")));
        System.out.println("Name filter accepts: ':bc' : " + f.accept(new Text(":bc")));
        System.out.println("Name filter accepts: '.bc' : " + f.accept(new Text(".bc")));
        System.out.println("Name filter accepts: '-bc' : " + f.accept(new Text("-bc")));
        System.out.println("Name filter accepts: '_bc' : " + f.accept(new Text("_bc")));
        // Ends the last section with a blank line, after which main returns normally, because no
        // case is counted as passed or failed.
        System.out.println();




    }


}
