/*
 * Compiles a DTD into validation rules while streaming over the scanner's tokens. readGrammar
 * dispatches on each rule's opening token to one parse method per rule kind, and every parse
 * method leaves lastToken on the token after its own closing mark, so the dispatch loop always
 * sees the next rule's start. Element rules live in two shared structures: a name map filled on
 * first mention, and a list of declared rules in declaration order. getProductions and
 * setProductions export and reload these, so a later DTD can extend an earlier one. Content models
 * become trees of sequence, selection, iteration and mixed rules, attribute types become filters,
 * and internal entities go to the lexicon.
 */
package uk.ac.lanmevex.jast.valid;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.ac.lanmevex.jast.BasicReader;
import uk.ac.lanmevex.jast.Lexicon;
import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.Tokens;
import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.PatternFilter;
import uk.ac.lanmevex.jast.filter.RangeFilter;
import uk.ac.lanmevex.jast.xml.Element;

/**
 * This class reads an XML Document Type Definition (DTD) from the tokens of a {@link DTDScanner}, compiling its ELEMENT
 * and ATTLIST rules into a grammar of {@link ElementRule} productions and adding its general entities to the reader's
 * {@link Lexicon}.
 *
 * @see     DTDScanner
 * @see     ElementRule
 */
public class DTDReader extends BasicReader {

    // -------------------------------------------------------------------------------------------------
    // class constants

    // the lexical form of a name, and of a name token, in attribute values
    private final static String NAME = "[\\p{L}_:][\\p{L}\\p{Nd}\\p{Mn}\\p{Mc}._:\\-\\u00B7]*";
    /**
     * NAME must start with a letter, '_' or ':', while NMTOKEN may start with any of its
     * characters, digits included, so '1st' is a name token but not a name; after the first
     * character both admit letters, decimal digits, combining marks, '.', '_', ':', '-' and the
     * middle dot.
     */
    private final static String NMTOKEN = "[\\p{L}\\p{Nd}\\p{Mn}\\p{Mc}._:\\-\\u00B7]+";

    // -------------------------------------------------------------------------------------------------
    // class fields

    // element rules in the order of their ELEMENT declarations
    private List<ElementRule> declared = new ArrayList<ElementRule>();

    // all element rules by name, declared or only referenced so far
    private Map<String, ElementRule> rules = new LinkedHashMap<String, ElementRule>();

    // -------------------------------------------------------------------------------------------------
    // constructors

    /**
     * Creates a DTD reader for the given DTD file, adding its entities to a new lexicon.
     *
     * @param file                    the DTD file to read.
     * @param encoding                the character set encoding of the DTD.
     * @throws FileNotFoundException  if the file does not exist or cannot be opened.
     * @throws UnsupportedEncodingException
     *                                if the requested character set {@code encoding} is not supported.
     */
    public DTDReader(File file, String encoding) throws FileNotFoundException, UnsupportedEncodingException {

        super(new DTDScanner(file, encoding));
    }

    /**
     * Creates a DTD reader for the given DTD file, adding its entities to the given lexicon.
     *
     * @param file                    the DTD file to read.
     * @param lexicon                 the lexicon that receives the DTD's general entities.
     * @param encoding                the character set encoding of the DTD.
     * @throws FileNotFoundException  if the file does not exist or cannot be opened.
     * @throws UnsupportedEncodingException
     *                                if the requested character set {@code encoding} is not supported.
     */
    public DTDReader(File file, Lexicon lexicon, String encoding)
            throws FileNotFoundException, UnsupportedEncodingException {

        super(new DTDScanner(file, encoding), lexicon);
    }

    /**
     * Creates a DTD reader for the DTD at the given URL, adding its entities to the given lexicon.
     *
     * @param url                     the location of the DTD to read.
     * @param lexicon                 the lexicon that receives the DTD's general entities.
     * @param encoding                the character set encoding of the DTD.
     * @throws IOException            if the DTD cannot be opened.
     */
    public DTDReader(URL url, Lexicon lexicon, String encoding) throws IOException {

        super(new DTDScanner(url, encoding), lexicon);
    }

