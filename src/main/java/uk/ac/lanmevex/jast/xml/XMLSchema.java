/*
 * Turns the element tree of an XML Schema document into grammar rules and validates instance
 * documents against them. compileGrammar runs once. It indexes the global elements, attributes,
 * complex types and simple types by local name. It then compiles each global element through
 * compileElement, which descends through compileComplexType, compileParticle, compileAttribute and
 * compileRestriction. Rule objects describe the structure and filters describe the text values.
 * The lookup maps and the declared cache are shared state of that single pass, and grammar stays
 * null until the pass ends, so a failed compilation starts over on the next call. Validation
 * strips namespace and xsi: attributes from a clone of the instance root and hands it to the rule
 * of the matching global element.
 */
package uk.ac.lanmevex.jast.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import uk.ac.lanmevex.jast.SemanticError;
import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.PatternFilter;
import uk.ac.lanmevex.jast.filter.RangeFilter;
import uk.ac.lanmevex.jast.filter.RestrictFilter;
import uk.ac.lanmevex.jast.filter.TypeFilter;
import uk.ac.lanmevex.jast.filter.WidthFilter;
import uk.ac.lanmevex.jast.valid.AttributeRule;
import uk.ac.lanmevex.jast.valid.ElementRule;
import uk.ac.lanmevex.jast.valid.EmptyContentRule;
import uk.ac.lanmevex.jast.valid.GrammarRule;
import uk.ac.lanmevex.jast.valid.IterationRule;
import uk.ac.lanmevex.jast.valid.MixedContentRule;
import uk.ac.lanmevex.jast.valid.SelectionRule;
import uk.ac.lanmevex.jast.valid.SequenceRule;
import uk.ac.lanmevex.jast.valid.SimpleRule;
import uk.ac.lanmevex.jast.valid.TextContentRule;

/**
 * {@code XMLSchema} is the {@link Document} of an XML Schema. On first use it
 * compiles the schema into grammar rules, one {@link ElementRule} for each
 * global element, and validates documents against them. It compiles global
 * and local elements (with {@code name}, {@code type}, {@code ref},
 * {@code minOccurs} and {@code maxOccurs}), named and anonymous complex types
 * (element-only, mixed, empty and simple content), sequences, choices,
 * attributes, and simple types restricted by facets, over the built-in
 * types of {@link TypeFilter}. Namespaces are not told apart: names are
 * matched by their local part.
 */
public class XMLSchema extends Document
{
    /**
     * Compared with the xmlns bindings of the schema root to decide which type names are built in.
     */
    private static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
    
    // the rules of the global elements, by name; null until compiled
    private Map<String, ElementRule> grammar = null;
    
    // the global declarations of the schema, by name
    private Map<String, Element> elements;
    private Map<String, Element> attributes;
    private Map<String, Element> complexTypes;
    private Map<String, Element> simpleTypes;
    
    // the rule of each element declaration compiled so far; a declaration
    // met again (a ref, a recursive type) gives the same rule
    private Map<Element, ElementRule> declared;
    
    /**
     * The root schema element, set by compileGrammar. isBuiltin reads its xmlns attributes, so it
     * must be set before any type name is resolved.
     */
    private Element schema;
    
    // names a schema element, for error messages
    private static String nameOf(Element node)
    {
        // Gives, for example, "xs:element 'order'" for a named declaration, or just the identifier
        // when there is no name attribute.
        String name = node.getValue("name");
        return node.getIdentifier() + (name == null ? "" : " '" + name + "'");
    }
    
    private static SemanticError unsupported(Element node)
    {
        // The message names the offending node and its parent. For example, an xs:group inside
        // complexType 'T' reports 'xs:group' in xs:complexType 'T'.
        return new SemanticError("XMLSchema: unsupported '" + node.getIdentifier() + "' in " 
                + nameOf((Element)node.getParent()) + ".");
    }
    
