package uk.ac.lanmevex.jast.valid;

/**
 * This class is the base class of grammar rules that have no child rules, such as the rules for empty and for purely
 * textual element content. A grammar rule hierarchy never descends below such a rule.
 *
 * @see     EmptyContentRule
 * @see     TextContentRule
 */
public abstract class SimpleRule extends GrammarRule {

    // -------------------------------------------------------------------------------------------------
    // protected constructor (direct instantiation is prevented)

    /**
     * Creates a grammar rule instance without child rules. This constructor is only called by subclasses.
     *
     * @param identifier         the rule identifier or name.
     */
    protected SimpleRule(String identifier) {

        // Subclasses pass a fixed identifier naming their content kind, such as "EMPTY" or
        // "PCDATA".
        super(identifier);
    }

    // -------------------------------------------------------------------------------------------------
    // grammar rule information

    /**
     * Returns the Boolean flag indicating whether the grammar rule subclass instance is normally applied recursively
     * from the root node of an XML element document tree. For simple rules, the method returns {@code false}, as they
     * have no child rules.
     *
     * @return           the Boolean flag indicates whether the grammar rule instance requires further subtree and
     *                   recursive application of nodes.
     */
    @Override
    public boolean isNestingRule() {

        // The hierarchy never descends below a simple rule, as it holds no child rules.
        return false;
    }
}