    /**
     * Creates a DTD reader for the DTD read from the given reader, such as the internal subset of a document type
     * declaration, adding its entities to the given lexicon.
     *
     * @param reader                  the reader of the DTD text.
     * @param lexicon                 the lexicon that receives the DTD's general entities.
     * @param encoding                the character set encoding of the DTD.
     */
    public DTDReader(Reader reader, Lexicon lexicon, String encoding) {

        // Building the scanner over an already open reader throws no checked exception, unlike the
        // file and URL forms, so none is declared here.
        super(new DTDScanner(reader, encoding), lexicon);
    }

    // -------------------------------------------------------------------------------------------------
    // productions

    /**
     * Returns the element rules read so far: the declared ones in the order of their declarations, followed by those
     * only referenced or given attributes.
     *
     * @return                   a {@code List<ElementRule>} of the element rules.
     */
    public List<ElementRule> getProductions() {

        // Starting from the declared list keeps the first declared element, the root that
        // readGrammar returns, at index 0, so setProductions can restore the same root.
        List<ElementRule> productions = new ArrayList<ElementRule>(declared);
        for (ElementRule rule : rules.values()) {
            // Rules only referenced in a content model, or only given an ATTLIST, follow in the
            // order of their first mention, since a LinkedHashMap keeps insertion order; declared
            // rules are skipped as already listed.
            if (!productions.contains(rule))
                productions.add(rule);
        }
        return productions;
    }

    /**
     * Sets the element rules that the DTD read next builds on, such as those of an external DTD for its internal
     * subset. Later declarations fill in and add to these rules.
     *
     * @param productions        the element rules, as returned by {@link #getProductions()}.
     */
    public void setProductions(List<ElementRule> productions) {

        // Both structures are rebuilt from scratch, so rules this reader held before are dropped
        // unless they are in the given list.
        declared.clear();
        rules.clear();
        for (ElementRule rule : productions) {
            // Every rule goes into the name map, so later references and ATTLIST rules reach the
            // same objects; only rules with a real content model count as declared and keep their
            // order. Example: from [a, b, c] where c carries only an UndeclaredRule, declared
            // becomes [a, b] and a stays the root.
            rules.put(rule.getIdentifier(), rule);
            if (isDeclared(rule))
                declared.add(rule);
        }
    }

    /**
     * Reads the whole DTD, compiling its rules and adding its entities to the lexicon, and returns the root rule of the
     * grammar: the first element rule declared, counting those set by {@link #setProductions(List)}.
     *
     * @return                   the root element rule, or {@code null} if no element is declared.
     * @throws IOException       if the DTD cannot be read.
     * @throws SyntaxError       if the DTD is malformed.
     * @throws SemanticError     if an element is declared twice.
     */
    public ElementRule readGrammar() throws IOException, SyntaxError, SemanticError {

        // Primes the lookahead: each parse method starts with lastToken on its rule's opening
        // token and returns with it on the token after the rule, which is what this loop tests
        // next.
        lastToken = scanner.getToken();
        while (lastToken != Tokens.END_OF_INPUT) {
            switch (lastToken) {
                case Tokens.START_ELEMENT:
                    parseElement();
                    break;
                case Tokens.START_ATTLIST:
                    parseAttributeList();
                    break;
                case Tokens.START_ENTITY:
                    parseEntity();
                    break;
                case Tokens.START_COMMENT:
                    parseComment();
                    break;
                default:
                    syntaxError("expected DTD rule.");
                    break;
            }
        }

        // an element that is referenced but not declared refuses any element of its name
        for (ElementRule rule : rules.values()) {
            // Rules reached only through a content model or an ATTLIST have no production yet;
            // rules from setProductions that already carry an UndeclaredRule are not empty, so
            // they get no second one.
            if (rule.getRuleChildren().isEmpty())
                rule.addChildRule(new UndeclaredRule());
        }

        // A DTD of only entities, attribute lists and comments declares no element, so there is no
        // root.
        if (declared.isEmpty())
            return null;
        // With productions set from an earlier DTD, the root is that DTD's first declared element,
        // not the first one declared in the text just read.
        return declared.get(0);
    }

    // -------------------------------------------------------------------------------------------------
    // rule parsing