    // the schema children of a node, without annotations
    private static List<Element> declarations(Element node)
    {
        List<Element> result = new ArrayList<Element>();
        // Names are interned, so != compares them by reference. Annotations are dropped wherever
        // declarations are read through this method.
        for (Element child : node.getChildren())
            if (child.getName() != "annotation")
                result.add(child);
        return result;
    }
    
    private static String localName(String qualified)
    {
        // Drops everything up to the first colon. Without a colon, indexOf gives -1 and
        // substring(0) returns the whole name, so "xs:string" becomes "string" and "string" stays
        // "string".
        return qualified.substring(qualified.indexOf(':') + 1);
    }
    
    // tells whether a qualified type name lies in the XML Schema namespace,
    // as bound on the schema root (or by the root's own prefix if unbound)
    private boolean isBuiltin(String qualified)
    {
        int colon = qualified.indexOf(':');
        String prefix = (colon == -1 ? "" : qualified.substring(0, colon));
        // An unprefixed name checks the default xmlns binding, and "xs:int" checks xmlns:xs.
        String uri = schema.getValue(prefix.isEmpty() ? "xmlns" : "xmlns:" + prefix);
        if (uri == null)
            return prefix.equals(schema.getPrefix());
        return uri.equals(XSD_NAMESPACE);
    }
    
    // the named type a qualified name refers to, or null for a built-in type;
    // an unprefixed name finds a named type even where the XML Schema
    // namespace is the default one
    private Element namedType(Map<String, Element> types, String qualified)
    {
        // "xs:string" returns null at once. An unprefixed "string" is still looked up in types,
        // and yields null only when no named type of that local name exists, after which callers
        // treat it as built in.
        if (isBuiltin(qualified) && qualified.indexOf(':') != -1)
            return null;
        return types.get(localName(qualified));
    }
    
    private Element lookup(Map<String, Element> globals, String qualified, String kind)
    {
        // Looks up by local part only, so "tns:item" and "item" find the same global declaration.
        Element declaration = globals.get(localName(qualified));
        if (declaration == null)
            throw new SemanticError("XMLSchema: undeclared " + kind + " '" + qualified + "'.");
        return declaration;
    }
    
    /**
     * The grammar rule of {@code xs:anyType} content: text and any elements,
     * those the schema declares globally each valid by its own rule.
     */
    private class AnyContentRule extends SimpleRule
    {
        private AnyContentRule()
        {
            super("ANY");
        }
        
        @Override
        public boolean accept(Element node)
        {
            // Accepts any element, but a child whose local name matches a global element must
            // satisfy that element's rule. Children of other names are accepted unchecked. It
            // reads grammar, which is assigned only at the end of compileGrammar.
            List<Element> children = node.getChildren();
            for (Element child : children)
            {
                ElementRule rule = grammar.get(child.getName());
                if (rule != null && !rule.accept(child))
                    return false;
            }
            // set after the children, as a child of the same rule resets the cursor
            setChildIndex(children.size());
            return true;
        }
        
        @Override
        public String toString()
        {
            return "$Any";
        }
    }
    
    // ---------------------------------------------------------------------
    // particles and elements
    
    private static int occurs(Element particle, String name)
    {
        String value = particle.getValue(name);
        // A missing minOccurs or maxOccurs defaults to 1, and "unbounded" becomes
        // Integer.MAX_VALUE. For example, maxOccurs="3" gives 3.
        if (value == null)
            return 1;
        if (value.equals("unbounded"))
            return Integer.MAX_VALUE;
        // Any other text, such as "many", becomes a SemanticError naming the particle.
        try
        {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException ex)
            { throw new SemanticError("XMLSchema: illegal " + name + " '" + value + "' in " + nameOf(particle) + "."); }
    }
    
    // wraps a rule into an iteration rule unless it occurs exactly once
    private GrammarRule compileOccurrence(Element particle, GrammarRule rule)
    {
        int lower = occurs(particle, "minOccurs");
        int upper = occurs(particle, "maxOccurs");
        // The default 1..1 keeps the bare rule. For example, minOccurs="0" with no maxOccurs wraps
        // the rule in IterationRule(0, 1).
        if (lower == 1 && upper == 1)
            return rule;
        IterationRule iteration = new IterationRule(lower, upper);
        iteration.addChildRule(rule);
        return iteration;
    }
    
