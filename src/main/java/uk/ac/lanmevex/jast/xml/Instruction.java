/*
 * Models an XML processing instruction whose target must not be null and is stored interned, so
 * callers can compare it by reference. Its pseudo-attributes and its cloning come from the
 * Descriptor base, and clone only narrows the return type.
 */
package uk.ac.lanmevex.jast.xml;

import uk.ac.lanmevex.jast.SyntaxError;

/**
 * {@code Instruction} is an XML processing instruction {@code <?target ...?>}
 * whose pseudo-attributes are kept as attributes.
 */
public class Instruction extends Descriptor
{
    private String target;
    
    /**
     * Creates a processing instruction without attributes.
     * @param target the instruction's target name.
     * @throws SyntaxError if the target is {@code null}.
     */
    public Instruction(String target)
            throws SyntaxError
    {
        super("Instruction");
        if (target == null)
            throw new SyntaxError("expected target of XML instruction.");
        // Only null is refused here. The target's characters are not checked as an XML name.
        this.target = target.intern();
    }
    
    @Override
    public Instruction clone()
    {
        return (Instruction)super.clone();
    }
    
    public int getType()
        { return INSTRUCTION; }
    
    /**
     * Returns the interned target name of this instruction.
     * @return the target.
     */
    public String getTarget()
        { return target; }
}