    /**
     * Returns the element rule of the given name, creating it on its first mention, whether in a declaration, in a
     * content model or in an attribute list.
     *
     * @param name               the element name.
     * @return                   the element rule of that name.
     */
    private ElementRule getRule(String name) {

        // Creating the rule on its first mention lets a content model name an element declared
        // further down: the later ELEMENT rule fills in the same object that earlier groups
        // already point to.
        ElementRule rule = rules.get(name);
        if (rule == null) {
            rule = new ElementRule(name);
            rules.put(name, rule);
        }
        return rule;
    }

    /**
     * Returns whether the element rule has been declared with a content model.
     *
     * @param rule               the element rule.
     * @return                   {@code true} if the rule has a production other than the one of undeclared elements.
     */
    private static boolean isDeclared(ElementRule rule) {

        List<GrammarRule> production = rule.getRuleChildren();
        // A rule whose production is only the UndeclaredRule from readGrammar's final pass counts
        // as not declared, so parseElement does not report it as declared twice.
        return !production.isEmpty() && !(production.get(0) instanceof UndeclaredRule);
    }

    /**
     * Parses an ELEMENT rule, from its name to its closing '&gt;', setting the content model of the element's rule.
     */
    private void parseElement() throws IOException, SyntaxError, SemanticError {

        GrammarRule production = null;

        lastToken = scanner.getToken();
        if (lastToken != Tokens.NAME_TOKEN)
            syntaxError("expected element name in ELEMENT rule.");
        // The rule may already exist from an earlier reference or ATTLIST; only one that has a
        // content model is a duplicate.
        ElementRule rule = getRule(scanner.getText());
        if (isDeclared(rule))
            semanticError("element '" + rule.getIdentifier() + "' declared twice.");

        lastToken = scanner.getToken();
        switch (lastToken) {
            // Any keyword other than EMPTY is taken as ANY, and ANY content gets the reader's live
            // name map, so it also knows elements declared after this one.
            case Tokens.KEY_WORD:
                String keyword = scanner.getText();
                if (keyword.equals("EMPTY"))
                    production = new EmptyContentRule();
                else
                    production = new AnyContentRule(rules);
                // A keyword needs an explicit step to the next token, whereas parseGroup already
                // leaves lastToken past its closing ')' and any multiplicity.
                lastToken = scanner.getToken();
                break;
            case Tokens.OPEN_PAREN:
                production = parseGroup();
                break;
            default:
                syntaxError("expected content model in ELEMENT rule.");
                break;
        }
        if (lastToken != Tokens.END_DOCTYPE)
            syntaxError("expected '>' ending ELEMENT rule.");

        // The content model becomes the rule's child, and the rule joins the declared list only
        // after the '>' check; the order of that list decides the root.
        rule.addChildRule(production);
        declared.add(rule);
        lastToken = scanner.getToken();
    }