    private GrammarRule compileParticle(Element particle)
    {
        GrammarRule rule;
        // Only element, sequence and choice compile as particles; any other kind of group falls to
        // the default branch and is reported unsupported.
        switch (particle.getName())
        {
            case "element":
                String ref = particle.getValue("ref");
                // A ref compiles the global declaration, so all references share its cached rule.
                // The occurrence bounds are still read from the referring particle.
                if (ref != null)
                    rule = compileElement(lookup(elements, ref, "element"));
                else
                    rule = compileElement(particle);
                break;
            case "sequence":
                rule = new SequenceRule();
                for (Element child : declarations(particle))
                    rule.addChildRule(compileParticle(child));
                break;
            case "choice":
                rule = new SelectionRule();
                for (Element child : declarations(particle))
                    rule.addChildRule(compileParticle(child));
                break;
            default:
                throw unsupported(particle);
        }
        return compileOccurrence(particle, rule);
    }
    
    private ElementRule compileElement(Element declaration)
    {
        // Caching by declaration node means an element met twice yields one ElementRule. A
        // recursive type therefore refers back to the rule under construction instead of recursing
        // forever.
        ElementRule rule = declared.get(declaration);
        if (rule != null)
            return rule;
        String name = declaration.getValue("name");
        if (name == null)
            throw new SemanticError("XMLSchema: element declaration without name or ref.");
        rule = new ElementRule(name);
        // registered before its content, so recursive content finds it
        declared.put(declaration, rule);
        
        String type = declaration.getValue("type");
        // A type attribute takes precedence over any inline child type, because the method returns
        // before reading the children.
        if (type != null)
        {
            // Named complex types are tried first. Anything else is either built-in anyType or a
            // simple type, and compileSimpleType throws if the name is neither.
            Element complexType = namedType(complexTypes, type);
            if (complexType != null)
                compileComplexType(rule, complexType);
            else if (isBuiltin(type) && localName(type).equals("anyType"))
                rule.addChildRule(new AnyContentRule());
            else
                compileSimpleContent(rule, compileSimpleType(type));
            return rule;
        }
        // Only the first non-annotation child is used, since each case returns; an element whose
        // first child is anything other than complexType or simpleType fails.
        for (Element child : declarations(declaration))
        {
            switch (child.getName())
            {
                case "complexType":
                    compileComplexType(rule, child);
                    return rule;
                case "simpleType":
                    compileSimpleContent(rule, compileRestriction(child));
                    return rule;
                default:
                    throw unsupported(child);
            }
        }
        // no type: any content
        rule.addChildRule(new AnyContentRule());
        return rule;
    }
    
    // ---------------------------------------------------------------------
    // complex types
    
    private void compileSimpleContent(ElementRule rule, Filter filter)
    {
        TextContentRule text = new TextContentRule();
        // A null filter leaves the text unrestricted.
        if (filter != null)
            text.restrict(filter);
        rule.addChildRule(text);
    }
    
    // collects the element rules of a model group, for mixed content
    private static void collectElements(GrammarRule rule, MixedContentRule mixed)
    {
        // Flattens the model group: sequence, choice and iteration wrappers are passed through,
        // and only their element rules reach the mixed rule, without their grouping or bounds.
        if (rule instanceof ElementRule)
            mixed.addChildRule(rule);
        else
            for (GrammarRule child : rule.getRuleChildren())
                collectElements(child, mixed);
    }
    
