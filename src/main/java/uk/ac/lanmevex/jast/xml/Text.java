/*
 * Holds a character string together with a flag that marks it as significant content or as layout.
 * Subclasses can veto strings through the overridable checkInfo hook. Every constructor and append
 * route the string through setText, so the check always runs before anything is stored. A refused
 * string is replaced by the empty string rather than kept.
 */
package uk.ac.lanmevex.jast.xml;

import uk.ac.lanmevex.jast.SyntaxError;

/**
 * {@code Text} is a character data node and the base of {@link Comment} and
 * {@link Data}. A text node is either <em>content</em>, i.e. significant
 * text, or pure <em>layout</em> (indentation and line breaks), which readers
 * and writers may drop.
 */
public class Text extends Content
{
    /**
     * Starts empty and marked as content, which is all the no-argument constructor leaves.
     */
    private String text = "";
    private boolean content = true;
    
    /**
     * Checks a new text string before it is stored. Subclasses refine the
     * test for their own syntax.
     * @param data the text string to check.
     * @return whether the text may be stored; {@code null} is refused.
     * @throws SyntaxError if the text holds illegal characters.
     */
    protected boolean checkInfo(String data)
            throws SyntaxError
    {
        // Returning false here, rather than throwing, makes setText store the empty string for a
        // null argument.
        return data != null;
    }
    
    /**
     * Creates an empty text node.
     */
    public Text()
        {}
    
    /**
     * Creates a content text node.
     * @param data the text string.
     * @throws SyntaxError if the text is refused by {@link #checkInfo(String)}.
     */
    public Text(String data)
            throws SyntaxError
    {
        // Calls the overridable checkInfo from a constructor, so a subclass override runs before
        // that subclass's own field initialisers and must not depend on them.
        setText(data);
    }
    
    /**
     * Creates a text node that is either content or layout.
     * @param data the text string.
     * @param isContent {@code true} for significant text, {@code false} for
     * pure layout.
     * @throws SyntaxError if the text is refused by {@link #checkInfo(String)}.
     */
    public Text(String data, boolean isContent)
            throws SyntaxError
    {
        setText(data);
        // Set after setText, so a refused text still receives the requested flag.
        content = isContent;
    }
    
    @Override
    public Text clone()
    {
        return (Text)super.clone();
    }
    
    public int getType()
        { return TEXT; }
    
    /**
     * Tells whether this text is significant content or pure layout.
     * @return {@code true} for content, {@code false} for layout.
     */
    public boolean isContent()
        { return content; }
    
    @Override
    public String getText()
        { return text; }
    
    /**
     * Replaces the text of this node. A refused ({@code null}) text leaves
     * the node empty.
     * @param data the new text string.
     * @return itself.
     * @throws SyntaxError if the text holds illegal characters.
     */
    public Text setText(String data)
            throws SyntaxError
    {
        // The check sees exactly the string about to be stored; the old text is only replaced once
        // checkInfo returns without throwing.
        text = (checkInfo(data) ? data : "");
        return this;
    }
    
    /**
     * Appends the text of another node to this one. The result is content
     * if either part is content. The joined text is checked again, as a
     * forbidden sequence may arise at the joint.
     * @param node the text node to append.
     * @return itself.
     * @throws SyntaxError if the joined text holds illegal characters.
     */
    public Text append(Text node)
            throws SyntaxError
    {
        if (node != null)
        {
            setText(text + node.getText());
            // Joining layout to content yields content (false | true is true); only two layout
            // parts stay layout.
            content |= node.isContent();
        }
        return this;
    }
}
