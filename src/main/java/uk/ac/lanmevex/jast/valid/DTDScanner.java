package uk.ac.lanmevex.jast.valid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import uk.ac.lanmevex.jast.BasicScanner;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.Tokens;

/**
 * This class provides a scanner for XML Document Type Definitions (DTDs), splitting the rules of a DTD into a queue
 * of tokens and associated texts.
 *
 * @see     BasicScanner
 */
public class DTDScanner extends BasicScanner {

    /**
     * Creates a DTD scanner instance for the given DTD within a {@code File} object.
     *
     * @param file                    the {@code File} object containing the DTD document to be processed.
     * @param encoding                the character set encoding of the DTD document.
     * @throws FileNotFoundException  if the specified document does not exist or an exception occurs when trying to open
     *                                or read from it.
     * @throws UnsupportedEncodingException
     *                                if the requested character set {@code encoding} is not supported.
     */
    public DTDScanner(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {

        super(file, encoding);
    }

    /**
     * Creates a DTD scanner instance for the given DTD accessed via a {@code URL} instance.
     *
     * @param url                     the {@code URL} instance containing the location of the DTD document to be processed.
     * @param encoding                the character set encoding of the DTD document.
     * @throws IOException            if an exception occurs when trying to open or read from the specified document.
     * @throws UnsupportedEncodingException
     *                                if the requested character set {@code encoding} is not supported.
     */
    public DTDScanner(URL url, String encoding) throws IOException, UnsupportedEncodingException {

        super(url, encoding);
    }

    /**
     * Creates a DTD scanner instance for the given DTD located at the given I/O stream.
     *
     * @param stream                  the {@code InputStream} object at which the DTD document to be processed is located.
     * @param encoding                the character set encoding of the DTD document.
     * @throws UnsupportedEncodingException
     *                                if the requested character set {@code encoding} is not supported.
     */
    public DTDScanner(InputStream stream, String encoding) throws UnsupportedEncodingException {

        super(stream, encoding);
    }

    /**
     * Creates a DTD scanner instance for the given DTD located at the given I/O reader.
     *
     * @param reader                  the {@code Reader} object at which the DTD document to be processed is located.
     * @param encoding                the character set encoding of the DTD document.
     */
    public DTDScanner(Reader reader, String encoding) {

        super(reader, encoding);
    }

    // -------------------------------------------------------------------------------------------------
    // context information

    /**
     * Returns a description of the current scanner context, which is used whenever an exception is thrown to specify
     * the positional line and column information relative to the input.
     *
     * @return               the context information describing the DTD scanner's current position.
     * @see                  BasicScanner#getContext()
     */
    @Override
    public String getContext() {

        // The base description is prefixed with "Doctype" without a separator, so every position
        // this scanner reports in an error is labelled as DTD input.
        return new StringBuilder("Doctype").append(super.getContext()).toString();
    }

    // -------------------------------------------------------------------------------------------------
    // document type definition (DTD) scanning

    /**
     * Scans any valid DTD rule by scanning the opening characters '&lt;!' and creating the matching token, then invoking
     * the appropriate other DTD scanning methods depending on the DTD rule encountered.
     *
     * @throws UnsupportedEncodingException
     *                            if the input character set is not supported.
     * @throws IOException        if an I/O error occurs while processing the DTD rule.
     * @throws SyntaxError        if there is a syntax error in the DTD rule.
     */
    @Override
    protected void scanAnyContent() throws UnsupportedEncodingException, IOException, SyntaxError {

        // fetch first character of a new content item
        if (lastChar == 0)
            lastChar = input.read();

        // skip any whitespace before scanning additional content
        skipSpace();

        // lastChar is a one-character lookahead. Each scan method leaves it on the first character
        // it has not consumed, and 0 means nothing has been read yet. Every rule scanner below is
        // entered with lastChar still on the first letter of the text it then matches with
        // scanExactly.
        switch (lastChar) {
            // scan any Document Type Definition (DTD) rule from the stream
            case '<':
                // skip over opening tag in DTD rule
                lastChar = input.read();
                switch (lastChar) {
                    // Any character other than '!' after '<' is a syntax error.
                    case '!':
                        // fetch token following opening tag in DTD rule
                        lastChar = input.read();
                        switch (lastChar) {
                            // scan any DTD comment
                            case '-':
                                // lastChar is still the first '-', which scanComment matches as
                                // part of "--".
                                scanComment();
                                break;
                            // scan any DTD ELEMENT or ENTITY rule
                            case 'E':
                                // fetch next character following the 'E' prefix to identify DTD rule
                                lastChar = input.read();
                                // 'E' alone cannot tell ELEMENT from ENTITY, so one more character
                                // is read. The rule scanners then match only the remainder,
                                // "LEMENT" or "NTITY", starting at that character.
                                switch (lastChar) {
                                    case 'L':
                                        scanElementDefinition();
                                        break;
                                    case 'N':
                                        scanEntityDefinition();
                                        break;
                                    default:
                                        syntaxError("expected DTD rule after '<!'");
                                        break;
                                }
                                break;
                            // scan any DTD ATTLIST rule
                            case 'A':
                                // lastChar is still 'A', so the ATTLIST scanner matches the whole
                                // keyword.
                                scanAttlistDefinition();
                                break;
                            default:
                                syntaxError("expected DTD rule after '<!'");
                                break;
                        }
                        break;
                    default:
                        syntaxError("expected '<!' starting DTD rule.");
                        break;
                }
                break;
            // End of input yields the end token. Whitespace was skipped first, so trailing blank
            // lines after the last rule do not cause an error.
            case -1:
                tokenQueue.addLast(Tokens.END_OF_INPUT);
                break;
            default:
                syntaxError("expected '<' starting DTD rule.");
                break;
        }
    }

    /**
     * Scans a comment contained in DTD document, resulting in a matching comment token, then rejoining the parent
     * content scanner context. The terminating character sequence '--&gt;' is expected in the input stream.
     *
     * @throws IOException        if an I/O error occurs while parsing the comment.
     * @throws SyntaxError        if a syntax error occurs while parsing the comment.
     */
    private void scanComment() throws IOException, SyntaxError {

        int prevChar;
        StringBuilder comment;

        // The "Comment" context entry is popped only after the closing '-->' has been matched.
        symbolStack.addLast("Comment");

        tokenQueue.addLast(Tokens.START_COMMENT);

        // scan character sequence '--' following '<!'
        if (!scanExactly("--"))
            syntaxError("expected '<--' starting XML comment.");

        comment = new StringBuilder();
        // scan sequence of characters in comment until '--' is found
        prevChar = 0;
        // prevChar trails lastChar by one character, so the loop stops on the second of two
        // consecutive dashes. The first dash has already been appended, and lastChar is left on
        // the second dash.
        while (prevChar != '-' || lastChar != '-') {
            // End of input before the closing dashes is a syntax error.
            if (lastChar == -1)
                syntaxError("expected '-->' ending XML comment.");
            comment.appendCodePoint(lastChar);
            prevChar = lastChar;
            lastChar = input.read();
        }

        // text token, without the first '-' of the closing sequence
        tokenQueue.addLast(Tokens.ESCAPE_TEXT);
        // For '<!-- ab -->' the loop appends " ab -". Dropping the final character queues " ab ",
        // and lastChar is left on the second dash for the "->" match below.
        textQueue.addLast(comment.substring(0, comment.length() - 1));

        // scan trailing characters '->'
        if (!scanExactly("->"))
            syntaxError("expected '-->' ending XML comment.");
        tokenQueue.addLast(Tokens.END_COMMENT);

        // Pops the "Comment" entry pushed on entry.
        symbolStack.removeLast();
    }

    /**
     * Scans an ATTLIST rule contained in a DTD document, resulting in a matching rule token, then rejoining the parent
     * document context. The terminating character '&gt;' is expected in the input stream and results in a rule end
     * token.
     *
     * @throws IOException        if an I/O error occurs while parsing the ATTLIST rule.
     * @throws SyntaxError        if a syntax error occurs while parsing the ATTLIST rule.
     */
    private void scanAttlistDefinition() throws IOException, SyntaxError {

        // While scanning, the context stack holds "AttList", then the element name, then one
        // "@name" entry per attribute that is pushed and popped within each loop pass. For
        // '<!ATTLIST img src CDATA #REQUIRED>' it holds "AttList", "img" and, while src is
        // scanned, "@src".
        String attributeName, keyword;

        // push ATTLIST context onto the scanner context stack
        symbolStack.addLast("AttList");

        // add ATTLIST rule type to token queue
        tokenQueue.addLast(Tokens.START_ATTLIST);

        // scan 'ATTLIST' keyword prefixing DTD ATTLIST rule
        if (!scanExactly("ATTLIST"))
            syntaxError("expected '<!ATTLIST' starting DTD rule.");
        skipSpace();

        // scan element identifier in DTD ATTLIST rule and push onto the scanner context stack
        scanNameToken();
        // peekLast reads the text queued last, the element name, without removing it, so the name
        // also stays in the text queue.
        symbolStack.addLast(textQueue.peekLast());

        skipSpace();

        // iterate through sequence of attribute definitions until first '>' delimiter found
        while (lastChar != '>' && lastChar != '<') {
            // scan attribute identifier and prepend '@' marker
            scanNameToken();
            // The '@' prefix marks the context entry as an attribute, as in "@src".
            attributeName = new StringBuilder("@").append(textQueue.peekLast()).toString();
            // add attribute identifier to the scanner context stack
            symbolStack.addLast(attributeName);
            // skip any spaces preceding the attribute's type
            skipSpace();

            // scan the enumerated token list or attribute type, or NOTATION
            if (lastChar == '(') {
                // A '(' starts an enumerated value list; any other character starts a type
                // keyword.
                scanEnumRange();
            } else {
                scanKeyword();
                // NOTATION must be followed by its own parenthesised list of notation names.
                keyword = textQueue.peekLast();
                // scan the enumerated range for NOTATION list of tokens
                if (keyword.equals("NOTATION")) {
                    skipSpace();
                    // If NOTATION is not followed by '(', the error is raised by scanEnumRange.
                    scanEnumRange();
                }
            }

            // skip any spaces preceding the attribute's modifier
            skipSpace();
            // A '#' starts a default keyword such as REQUIRED, IMPLIED or FIXED, and only FIXED is
            // followed by a quoted value. Without '#' the default is a quoted literal.
            if (lastChar == '#') {
                // scan the attribute's modifier, such as "REQUIRED" and "IMPLIED"
                scanKeyword();
                keyword = textQueue.peekLast();
                // determine attribute's possible default value
                if (keyword.equals("FIXED")) {
                    skipSpace();
                    scanQuotedValue();
                }
            } else {
                // determine attribute's possible default value
                scanQuotedValue();
            }

            // Leaves lastChar on the next attribute name, '>' or '<', as the loop condition
            // expects.
            skipSpace();

            // pop attribute identifier from the scanner context stack
            symbolStack.removeLast();
        }

        // The loop also stops on '<', so a rule lacking its '>' is reported here instead of
        // running into the following rule.
        if (lastChar != '>')
            syntaxError("expected '>' ending ATTLIST rule.");

        // scan final '>' character and add rule end token to the token queue
        tokenQueue.addLast(Tokens.END_DOCTYPE);
        // Reads past '>' so the next call to scanAnyContent starts on a fresh character.
        lastChar = input.read();

        // pop ATTLIST and element contexts from the scanner context stack
        symbolStack.removeLast();
        // Together with the line above, this pops the element name and then "AttList", undoing
        // both pushes made on entry.
        symbolStack.removeLast();
    }

    /**
     * Scans an ENTITY rule contained in a DTD document, resulting in a matching rule token, then rejoining the parent
     * document context. The terminating character '&gt;' is expected in the input stream and results in a rule end
     * token.
     *
     * @throws IOException        if an I/O error occurs while parsing the ENTITY rule.
     * @throws SyntaxError        if a syntax error occurs while parsing the ENTITY rule.
     */
    private void scanEntityDefinition() throws IOException, SyntaxError {

        // The context stack holds "Entity" and then the entity name until the closing '>' is read.
        // lastChar was 'N' on entry, so only "NTITY" is left to match.
        String keyword;

        // push ENTITY context onto the scanner context stack
        symbolStack.addLast("Entity");

        // add ENTITY rule type to token queue
        tokenQueue.addLast(Tokens.START_ENTITY);

        // scan final 'NTITY' keyword prefixing DTD ENTITY rule
        if (!scanExactly("NTITY"))
            syntaxError("expected '<!ENTITY' starting DTD rule.");
        skipSpace();

        // scan entity identifer and push onto scanner context stack
        scanNameToken();
        // Pushes the entity name, read from the text queue without removing it.
        symbolStack.addLast(textQueue.peekLast());

        skipSpace();

        // scan external identifier keyword if no string literal follows directly
        if (!(lastChar == '\"' | lastChar == '\'')) {
            // Without a quote directly after the name, an external identifier keyword is expected,
            // and only PUBLIC and SYSTEM pass.
            scanKeyword();
            keyword = textQueue.peekLast();
            if (!keyword.equals("PUBLIC") && !keyword.equals("SYSTEM"))
                syntaxError("expected 'PUBLIC' or 'SYSTEM' identifier.");
            skipSpace();
        }

        // iterate through sequence of entity arguments until first '>' delimiter found
        while (lastChar != '>' && lastChar != '<') {
            // Quoted literals are taken until '>' or '<'. Their number is not checked here, so
            // internal values, SYSTEM and PUBLIC forms all pass through this loop.
            scanQuotedValue();
            skipSpace();
        }

        // Stopping the loop on '<' lets a missing '>' be reported here.
        if (lastChar != '>')
            syntaxError("expected '>' ending ENTITY rule .");

        // scan final '>' character and add rule end token to the token queue
        tokenQueue.addLast(Tokens.END_DOCTYPE);
        // Reads past '>' so the next rule starts on a fresh character.
        lastChar = input.read();

        // pop ENTITY and entity name contexts from the scanner context stack
        symbolStack.removeLast();
        // Together with the line above, this pops the entity name and then "Entity".
        symbolStack.removeLast();
    }

    /**
     * Scans an ELEMENT rule contained in a DTD document, resulting in a matching rule token, then rejoining the parent
     * document context. The terminating character '&gt;' is expected in the input stream and results in a rule end
     * token.
     *
     * @throws IOException       if an I/O error occurs while parsing the ELEMENT rule.
     * @throws SyntaxError       if a syntax error occurs while parsing the ELEMENT rule.
     */
    private void scanElementDefinition() throws IOException, SyntaxError {

        // The context stack holds "Element" and then the element name while the content model is
        // scanned. lastChar was 'L' on entry, so only "LEMENT" is left to match.
        String keyword;

        // push ELEMENT context onto the scanner context stack
        symbolStack.addLast("Element");

        // add ELEMENT rule type to token queue
        tokenQueue.addLast(Tokens.START_ELEMENT);

        // scan final 'LEMENT' keyword prefixing DTD ELEMENT rule
        if (!scanExactly("LEMENT"))
            syntaxError("expected '<!ELEMENT' starting DTD rule.");
        skipSpace();

        // scan element identifier in DTD ELEMENT rule and push onto the scanner context stack
        scanNameToken();
        // Pushes the element name, read from the text queue without removing it.
        symbolStack.addLast(textQueue.peekLast());
        skipSpace();

        // fetch element category
        if (lastChar == '(') {
            // scan compound grammar if there is no category present
            scanCompoundGrammar(0);
        } else {
            // scan category keyword, which must be ANY or EMPTY
            scanKeyword();
            // Without '(' the content model must be one of the keywords ANY or EMPTY.
            keyword = textQueue.peekLast();
            if (!keyword.equals("ANY") && !keyword.equals("EMPTY"))
                syntaxError("expected 'ANY' or 'EMPTY' category.");
        }

        skipSpace();

        if (lastChar != '>')
            syntaxError("expected '>' ending ELEMENT rule.");

        // scan final '>' character and add rule end token to the token queue
        tokenQueue.addLast(Tokens.END_DOCTYPE);
        // Reads past '>' so the next rule starts on a fresh character.
        lastChar = input.read();

        // pop ELEMENT and element contexts from the scanner context stack
        symbolStack.removeLast();
        symbolStack.removeLast();
    }

    /**
     * Scans a compound grammar contained in a DTD grammar. The current input token is assumed to be the opening
     * bracket '(' marking the start of the compound.
     *
     * @param nestedLevel        the nesting level of all compound grammars, starting at zero for the initial grammar.
     * @throws IOException       if an I/O error occurs while parsing the compound grammar.
     * @throws SyntaxError       if a syntax error occurs while parsing the compound grammar.
     */
    private void scanCompoundGrammar(int nestedLevel) throws IOException, SyntaxError {

        // Each call scans one parenthesised group. The flags and position are local, so a nested
        // group keeps its own separator kind. '(a, (b | c)*)' is accepted, while '(a, b | c)'
        // mixes separators in one group and is rejected.
        String symbol;
        int position;
        boolean isMixedContent, isSequence, isSelection;

        isMixedContent =
            isSequence =
            isSelection = false;

        tokenQueue.addLast(Tokens.OPEN_PAREN);
        // skip over opening bracket '(' marking start of compound grammar
        lastChar = input.read();
        skipSpace();

        // iterate through sequence of rules or tokens until closing ')' bracket found
        position = -1;
        // End of input also stops the loop, so an unclosed group is reported below.
        while (lastChar != ')' && lastChar != -1) {
            // position is the zero-based index of the current item within this group.
            ++position;
            // scan nested compound grammars
            if (lastChar == '(') {
                // Nested groups scan at nestedLevel + 1, which keeps #PCDATA out of them.
                scanCompoundGrammar(nestedLevel + 1);
            } else {
                // encountered '#' keyword marker, i.e. #PCDATA
                if (lastChar == '#') {
                    scanKeyword();
                    symbol = textQueue.peekLast();
                    // #PCDATA is allowed only as the first item of the outermost group. '(#PCDATA
                    // | b)*' passes, while '(b | #PCDATA)*' and '((#PCDATA))' are rejected.
                    if (position > 0 || nestedLevel > 0 || !symbol.equals("PCDATA"))
                        syntaxError("misplaced DTD keyword '#" + symbol + "'.");
                    isMixedContent = true;
                } else {
                    // scan element name and modifier such as '?', '*' or '+'
                    scanNameToken();
                    // Element names take their own optional '?', '*' or '+' suffix, which is never
                    // checked against mixed content.
                    scanMultiplicity(false);
                }
            }
            skipSpace();
            // After an item only ',', '|' or ')' may follow.
            switch (lastChar) {
                // ',' sequence separator
                case ',':
                    isSequence = true;
                    tokenQueue.addLast(Tokens.SEQUENCE_MARK);
                    lastChar = input.read();
                    break;
                // '|' selection separator
                case '|':
                    isSelection = true;
                    tokenQueue.addLast(Tokens.SELECTION_MARK);
                    lastChar = input.read();
                    break;
                // end of compound element list
                case ')':
                    // do nothing, exiting the while loop
                    break;
                default:
                    syntaxError("expected '|' or ',' separator.");
                    break;
            }
            if (isSequence && isSelection)
                syntaxError("illegal mix of ',' and '|' separators.");
            // Once #PCDATA has been seen, any ',' in the same group is rejected.
            if (isMixedContent && isSequence)
                syntaxError("mixed content expects '|' separators.");
            skipSpace();
        }

        if (lastChar != ')')
            syntaxError("expected ')' ending compound grammar.");

        tokenQueue.addLast(Tokens.CLOSE_PAREN);
        lastChar = input.read();

        // The group suffix is checked with the mixed flag, so '(#PCDATA | b)+' is rejected. A
        // mixed group with no suffix adds no token and passes.
        scanMultiplicity(isMixedContent);
    }

    /**
     * Scans a token classifying the multiplicity of a previously scanned grammar element or a grammar compound. The
     * Boolean parameter flag {@code isMixedContent} is used as a flag that a compound was previously seen and mixed
     * content contained in a grammar must be followed by a '*' token.
     *
     * @param isMixedContent     the Boolean flag indicating whether mixed content has been encountered in the element
     *                           or compound grammar currently being parsed.
     * @throws IOException       if an I/O error occurs while parsing the multiplicity token.
     * @throws SyntaxError       if a syntax error occurs while parsing the multiplicity token.
     */
    private void scanMultiplicity(boolean isMixedContent) throws IOException, SyntaxError {

        // scan optional '*', '+' or '?' token if present
        if (lastChar == '*' || lastChar == '+' || lastChar == '?') {
            // For mixed content only '*' is allowed; '+' and '?' are syntax errors.
            if (isMixedContent && lastChar != '*')
                syntaxError("mixed content expects '*' multiplicity");
            // Each suffix adds its own token. With no suffix nothing is queued and lastChar is
            // left unchanged.
            switch (lastChar) {
                case '*':
                    tokenQueue.addLast(Tokens.ZERO_MANY_MARK);
                    break;
                case '+':
                    tokenQueue.addLast(Tokens.ONE_MANY_MARK);
                    break;
                default:
                    tokenQueue.addLast(Tokens.ZERO_ONE_MARK);
                    break;
            }
            // Consumes the suffix character.
            lastChar = input.read();
        }
    }

    /**
     * Scans the enumerated range of a list of tokens in a DTD rule, resulting in a token for the enumerated list,
     * which is added to the token queue. The enumerated range is expected to be surrounded by brackets '(' and ')'.
     *
     * @throws IOException       if an I/O error occurs while parsing the enumerated range.
     * @throws SyntaxError       if a syntax error occurs while parsing the enumerated range.
     */
    private void scanEnumRange() throws IOException, SyntaxError {

        // Collects the listed values into a single text with whitespace removed, so '( red | green
        // )' becomes "red|green".
        StringBuilder enumeration;

        if (lastChar == '(') {
            lastChar = input.read();
            enumeration = new StringBuilder();
            // iterate through sequence of tokens within the enumerated range
            while (lastChar != ')' && lastChar != -1) {
                // Only '|' and characters that Character.isUnicodeIdentifierPart accepts are kept.
                // '-' and '.' are not identifier parts and raise a syntax error like any other
                // non-space character.
                if (Character.isUnicodeIdentifierPart(lastChar) || lastChar == '|') {
                    enumeration.appendCodePoint(lastChar);
                } else {
                    if (!Character.isWhitespace(lastChar))
                        syntaxError("illegal character '" + (char)lastChar + "' in enumerated range.");
                }
                lastChar = input.read();
            }
            // End of input also ends the loop and is reported as a missing ')'.
            if (lastChar != ')')
                syntaxError("expected ') closing enumerated range.");
            // Reads past ')' so the caller continues on a fresh character.
            lastChar = input.read();
            tokenQueue.addLast(Tokens.ENUM_RANGE);
            textQueue.addLast(enumeration.toString());
        } else {
            syntaxError("Expected DTD enumerated range start.");
        }
    }
}