    // compiles a complex type afresh for each element: its rules keep the
    // element's child cursor, so elements cannot share them
    private void compileComplexType(ElementRule rule, Element type)
    {
        // Only the literal "true" makes the type mixed.
        boolean mixed = "true".equals(type.getValue("mixed"));
        GrammarRule content = null;
        // A later sequence, choice or simpleContent replaces an earlier content model, while
        // attributes accumulate on the element rule.
        for (Element child : declarations(type))
        {
            switch (child.getName())
            {
                case "sequence":
                case "choice":
                    content = compileParticle(child);
                    break;
                case "attribute":
                    rule.addAttributeRule(compileAttribute(child));
                    break;
                case "simpleContent":
                    content = compileExtension(rule, child);
                    break;
                default:
                    throw unsupported(child);
            }
        }
        if (mixed)
        {
            MixedContentRule text = new MixedContentRule();
            if (content != null)
                collectElements(content, text);
            content = text;
        }
        else if (content == null)
            content = new EmptyContentRule();
        rule.addChildRule(content);
    }
    
    // simple content: text of the base type, with the extension's attributes
    private GrammarRule compileExtension(ElementRule rule, Element simpleContent)
    {
        List<Element> children = declarations(simpleContent);
        // Only a single extension child is modelled. A restriction inside simpleContent, or extra
        // children, are reported unsupported.
        if (children.size() != 1 || children.get(0).getName() != "extension")
            throw unsupported(children.isEmpty() ? simpleContent : children.get(0));
        Element extension = children.get(0);
        TextContentRule text = new TextContentRule();
        // The base text filter comes from compileSimpleType, which throws if the base is neither a
        // declared simple type nor a built-in one.
        text.restrict(compileSimpleType(extension.getValue("base")));
        for (Element child : declarations(extension))
        {
            if (child.getName() != "attribute")
                throw unsupported(child);
            rule.addAttributeRule(compileAttribute(child));
        }
        return text;
    }
    
    private AttributeRule compileAttribute(Element declaration)
    {
        // use is read from the referring declaration before ref swaps in the global one, so
        // use="required" on a reference takes effect.
        String use = declaration.getValue("use");
        String ref = declaration.getValue("ref");
        if (ref != null)
            declaration = lookup(attributes, ref, "attribute");
        String name = declaration.getValue("name");
        if (name == null)
            throw new SemanticError("XMLSchema: attribute declaration without name or ref.");
        String type = declaration.getValue("type");
        // Only use="required" makes the attribute mandatory; any other value, or none, leaves it
        // optional.
        AttributeRule rule = new AttributeRule(name, type, "required".equals(use));
        Filter filter = null;
        if (type != null)
            filter = compileSimpleType(type);
        else
            for (Element child : declarations(declaration))
            {
                if (child.getName() != "simpleType")
                    throw unsupported(child);
                filter = compileRestriction(child);
            }
        if (filter != null)
            rule.restrict(filter);
        return rule;
    }
    
    // ---------------------------------------------------------------------
    // simple types
    
    private Filter compileSimpleType(String type)
    {
        // Declared simple types take precedence. Otherwise the name must be built in and becomes a
        // TypeFilter on its local name, so "xs:date" gives TypeFilter("date").
        Element simpleType = namedType(simpleTypes, type);
        if (simpleType != null)
            return compileRestriction(simpleType);
        if (!isBuiltin(type))
            throw new SemanticError("XMLSchema: undeclared type '" + type + "'.");
        return new TypeFilter(localName(type));
    }
    
    // the built-in type a simple type derives from, or null if unknown
    private String primitiveOf(String type)
    {
        // Follows base links from one named simple type to the next until a name that is not
        // declared is reached, and takes that name as built in. The bound of one more step than
        // there are simple types stops a cycle of bases. For example, A restricting B, which
        // restricts xs:decimal, gives "decimal".
        for (int depth = 0; depth < simpleTypes.size() + 1; depth++)
        {
            Element simpleType = namedType(simpleTypes, type);
            if (simpleType == null)
                return localName(type);
            List<Element> children = declarations(simpleType);
            // Returns null when a type has no first child, or when its first child has no base
            // attribute.
            if (children.isEmpty() || (type = children.get(0).getValue("base")) == null)
                return null;
        }
        return null;
    }
    
