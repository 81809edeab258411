/*
 * Represents a whole XML document as an ordered list of top-level nodes: the Declaration comes
 * first, and there is at most one Doctype and one root Element. Added nodes are routed by type
 * code to setters that replace an existing node of the same kind in place. Those setters also keep
 * the root element name matching the doctype's root ID, and keep the declaration's standalone
 * attribute in step with whether the doctype has an external subset. A Document can never become a
 * child of another node.
 */
package uk.ac.lanmevex.jast.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.NodeFilter;

public class Document extends Content
{
    private static final int CONTENT_LIST_LENGTH = 8;
    /**
     * The bit codes joined with | form the mask of node kinds allowed at top level; attributes,
     * data and documents are not in it, so addContent ignores them.
     */
    private static final Filter documentContent = new NodeFilter(COMMENT | DOCTYPE | ELEMENT | INSTRUCTION | DECLARATION | TEXT);
    
    private List<Content> contentList = new ArrayList<Content>(CONTENT_LIST_LENGTH);
    
    // replaces the node of the same type if present, appends otherwise
    private void replaceUnique(Content node)
    {
        // The parent is set first, so a node already owned elsewhere throws before the list
        // changes. Replacement keeps the position: with [Declaration, Doctype, Element], a new
        // Doctype goes to index 1 and the old one is detached.
        node.setParent(this);
        ListIterator<Content> iter = contentList.listIterator();
        Content old;
        while (iter.hasNext())
        {
            old = iter.next();
            if (old.getType() == node.getType())
            {
                old.setParent(null);
                iter.set(node);
                return;
            }
        }
        contentList.add(node);
    }
    
    private Document deepCopy(Document document)
    {
        // super.clone shared contentList, so a new list is made and filled with cloned children
        // through addContent, which applies the ordering and consistency rules again.
        contentList = new ArrayList<Content>(CONTENT_LIST_LENGTH);
        for (Content child : document.getContents())
            addContent(child.clone());
        return this;
    }
    
    @Override
    protected void setParent(Content node)
            throws SemanticError
    {
        throw new SemanticError("cannot add 'Document' as content.");
    }
    
    public Document()
    {
        // Every constructor installs the declaration before anything else, and that is what puts
        // it at index 0 for getDeclaration.
        setDeclaration(new Declaration());
    }
    
    public Document(Declaration declaration)
            throws SemanticError    
    {
        setDeclaration(declaration);
    }

    public Document(Element rootElement)
    {
        setDeclaration(new Declaration());
        setRootElement(rootElement);
    }

    public Document(Declaration declaration, Element rootElement)
            throws SemanticError    
    {
        setDeclaration(declaration);
        setRootElement(rootElement);
    }
    
    @Override
    public Document clone()
    {
        Document document = (Document)super.clone();
        return document.deepCopy(this);
    }
    
    public int getType()
        { return DOCUMENT; }
    
    @Override
    public Document addContent(Content node)
            throws SemanticError        
    {
        if (documentContent.accept(node))
        {
            switch (node.getType())
            {
                // Comments are appended rather than replaced, so any number of them may appear,
                // each after the nodes already present.
                case COMMENT:
                    node.setParent(this);
                    contentList.add(node);                        
                    break;
                case DECLARATION:
                    setDeclaration((Declaration)node);
                    break;
                case DOCTYPE:
                    setDoctype((Doctype)node);
                    break;
                case ELEMENT:
                    setRootElement((Element)node);
                    break;
                // Instructions and text, the remaining accepted types, are appended the same way.
                default:
                    node.setParent(this);
                    contentList.add(node);
                    break;
            }
        }
        return this;
    }
    
    @Override
    public Content removeContent(Content node)
    {
        Declaration header = getDeclaration();
        // The declaration is never removed, which keeps contentList.get(0) valid. Removing the
        // doctype also deletes the standalone attribute, so isStandalone then reports true again.
        if (node != header)        
            if (contentList.remove(node))
            {
                if (node.getType() == DOCTYPE)
                    header.removeAttribute("standalone");
                node.setParent(null);
                return node;
            }
        return null;
    }
    
    @Override
    public boolean hasContents()
    {
        return !contentList.isEmpty();
    }
    
    @Override public List<Content> getContents()
        { return contentList; }

    /**
     * Depends on the declaration always being at index 0; see the constructors and removeContent.
     */
    public Declaration getDeclaration()
        { return (Declaration)contentList.get(0); }
    
    public Doctype getDoctype()
    {
        for (Content node : contentList)
            if (node.getType() == DOCTYPE)
                return (Doctype)node;
        return null;
    }
    
    public Element getRootElement()
    {
        for (Content node : contentList)
            if (node.getType() == ELEMENT)
                return (Element)node;
        return null;
    }
    
    public String getVersion()
        { return getDeclaration().getVersion(); }
    
    public String getEncoding()
        { return getDeclaration().getEncoding(); }
    
    public boolean isWellFormed()
    {
        // Only the presence of a declaration and a root element is checked; their content is not
        // inspected.
        if (getDeclaration() == null || getRootElement() == null)
            return false;
        return true;
    }
    
    public boolean isStandalone()
        { return getDeclaration().isStandalone(); }
    
    public Document setDeclaration(Declaration declaration)
            throws SemanticError
    {
        if (declaration == null)
            throw new SemanticError("invalid XML declaration.");
        replaceUnique(declaration);
        // With a doctype, standalone becomes yes when there is no external subset and no
        // otherwise; without a doctype, it is left unchanged.
        Doctype doctype = getDoctype();
        if (doctype != null)
            if (!doctype.hasExternal())
                declaration.setValue("standalone", "yes");
            else
                declaration.setValue("standalone", "no");
        return this;
    }
    
    public Document setDoctype(Doctype doctype)
    {
        if (doctype != null)
        {
            Element root = getRootElement();
            if (root != null)
            {
                String identifier = doctype.getRootID();
                if (root.getIdentifier() != identifier)
                    throw new SemanticError("Doctype root '" + identifier + "' conflicts with Document root.");
            }
            replaceUnique(doctype);
            Declaration header = getDeclaration();
            if (!doctype.hasExternal())
                header.setValue("standalone", "yes");
            else
                header.setValue("standalone", "no");
        }
        return this;
    }
    
    public Document setRootElement(Element rootElement)
            throws SemanticError
    {
        if (rootElement != null)
        {
            Doctype doctype = getDoctype();
            if (doctype != null)
            {
                // Same reference comparison as in setDoctype, done before insertion, so a
                // mismatching element is never attached.
                String identifier = rootElement.getIdentifier();
                if (doctype.getRootID() != identifier)
                    throw new SemanticError("Document root '" + identifier + "' conflicts with Doctype root.");
            }
            replaceUnique(rootElement);
        }
        return this;
    }
    
    public Document setVersion(String version)
    {
        getDeclaration().setVersion(version);
        return this;
    }
    
    public Document setEncoding(String encoding)
    {
        getDeclaration().setEncoding(encoding);
        return this;
    }
}