    /**
     * Parses a parenthesised group of a content model, from its '(' to its closing ')' and any multiplicity following
     * it. A group starting with #PCDATA is mixed content, otherwise a sequence or selection of its items.
     *
     * @return                   the grammar rule of the group.
     */
    private GrammarRule parseGroup() throws IOException, SyntaxError {

        List<GrammarRule> items = new ArrayList<GrammarRule>();
        boolean isMixed = false, isSelection = false;
        CompoundRule group;

        lastToken = scanner.getToken();
        // Each pass reads one item and then at most one separator. Example: '(a, (b | c)*, d?)'
        // gives a sequence of a, an iteration from 0 to Integer.MAX_VALUE over a selection of b
        // and c, and an iteration from 0 to 1 over d.
        while (lastToken != Tokens.CLOSE_PAREN) {
            switch (lastToken) {
                case Tokens.OPEN_PAREN:
                    // The nested call consumes its own group through ')' and any multiplicity,
                    // leaving lastToken on the separator or ')' that follows it.
                    items.add(parseGroup());
                    break;
                case Tokens.NAME_TOKEN:
                    GrammarRule item = getRule(scanner.getText());
                    // The token after the name is fetched first, because parseMultiplicity
                    // inspects lastToken for a '?', '*' or '+'.
                    lastToken = scanner.getToken();
                    items.add(parseMultiplicity(item));
                    break;
                case Tokens.KEY_WORD:
                    // the scanner admits only #PCDATA, first in the outermost group
                    scanner.getText();
                    isMixed = true;
                    lastToken = scanner.getToken();
                    break;
                default:
                    syntaxError("expected element name or group in content model.");
                    break;
            }
            if (lastToken == Tokens.SEQUENCE_MARK || lastToken == Tokens.SELECTION_MARK) {
                // A '|' makes the group a selection and a ',' a sequence; a group of one item,
                // such as '(a)', has no separator and stays a sequence.
                isSelection = (lastToken == Tokens.SELECTION_MARK);
                lastToken = scanner.getToken();
            }
        }
        // Steps past ')' so that lastToken holds a possible multiplicity mark.
        lastToken = scanner.getToken();

        if (isMixed) {
            // the scanner admits only '*' after mixed content, which is implied here
            if (lastToken == Tokens.ZERO_MANY_MARK)
                lastToken = scanner.getToken();
            // '(#PCDATA)' or '(#PCDATA)*' with no element names is plain text content.
            if (items.isEmpty())
                return new TextContentRule();
            group = new MixedContentRule();
            for (GrammarRule item : items) {
                // Every item must be a bare element name: in '(#PCDATA | a*)' the a is wrapped in
                // an IterationRule and is refused.
                if (!item.isElementRule())
                    syntaxError("expected element names in mixed content.");
                group.addChildRule(item);
            }
            // A mixed group returns without parseMultiplicity, because its '*' was already
            // consumed above.
            return group;
        }

        if (isSelection)
            group = new SelectionRule();
        else
            group = new SequenceRule();
        for (GrammarRule item : items)
            group.addChildRule(item);

        return parseMultiplicity(group);
    }

    /**
     * Parses any multiplicity following an element name or a group, wrapping its rule into an iteration rule.
     *
     * @param rule               the rule of the element name or group.
     * @return                   the rule itself without a multiplicity, or an iteration rule of it.
     */
    private GrammarRule parseMultiplicity(GrammarRule rule) throws IOException, SyntaxError {

        IterationRule iteration;

        // Each mark wraps the rule once, with Integer.MAX_VALUE standing for no upper bound: 'a+'
        // becomes an IterationRule from 1 to Integer.MAX_VALUE over a.
        switch (lastToken) {
            case Tokens.ZERO_ONE_MARK:
                iteration = new IterationRule(0, 1);
                break;
            case Tokens.ZERO_MANY_MARK:
                iteration = new IterationRule(0, Integer.MAX_VALUE);
                break;
            case Tokens.ONE_MANY_MARK:
                iteration = new IterationRule(1, Integer.MAX_VALUE);
                break;
            default:
                // Without a mark the token is left unread, because it belongs to the caller as a
                // separator, ')' or '>'.
                return rule;
        }
        iteration.addChildRule(rule);
        lastToken = scanner.getToken();

        return iteration;
    }