    // how the range facets compare values of the type
    private int comparisonOf(String base)
    {
        // A missing base or an unknown primitive compares as strings.
        String primitive = (base == null ? null : primitiveOf(base));
        if (primitive == null)
            return RestrictFilter.STRING;
        if (primitive.equals("decimal") || primitive.equals("float") || primitive.equals("double"))
            return RestrictFilter.DECIMAL;
        // "positiveInteger" ends in "nteger" and compares as integral, and "unsignedShort" matches
        // the pattern; "date" falls through to string comparison.
        if (primitive.endsWith("nteger") || primitive.matches("(unsigned)?(Long|Int|Short|Byte)|long|int|short|byte"))
            return RestrictFilter.INTEGRAL;
        return RestrictFilter.STRING;
    }
    
    // compiles a simple type's restriction of its base into a filter
    private Filter compileRestriction(Element simpleType)
    {
        List<Element> children = declarations(simpleType);
        // Only restriction is modelled. list, union or an empty simpleType are reported
        // unsupported.
        if (children.size() != 1 || children.get(0).getName() != "restriction")
            throw unsupported(children.isEmpty() ? simpleType : children.get(0));
        Element restriction = children.get(0);
        String base = restriction.getValue("base");
        Filter filter = null;
        if (base != null)
            filter = compileSimpleType(base);
        int comparison = comparisonOf(base);
        RangeFilter enumeration = null;
        Filter patterns = null;
        for (Element facet : declarations(restriction))
        {
            String value = facet.getValue("value");
            Filter test = null;
            switch (facet.getName())
            {
                // A nested simpleType replaces whatever filter has been built so far rather than
                // being joined to it.
                case "simpleType":
                    filter = compileRestriction(facet);
                    break;
                case "enumeration":
                    // Enumeration values gather into one RangeFilter, which is joined to the rest
                    // only after the loop.
                    enumeration = (enumeration == null ? new RangeFilter() : enumeration).addValue(value);
                    break;
                case "pattern":
                    // patterns of one restriction are alternatives, each anchored as a whole
                    test = new PatternFilter("(?:" + value + ")");
                    // Successive patterns are joined with or, so patterns "a+" and "b+" give a
                    // filter accepting either.
                    patterns = (patterns == null ? test : patterns.or(test));
                    test = null;
                    break;
                case "length":
                    test = new WidthFilter("=", value);
                    break;
                case "minLength":
                    test = new WidthFilter(">=", value);
                    break;
                case "maxLength":
                    test = new WidthFilter("<=", value);
                    break;
                case "minInclusive":
                    test = new RestrictFilter(">=", value).compareAsType(comparison);
                    break;
                case "maxInclusive":
                    test = new RestrictFilter("<=", value).compareAsType(comparison);
                    break;
                case "minExclusive":
                    test = new RestrictFilter(">", value).compareAsType(comparison);
                    break;
                case "maxExclusive":
                    test = new RestrictFilter("<", value).compareAsType(comparison);
                    break;
                case "whiteSpace":
                    // whiteSpace is accepted but adds no test.
                    break;
                default:
                    throw unsupported(facet);
            }
            if (test != null)
                filter = (filter == null ? test : filter.and(test));
        }
        if (enumeration != null)
            filter = (filter == null ? enumeration : filter.and(enumeration));
        if (patterns != null)
            filter = (filter == null ? patterns : filter.and(patterns));
        // A restriction with neither a base nor any facets still yields a filter, for
        // anySimpleType.
        return (filter == null ? new TypeFilter("anySimpleType") : filter);
    }
    
    // ---------------------------------------------------------------------
    // validation of instances
    
    // a copy of the instance without namespace declarations and xsi:
    // attributes, which are no schema attributes
    private static Element stripInstance(Element root)
    {
        Element copy = root.clone();
        // Visits the clone and all its descendants breadth-first, taking nodes from the front of
        // the list.
        List<Element> open = new ArrayList<Element>();
        open.add(copy);
        while (!open.isEmpty())
        {
            Element node = open.remove(0);
            // Attributes are collected first and removed afterwards, so the attribute list is not
            // changed while it is being iterated.
            List<Attribute> foreign = new ArrayList<Attribute>();
            for (Attribute attribute : node.getAttributes())
            {
                String prefix = attribute.getPrefix();
                // Interned names allow == here. The xmlns attribute itself and all xmlns:* and
                // xsi:* attributes are dropped.
                if (attribute.getIdentifier() == "xmlns" || prefix == "xmlns" || prefix == "xsi")
                    foreign.add(attribute);
            }
            for (Attribute attribute : foreign)
                node.removeAttribute(attribute);
            open.addAll(node.getChildren());
        }
        return copy;
    }
    
