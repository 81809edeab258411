/*
 * Represents a document type declaration with a root element name, optional public and system
 * identifiers stored as attributes, and an optional internal subset string. Setting a system
 * identifier marks the enclosing Document's declaration as not standalone, which only takes effect
 * while this node sits in a Document. compileGrammar reads the external subset and then the
 * internal one into an ElementRule that is cached in grammar. accept and validate compile on
 * demand, using the encoding of the Document that holds this doctype, and then run the rule
 * against the given document's root element.
 */
package uk.ac.lanmevex.jast.xml;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.ac.lanmevex.jast.Lexicon;
import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.SyntaxError;
import uk.ac.lanmevex.jast.valid.DTDReader;
import uk.ac.lanmevex.jast.valid.ElementRule;

public class Doctype extends Descriptor
{
    private static final Set<String> legalNames = new HashSet<String>(Arrays.asList("public", "system"));
    
    private String root;
    private String internal;
    
    protected ElementRule grammar = null;
    
    /**
     * Does nothing while detached or when the document has no declaration; a doctype set up before
     * it is added depends on Document.setDoctype to set standalone instead.
     */
    private void setStandalone(String value)
    {
        Document document = getDocument();
        if (document != null)
        {
            Declaration declaration = document.getDeclaration();
            if (declaration != null)
                declaration.setValue("standalone", value);
        }
    }
    
    public Doctype(String elementID)
    {
        super("Doctype");
        // The root name is interned because Document compares root identifiers against it with !=
        // and ==, that is, by reference.
        root = elementID.intern();
    }
    
    @Override
    public Doctype clone()
    {
        return (Doctype)super.clone();
    }
    
    public int getType()
        { return DOCTYPE; }
    
    @Override
    public Doctype addAttribute(Attribute attribute)
    {
        String identifier = attribute.getIdentifier();
        if (legalNames.contains(identifier))
        {
            super.addAttribute(attribute);
            if (identifier == "system")
                setStandalone("no");
        }
        return this;
    }
    
    @Override
    public Doctype setValue(String identifier, String value)
    {
        if (legalNames.contains(identifier))
        {
            super.setValue(identifier, value);
            if (identifier.equals("system"))
                setStandalone("no");
        }
        return this;
    }
    
    public String getRootID()
        { return root; }
    
    public Doctype setRootID(String elementID)
    {
        root = elementID.intern();
        return this;
    }
    
    public ElementRule getGrammar()
        { return grammar; }
        
    public boolean hasExternal()
    {
        if (getAttribute("system") != null)
            return true;
        return false;
    }
    
    public boolean hasInternal()
    {
        if (internal != null)
            return true;
        return false;
    }
    
    public String getInternal()
        { return internal; }
    
    public Doctype setInternal(String grammar)
    {
        internal = grammar;
        return this;
    }
    
    public String getPublicID()
        { return getValue("public"); }
    
    public Doctype setPublicID(String publicID)
    {
        super.setValue("public", publicID);
        return this;
    }

    public String getSystemID()
        { return getValue("system"); }
    
    public Doctype setSystemID(String systemID)
    {
        super.setValue("system", systemID);
        setStandalone("no");
        return this;
    }
    
    public void compileGrammar(Lexicon lexicon, String encoding)
        throws IOException, SyntaxError
    {
        // An existing grammar is reused, so changing the system ID or the internal subset
        // afterwards does not affect it.
        if (grammar != null)
            return;
        
        DTDReader reader = null;
        if (hasExternal())
        {
            String fileOrURL = getSystemID();
            // Identifiers starting with http are opened as a URL and anything else as a file path;
            // for example, "grammar.dtd" is resolved by java.io.File against the working
            // directory.
            if (fileOrURL.startsWith("http"))
                reader = new DTDReader(new URL(fileOrURL), lexicon, encoding);
            else
                reader = new DTDReader(new File(fileOrURL), lexicon, encoding);
            try
                { grammar = reader.readGrammar(); }
            finally
                { reader.close(); }
        }
        // When both subsets exist, the internal one is read second and its result replaces
        // grammar; with only an internal subset, reading starts from an empty production list.
        if (hasInternal())
        {
            // the internal subset builds on productions of the external one
            List<ElementRule> productions = Collections.emptyList();
            if (reader != null)
                productions = reader.getProductions();
            reader = new DTDReader(new StringReader(internal), lexicon, encoding);
            reader.setProductions(productions);
            grammar = reader.readGrammar();            
            reader.close();
        }
    }
    
    public boolean accept(Document document)
            throws SemanticError
    {
        if (grammar == null)
        {
            try
            {
                // getDocument() returns null while this doctype is detached, and the resulting
                // NullPointerException becomes the same SemanticError as a read failure.
                String encoding = getDocument().getEncoding();
                compileGrammar(new Lexicon(), encoding);
            }
            catch (IOException | SyntaxError | NullPointerException ex)
                { throw new SemanticError("Doctype has no compiled grammar."); }
            // A doctype with neither a system identifier nor an internal subset compiles to no
            // grammar, which is also reported as a SemanticError.
            if (grammar == null)
                throw new SemanticError("Doctype has no compiled grammar.");
        }
        return grammar.accept(document.getRootElement());
    }
    
    public void validate(Document document)
            throws SemanticError
    {
        if (grammar == null)
        {
            try
            {
                String encoding = getDocument().getEncoding();
                compileGrammar(new Lexicon(), encoding);
            }
            catch (IOException | SyntaxError | NullPointerException ex)
                { throw new SemanticError("Doctype has no compiled grammar."); }
            if (grammar == null)
                throw new SemanticError("Doctype has no compiled grammar.");
        }
        grammar.validate(document.getRootElement());
    }
}