    /**
     * Parses an ATTLIST rule, from its element name to its closing '&gt;', adding an attribute rule for each attribute
     * to the element's rule. As in XML, the first definition of an attribute is the binding one.
     */
    private void parseAttributeList() throws IOException, SyntaxError {

        String name, type;
        Filter filter;
        boolean required;
        AttributeRule rule;

        lastToken = scanner.getToken();
        if (lastToken != Tokens.NAME_TOKEN)
            syntaxError("expected element name in ATTLIST rule.");
        // An ATTLIST may come before its element's declaration or without any declaration; getRule
        // creates the rule either way.
        ElementRule element = getRule(scanner.getText());

        lastToken = scanner.getToken();
        // Each pass reads one definition, name then type then default, and ends on the token after
        // it; the first token that is not a name ends the list, and that token must be '>'.
        while (lastToken == Tokens.NAME_TOKEN) {
            name = scanner.getText();

            // attribute type, restricting the values by the filter that fits
            lastToken = scanner.getToken();
            filter = null;
            if (lastToken == Tokens.ENUM_RANGE) {
                // An enumerated type keeps the scanner's range text as the RangeFilter argument
                // and shows it in parentheses as the type.
                type = scanner.getText();
                filter = new RangeFilter(type);
                type = "(" + type + ")";
            } else if (lastToken == Tokens.KEY_WORD) {
                type = scanner.getText();
                filter = parseAttributeType(type);
                // parseAttributeType gives no filter for NOTATION; the range that follows the
                // keyword supplies the filter instead.
                if (type.equals("NOTATION")) {
                    lastToken = scanner.getToken();
                    String range = scanner.getText();
                    filter = new RangeFilter(range);
                    type = type + " (" + range + ")";
                }
            } else {
                syntaxError("expected type of attribute '" + name + "'.");
                return;
            }

            // attribute default: #REQUIRED, #IMPLIED, #FIXED "value" or "value"
            lastToken = scanner.getToken();
            String value = null;
            boolean fixed = false;
            required = false;
            // The keyword is matched without its '#', and the token after it is read first, so for
            // FIXED the value's opening quote is already in lastToken.
            if (lastToken == Tokens.KEY_WORD) {
                String keyword = scanner.getText();
                lastToken = scanner.getToken();
                if (keyword.equals("REQUIRED")) {
                    required = true;
                } else if (keyword.equals("FIXED")) {
                    fixed = true;
                    value = parseQuotedValue();
                } else if (!keyword.equals("IMPLIED")) {
                    syntaxError("unknown default '#" + keyword + "' of attribute '" + name + "'.");
                }
            } else {
                // A plain quoted value is a default that the document may override, since fixed
                // stays false.
                value = parseQuotedValue();
            }

            // Only a non-null value sets a default, so REQUIRED and IMPLIED attributes get none.
            rule = new AttributeRule(name, type, required);
            if (filter != null)
                rule.restrict(filter);
            if (value != null)
                rule.setDefault(value, fixed);
            // A repeated definition, whether in this ATTLIST, a later one or one loaded through
            // setProductions, is parsed in full but then dropped.
            if (!hasAttributeRule(element, name))
                element.addAttributeRule(rule);
        }

        if (lastToken != Tokens.END_DOCTYPE)
            syntaxError("expected '>' ending ATTLIST rule.");
        lastToken = scanner.getToken();
    }

    /**
     * Returns the filter restricting the values of an attribute type given by its keyword.
     *
     * @param type               the type keyword, such as "CDATA" or "NMTOKENS".
     * @return                   the filter of the type, or {@code null} for CDATA and NOTATION.
     */
    private Filter parseAttributeType(String type) throws SyntaxError {

        switch (type) {
            case "CDATA":
            case "NOTATION":
                return null;
            case "ID":
            case "IDREF":
            case "ENTITY":
                // ID, IDREF and ENTITY values are a single NAME.
                return new PatternFilter(NAME);
            case "IDREFS":
            case "ENTITIES":
                // The list types allow whitespace-separated repeats: 'a b c' fits IDREFS, but '1a'
                // does not, since a name cannot start with a digit.
                return new PatternFilter(NAME + "(\\s+" + NAME + ")*");
            case "NMTOKEN":
                return new PatternFilter(NMTOKEN);
            case "NMTOKENS":
                // '1a 2b' fits NMTOKENS, because a name token may start with a digit.
                return new PatternFilter(NMTOKEN + "(\\s+" + NMTOKEN + ")*");
            default:
                syntaxError("unknown attribute type '" + type + "'.");
                return null;
        }
    }

    /**
     * Returns whether the element rule already holds a rule for the named attribute.
     *
     * @param element            the element rule.
     * @param name               the attribute name.
     * @return                   {@code true} if the attribute has been defined for the element.
     */
    private static boolean hasAttributeRule(ElementRule element, String name) {

        for (AttributeRule rule : element.getAttributeRules()) {
            // Names are compared exactly, case included.
            if (rule.getIdentifier().equals(name))
                return true;
        }
        return false;
    }

