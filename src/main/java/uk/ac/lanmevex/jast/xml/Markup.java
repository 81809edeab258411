/*
 * Checks the names of named XML nodes and splits them into a prefix, a local name and a qualified
 * identifier. All three are stored interned, so other code can compare them with ==. Both
 * constructors go through setNames, which runs checkName on each part before any field is
 * assigned, so a rejected name leaves no partial state. The character tests are a reduced form of
 * the XML name rules: a part starts with a letter or underscore and continues with letters,
 * digits, '_', '-', '.' or a middle dot.
 */
package uk.ac.lanmevex.jast.xml;

import uk.ac.lanmevex.jast.SyntaxError;

/**
 * {@code Markup} is the abstract base of all named XML nodes, i.e. of
 * attributes and of descriptors (elements, instructions, declarations and
 * doctypes). Its identifier is a qualified name {@code prefix:name} or a
 * simple {@code name}. The identifier, the prefix and the local name are
 * interned strings, so that filters may compare them by reference.
 */
public abstract class Markup extends Content
{
    private String identifier;
    private String prefix;
    private String name;
    
    // tells whether a character may start an XML name (colons are separators)
    private static boolean isNameStart(char ch)
    {
        return Character.isLetter(ch) || ch == '_';
    }
    
    // tells whether a character may continue an XML name
    private static boolean isNameChar(char ch)
    {
        return Character.isLetterOrDigit(ch) || ch == '_' || ch == '-' || ch == '.'
            || ch == '\u00B7';
    }
    
    // checks one part (prefix or local name) of a qualified name
    private static void checkName(String part, String identifier)
            throws SyntaxError
    {
        if (part.isEmpty() || !isNameStart(part.charAt(0)))
            throw new SyntaxError("illegal XML name '" + identifier + "'.");
        for (int i = 1; i < part.length(); i++)
            if (!isNameChar(part.charAt(i)))
                throw new SyntaxError("illegal XML name '" + identifier + "'.");
    }
    
    /**
     * Creates a named node from a qualified name {@code prefix:name} or a
     * simple name without prefix.
     * @param identifier a qualified or simple XML name.
     * @throws SyntaxError if the identifier is not a legal XML name.
     */
    public Markup(String identifier)
            throws SyntaxError
    {
        if (identifier == null)
            throw new SyntaxError("expected non-null XML name.");
        // Only the first colon splits. For "a:b:c" the prefix is "a" and the local name "b:c",
        // which checkName then rejects because ':' is not a name character.
        int colon = identifier.indexOf(':');
        if (colon == -1)
            setNames("", identifier);
        else
            setNames(identifier.substring(0, colon), identifier.substring(colon + 1));
    }
    
    /**
     * Creates a named node from a namespace prefix and a local name.
     * @param prefix a namespace prefix, or {@code null} or empty for none.
     * @param name the local name.
     * @throws SyntaxError if prefix or name are not legal XML names.
     */
    public Markup(String prefix, String name)
            throws SyntaxError
    {
        if (name == null)
            throw new SyntaxError("expected non-null XML name.");
        // A null prefix is treated like an empty one, so ("xs", "item") and (null, "item") follow
        // the same path as the one-string constructor.
        setNames(prefix == null ? "" : prefix, name);
    }
    
    private void setNames(String prefix, String name)
            throws SyntaxError
    {
        // With an empty prefix the identifier is the bare name: ("", "item") gives "item", while
        // ("xs", "item") gives "xs:item". The qualified form also appears in error messages for
        // either part.
        String qualified = (prefix.isEmpty() ? name : prefix + ":" + name);
        // An empty prefix is allowed and skips the check, whereas an empty local name fails in
        // checkName.
        if (!prefix.isEmpty())
            checkName(prefix, qualified);
        checkName(name, qualified);
        this.prefix = prefix.intern();
        this.name = name.intern();
        this.identifier = qualified.intern();
    }
    
    @Override
    public Markup clone()
    {
        return (Markup)super.clone();
    }
    
    /**
     * Returns the interned qualified name of this node.
     * @return the identifier {@code prefix:name}, or {@code name}.
     */
    @Override
    public String getIdentifier()
        { return identifier; }
    
    /**
     * Returns the interned local name of this node, without its prefix.
     * @return the local name.
     */
    public String getName()
        { return name; }
    
    /**
     * Returns the interned namespace prefix of this node.
     * @return the prefix, or the empty string if there is none.
     */
    public String getPrefix()
        { return prefix; }
}
