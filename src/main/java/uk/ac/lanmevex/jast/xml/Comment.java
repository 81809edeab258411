/*
 * Represents an XML comment as a Text node whose check refuses the sequences comment text must not
 * hold. Adding content concatenates comments: a node of another type is first turned into a new
 * Comment built from its text, so it passes the same check before append sees it.
 */
package uk.ac.lanmevex.jast.xml;

import uk.ac.lanmevex.jast.SyntaxError;

public class Comment extends Text
{

    @Override
    protected boolean checkInfo(String data)
            throws SyntaxError
    {
        // Null data is reported as invalid by returning false, while forbidden content throws; the
        // vertical tab test only runs once the "--" test has passed.
        boolean valid;
        if ((valid = (data != null)))
        {
            if (data.contains("--"))
                throw new SyntaxError("illegal content '--' in comment text.");
            if (!(valid = (data.indexOf('\013') == -1)))
                throw new SyntaxError("illegal vertical tab in comment text.");
        }
        return valid;
    }
    
    public Comment()
    {
        super();
    }

    public Comment(String data)
            throws SyntaxError
    {
        super(data);
    }
    
    @Override
    public Comment clone()
    {
        return (Comment)super.clone();
    }
    
    public int getType()
        { return COMMENT; }
    
    @Override
    public Comment addContent(Content node)
            throws SyntaxError
    {
        // A Comment is appended as it is, any other non-null node by its text, and a null node is
        // skipped without error.
        if (node instanceof Comment)
            append((Comment)node);
        else if (node != null)
            append(new Comment(node.getText()));
        return this;
    }
    
    @Override
    public Comment addContent(String data)
            throws SyntaxError
    {
        append(new Comment(data));
        return this;
    }
    
    @Override
    public Comment setText(String data)
            throws SyntaxError
    {
        super.setText(data);
        return this;
    }
}