    /**
     * Parses an ENTITY rule, from its name to its closing '&gt;'. An internal general entity is added to the lexicon,
     * with the references in its value already replaced; external entities are skipped.
     */
    private void parseEntity() throws IOException, SyntaxError {

        lastToken = scanner.getToken();
        if (lastToken != Tokens.NAME_TOKEN)
            syntaxError("expected entity name in ENTITY rule.");
        String name = scanner.getText();

        lastToken = scanner.getToken();
        boolean external = false;
        // A keyword after the name marks the entity as external; its text is dropped and the
        // entity is never added.
        if (lastToken == Tokens.KEY_WORD) {
            scanner.getText();
            external = true;
            lastToken = scanner.getToken();
        }

        List<String> values = new ArrayList<String>();
        // Collects every quoted value and relies on parseQuotedValue to move lastToken past each
        // one; an external entity may carry more than one value, which this loop accepts.
        while (lastToken == Tokens.OPEN_QUOTE)
            values.add(parseQuotedValue());
        if (lastToken != Tokens.END_DOCTYPE)
            syntaxError("expected '>' ending ENTITY rule.");

        if (!external) {
            if (values.size() != 1)
                syntaxError("expected one value of entity '" + name + "'.");
            // The lexicon key is the full reference form: an entity named 'sig' is stored as
            // '&sig;'.
            addEntity("&" + name + ";", values.get(0));
        }
        lastToken = scanner.getToken();
    }

    /**
     * Adds a general entity to the lexicon: one standing for a single character as a character entity, which is
     * written back, and any other as a text entity, which is only decoded.
     *
     * @param entity             the entity reference, such as "&amp;copy;".
     * @param value              the text it stands for.
     */
    private void addEntity(String entity, String value) {

        // length counts UTF-16 units, so a character outside the Basic Multilingual Plane, which
        // takes two units, is stored as a text entity, as is an empty value.
        if (value.length() == 1)
            lexicon.addCharacterEntity(entity, value.charAt(0));
        else
            lexicon.addEntity(entity, value);
    }

    /**
     * Parses a comment, from its start to its end, skipping its text.
     */
    private void parseComment() throws IOException, SyntaxError {

        lastToken = scanner.getToken();
        // An empty comment has no text token, so the body is optional.
        if (lastToken == Tokens.ESCAPE_TEXT) {
            scanner.getText();
            lastToken = scanner.getToken();
        }
        if (lastToken != Tokens.END_COMMENT)
            syntaxError("expected '-->' ending comment.");
        lastToken = scanner.getToken();
    }

    // -------------------------------------------------------------------------------------------------
    // rules of the ANY keyword and of undeclared elements

    /**
     * The grammar rule of ANY content: text and any elements that are declared, each valid by its own rule.
     */
    private static class AnyContentRule extends SimpleRule {

        // the element rules of the DTD by name
        private Map<String, ElementRule> rules;

        /**
         * Keeps the reader's own map rather than a copy, so it also sees elements declared after
         * the ANY rule and the UndeclaredRule later given to names that were only referenced.
         */
        private AnyContentRule(Map<String, ElementRule> rules) {

            super("ANY");
            this.rules = rules;
        }

        @Override
        public boolean accept(Element node) {

            List<Element> children = node.getChildren();
            // Only element children are checked; getChildren leaves out text, so text between them
            // is always allowed.
            for (Element child : children) {
                // A name that was only referenced also has an entry in the map, so it passes this
                // check and its own rule decides; readGrammar gave that rule an UndeclaredRule.
                ElementRule rule = rules.get(child.getIdentifier());
                if (rule == null) {
                    setError("undeclared element '" + child.getIdentifier() + "'.", child);
                    return false;
                }
                if (!rule.accept(child))
                    return false;
            }
            // set after the children, as a child of the same rule resets the cursor
            setChildIndex(children.size());
            return true;
        }

        @Override
        public String toString() {

            return "$Any";
        }
    }

    /**
     * The grammar rule of an element that is referenced but not declared, refusing any element of that name.
     */
    private static class UndeclaredRule extends SimpleRule {

        private UndeclaredRule() {

            super("UNDECLARED");
        }

        @Override
        public boolean accept(Element node) {

            // Fails for every node, so an element that is only referenced is never valid wherever
            // it appears.
            setError("undeclared element '" + node.getIdentifier() + "'.", node);
            return false;
        }

        @Override
        public String toString() {

            return "$Undeclared";
        }
    }
}