    /**
     * Creates an empty schema document, to be filled by a reader.
     */
    public XMLSchema()
    {
        super();
    }
    
    /**
     * Compiles the schema into grammar rules, unless it was compiled before.
     * @throws SemanticError if the schema is no XML Schema, refers to
     * undeclared components, or uses a construct this class does not model.
     */
    public void compileGrammar()
            throws SemanticError
    {
        if (grammar != null)
            return;
        // The root is recognised by its local name "schema", whatever its prefix.
        schema = getRootElement();
        if (schema == null || schema.getName() != "schema")
            throw new SemanticError("XMLSchema: expected root element 'schema'.");
        
        elements = new HashMap<String, Element>();
        attributes = new HashMap<String, Element>();
        complexTypes = new HashMap<String, Element>();
        simpleTypes = new HashMap<String, Element>();
        // Identity keys keep two declarations that compare equal as separate nodes with separate
        // rules.
        declared = new IdentityHashMap<Element, ElementRule>();
        List<Element> globalElements = new ArrayList<Element>();
        for (Element child : declarations(schema))
        {
            // A duplicate name overwrites the earlier entry in its map, so later lookups and the
            // grammar entry see the last declaration of that name.
            String name = child.getValue("name");
            switch (child.getName())
            {
                case "element":
                    elements.put(name, child);
                    globalElements.add(child);
                    break;
                case "attribute":
                    attributes.put(name, child);
                    break;
                case "complexType":
                    complexTypes.put(name, child);
                    break;
                case "simpleType":
                    simpleTypes.put(name, child);
                    break;
                default:
                    throw unsupported(child);
            }
        }
        // Insertion order keeps the rules in schema order. grammar is assigned only after every
        // global element has compiled, so an exception leaves the schema uncompiled.
        Map<String, ElementRule> rules = new LinkedHashMap<String, ElementRule>();
        for (Element declaration : globalElements)
            rules.put(declaration.getValue("name"), compileElement(declaration));
        grammar = rules;
    }
    
    /**
     * Returns the grammar rule of a global element, compiling the schema first
     * if need be.
     * @param elementName the name of a global element of the schema.
     * @return the element's rule, or {@code null} if the schema declares no
     * such global element.
     * @throws SemanticError if the schema does not compile.
     */
    public ElementRule getGrammar(String elementName)
            throws SemanticError
    {
        // Compiles lazily, so the first call may throw SemanticError for a schema that does not
        // compile.
        compileGrammar();
        return grammar.get(elementName);
    }
    
    /**
     * Validates a document against the schema, by its root element.
     * @param document the document to validate.
     * @throws SemanticError naming the path of the first invalid node.
     */
    public void validate(Document document)
            throws SemanticError
    {
        Element root = document.getRootElement();
        if (root == null)
            throw new SemanticError("XMLSchema: document without root element.");
        validate(root);
    }
    
    /**
     * Validates a root element against the global element of its name.
     * Namespace declarations and {@code xsi:} attributes are ignored.
     * @param root the root element of a document.
     * @throws SemanticError naming the path of the first invalid node.
     */
    public void validate(Element root)
            throws SemanticError
    {
        // The root is matched by local name, so a prefixed root finds its unprefixed global
        // declaration.
        ElementRule rule = getGrammar(root.getName());
        if (rule == null)
            throw new SemanticError("in /" + root.getIdentifier() + ", element '" 
                    + root.getIdentifier() + "' is not declared by the schema.");
        Element instance = stripInstance(root);
        // the copy sits in a document of its own, so error paths start at '/'
        new Document(instance);
        rule.validate(instance);
    }
}
