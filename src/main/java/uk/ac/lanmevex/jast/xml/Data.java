/*
 * Represents character data as a Text node that refuses the sequence "]]>". Content added from
 * other node types is first turned into a new Data built from its text, so it passes the same
 * check.
 */
package uk.ac.lanmevex.jast.xml;

import uk.ac.lanmevex.jast.SyntaxError;

public class Data extends Text
{
    @Override
    protected boolean checkInfo(String data)
            throws SyntaxError
    {
        // Null returns false rather than throwing; only the forbidden sequence raises SyntaxError.
        if (data == null)
            return false;
        if (data.contains("]]>"))
            throw new SyntaxError("illegal content ']]>' in character data.");
        return true;
    }
    
    public Data()
    {
        super();
    }
    
    public Data(String data)
            throws SyntaxError
    {
        super(data);
    }
    
    @Override
    public Data clone()
    {
        return (Data)super.clone();
    }
    
    public int getType()
        { return DATA; }
    
    @Override
    public Data addContent(Content node)
            throws SyntaxError
    {
        // Data nodes are appended as they are, other non-null nodes by their text, and null is
        // skipped.
        if (node instanceof Data)
            append((Data)node);
        else if (node != null)
            append(new Data(node.getText()));
        return this;
    }
    
    @Override
    public Data addContent(String data)
            throws SyntaxError
    {
        append(new Data(data));
        return this;
    }
    
    @Override
    public Data setText(String data)
            throws SyntaxError
    {
        super.setText(data);
        return this;
    }
}
