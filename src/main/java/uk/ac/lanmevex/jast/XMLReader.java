/*
 * Recursive-descent parser that turns the token stream of an XMLScanner into a Document tree of
 * elements, text, comments, character data, instructions and a doctype, and then optionally
 * validates it. Every parse method expects lastToken to already hold the token that opens its
 * construct, and it leaves lastToken on the first token after it. This lets parseAnyContent
 * dispatch on the current token with no lookahead. readDocument demands an XML declaration first
 * and then loops over document-level content until end of input. The hasDoctype and hasElement
 * flags persist across calls to allow one doctype before one root element, and rawLayout decides
 * whether whitespace-only text survives.
 */
package uk.ac.lanmevex.jast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

import uk.ac.lanmevex.jast.filter.Filter;
import uk.ac.lanmevex.jast.filter.NodeFilter;
import uk.ac.lanmevex.jast.valid.Validation;
import uk.ac.lanmevex.jast.valid.XSDReader;
import uk.ac.lanmevex.jast.xml.Attribute;
import uk.ac.lanmevex.jast.xml.Comment;
import uk.ac.lanmevex.jast.xml.Content;
import uk.ac.lanmevex.jast.xml.Data;
import uk.ac.lanmevex.jast.xml.Declaration;
import uk.ac.lanmevex.jast.xml.Doctype;
import uk.ac.lanmevex.jast.xml.Document;
import uk.ac.lanmevex.jast.xml.Element;
import uk.ac.lanmevex.jast.xml.Instruction;
import uk.ac.lanmevex.jast.xml.Text;
import uk.ac.lanmevex.jast.xml.XMLSchema;

/**
 * The XML reader implementation that adds up the AST and validates it, if 
 * a doctype or XMLSchema has been specified.
 */
public class XMLReader extends BasicReader {

	// the document being built
	protected Document document;
		
	// flag: indicates whether layout should be preserved by non-significant 
	// whitespace text nodes (layout) or not
	private boolean rawLayout;
	
	// flag: indicates whether root element has been read or not
	private boolean hasElement;
	
	// flag: indicates whether doctype has been read or not
	private boolean hasDoctype;
	
	/**
	 * Creates an XML reader for a file, read as UTF-8.
	 * 
	 * @param input the input file.
	 * @throws FileNotFoundException if file can't be opened for reading.
	 * @throws UnsupportedEncodingException if encoding is not supported.
	 */
	public XMLReader(File input) throws FileNotFoundException,
			UnsupportedEncodingException {

		// Each constructor only wraps its input in an XMLScanner; no token is read until
		// readDocument runs.
		super(new XMLScanner(input, "UTF-8"));
	}
	
	/**
	 * Creates an XML reader for a file. See corresponding File reader 
	 * constructor.
	 * 
	 * @param input the input file.
	 * @param encoding UTF-8 (default) or ISO-8859-1 (Latin1).
	 * @throws FileNotFoundException if file can't be opened for reading.
	 * @throws UnsupportedEncodingException if encoding is not supported.
	 */
	public XMLReader(File input, String encoding) throws FileNotFoundException,
			UnsupportedEncodingException {

		super(new XMLScanner(input, encoding));
	}
	
	/**
	 * Creates an XML reader for an URL, read as UTF-8. See 
	 * corresponding File reader constructor.
	 * 
	 * @param input the input URL.
	 * @throws IOException if URL reading fails.
	 * @throws UnsupportedEncodingException if encoding is not supported.
	 */
	public XMLReader(URL input) throws IOException,
			UnsupportedEncodingException {

		super(new XMLScanner(input, "UTF-8"));
	}
	
	/**
	 * Creates an XML reader for an URL. See corresponding File reader 
	 * constructor.
	 * 
	 * @param input the input URL.
	 * @param encoding UTF-8 (default) or ISO-8859-1 (Latin1).
	 * @throws IOException if URL reading fails.
	 * @throws UnsupportedEncodingException if encoding is not supported.
	 */
	public XMLReader(URL input, String encoding) throws IOException,
			UnsupportedEncodingException {

		super(new XMLScanner(input, encoding));
	}
	
	/**
	 * Creates an XML reader for a byte input stream. See corresponding 
	 * File reader constructor.
	 * 
	 * @param input the input stream.
	 * @param encoding UTF-8 (default) or ISO-8859-1 (Latin1).
	 * @throws UnsupportedEncodingException if encoding is not supported.
	 */
	public XMLReader(InputStream input,
					 String encoding) throws UnsupportedEncodingException {
		super(new XMLScanner(input, encoding));
	}
	
	/**
	 * Creates an XML reader for any derivative of a character stream. 
	 * 
	 * @param input the Reader class input stream.
	 * @param encoding UTF-8 (default) or ISO-8859-1 (Latin1).
	 */
	public XMLReader(Reader input, String encoding) {
	
		super(new XMLScanner(input, encoding));
	}
	
	/**
	 * Forces non-significant layout to be preserved in AST.
	 * 
	 * @param preserve <b>true</b> if pure layout text nodes, i.e., 
	 * indentation or new lines, should be kept in the AST.
	 * <b>false</b> makes the parser not generate pure layout text nodes.
	 */
	public void preserveLayout(boolean preserve) {
		
		// This is read by createText during parsing, so it takes effect only if set before
		// readDocument.
		this.rawLayout = preserve;
	}
		
	/**
	 * Reads and parses a complete XML document incl. validation.
	 * No additional method shall be necessary to run the parser
	 * and produce an Java AST.
	 * 
	 * @return the AST representing the XML structure of the document.
	 * @throws UnsupportedEncodingException If encoding is not supported.
	 * @throws IOException If reading fails.
	 * @throws SyntaxError If any deviation from <b>XML 1.0</b> 
	 * lexical grammar occurs.
	 * @throws SemanticError If any XML node is illegal according to 
	 * one of the encoded AST structure rules.
	 */
	public Document readDocument() throws UnsupportedEncodingException, 
			IOException, SyntaxError, SemanticError {
	
		document = new Document();
	    // Priming lastToken with the first token sets up the convention that every parse method
	    // relies on: the current token is already read on entry.
	    lastToken = scanner.getToken();
	    
	    // start the recursive descend parsing
	    document.addContent(parseDeclaration());
	    // Validation happens only inside parseDocumentBody, after the entire body has been read.
	    parseDocumentBody();
	    
		return document;
	}
	
	/**
	 * Parses and collects all document content, i.e., nodes.
	 */
	protected void parseDocumentBody() throws IOException, 
			SyntaxError, SemanticError {
		
		Content content;
		
		// The loop runs until the scanner reports end of input. Validation runs only afterwards,
		// so a doctype grammar or schema sees the complete tree.
		while( lastToken != Tokens.END_OF_INPUT ) {
			
			content = parseAnyContent();
			// content is null when parseTextContent dropped whitespace-only layout between
			// top-level nodes.
			addDocumentContent(content);
		}
		validateDocument();
	}
	
	/**
	 * Adds a node read at document level to the document, noting 
	 * when it is the root element.
	 * 
	 * @param content the node, or null for dropped layout.
	 * @throws SemanticError if the node does not fit the document.
	 */
	protected void addDocumentContent(Content content) throws SemanticError {
		
		// accepts element nodes
		Filter rootFilter = new NodeFilter(Content.ELEMENT);
		// Only a complete top-level element sets hasElement, after its whole subtree has been
		// parsed. Nested elements are created while it is still false, so createElement rejects
		// only a second top-level element.
		if( rootFilter.accept(content) ) {
			hasElement = true;	
		}
		document.addContent(content);
	}
	
	/**
	 * Validates the document read, against its doctype or its 
	 * XMLSchema, as the validation setting requests.
	 * 
	 * @throws IOException if reading the schema fails.
	 * @throws SyntaxError if the schema has syntactic errors.
	 * @throws SemanticError if the document is not valid.
	 */
	protected void validateDocument() throws IOException, 
			SyntaxError, SemanticError {
	      
	   // now schedule a deferred doctype validation, if requested.
		if( hasDoctype && validation == Validation.DOCTYPE ) {
			// Doctype validation needs a doctype that was actually read; with DOCTYPE validation
			// and no doctype, nothing is checked. SCHEMA validation ignores any doctype and uses
			// the root element's xsi attributes.
			document.getDoctype().validate(this.document);
		} else 
		if( validation == Validation.SCHEMA ) {
			validate(this.document);
		}
	}
	
	/**
	 * Parses any content that an element can have as elements 
	 * of its own. Discriminates between all 'normal' cases; 
	 * anything else is parsed as text.
     * 
     * @return the AST node containing a parsed content tree.
	 * @throws IOException if reading fails.
	 * @throws SyntaxError if no node was recognised.
	 * @throws SemanticError if any child is scheduled before its parent.
	 */
	protected Content parseAnyContent() throws IOException, 
			SyntaxError, SemanticError {
		
		// Dispatches on the token already read, and each branch consumes its whole construct.
		// Anything unrecognised goes to parseTextContent, which reports a syntax error if the
		// token is not text either, for example a stray closing tag at document level.
		switch( lastToken ) {
			case Tokens.START_OPENING :
				return parseElement();
			case Tokens.START_DIRECTIVE : 
				return parseInstruction();
			case Tokens.START_DOCTYPE :
				return parseDoctype();
			case Tokens.START_CDATA : 
				return parseEscapedData();
			case Tokens.START_COMMENT :
				return parseComment();
			default :
				return parseTextContent();
		}
	}
		
	/**
	 * Parses the document declaration, which is only accepted once
	 * as the first element of an XML document.
     * 
     * @return the AST representing the XML document declaration.
	 * @throws UnsupportedEncodingException if encoding is not supported.
	 * @throws IOException if reading fails.
	 * @throws SyntaxError If any deviation from <b>XML 1.0</b> 
	 * lexical grammar occurs.
	 */
	protected Declaration parseDeclaration() throws UnsupportedEncodingException,
	       		IOException, SyntaxError {

	    // expect tag token for processing instruction '<?'.
	    if( lastToken != Tokens.START_DIRECTIVE ) {
	    	// The declaration is mandatory, so the very first token of the input must open a
	    	// processing instruction.
	    	syntaxError("expected an XML declaration.");
	    }
	    lastToken = scanner.getToken();
	    // expect name token for processing instruction target.
	    if( lastToken != Tokens.NAME_TOKEN ) {
	    	syntaxError("expected 'xml' target of XML declaration.");
	    }
	    // The target text is handed to Declaration exactly as read; this method does not compare
	    // it with xml itself.
	    Declaration declaration = new Declaration(scanner.getText());
	    lastToken = scanner.getToken();
	    // parse XML declaration attributes up to the closing '?>'.
	    while( lastToken != Tokens.END_DIRECTIVE ) {
	    	// parseAttribute consumes a name and its quoted value, leaving lastToken on the next
	    	// attribute name or on '?>'. Any other token, including end of input, is reported
	    	// there as a missing attribute name.
	    	declaration.addAttribute(parseAttribute());
	    }
		// check the scanner internals versus the declaration.
		checkEncoding(declaration.getEncoding(), scanner.getEncoding());
		// get token after XML declaration.
		lastToken = scanner.getToken();
		return declaration;
	}
	
    /**
     * Parses XML processing instruction.
     * 
     * @return the AST representing the XML processing instruction.
     * @throws IOException if reading fails.
     * @throws SyntaxError If any deviation from <b>XML 1.0</b> 
	 * lexical grammar occurs.
     */
    protected Instruction parseInstruction() throws IOException, SyntaxError {
    	    	    	
    	// expect name token for processing instruction target.
    	lastToken = scanner.getToken();
	    // Called with lastToken on '<?', so the first fetch above reads the instruction target.
	    if( lastToken != Tokens.NAME_TOKEN ) {
	    	syntaxError("expected target of XML processing instruction.");
	    }
	    Instruction inst = new Instruction(scanner.getText());
	    lastToken = scanner.getToken();
	    // parse XML instruction attributes.
	    while( lastToken != Tokens.END_DIRECTIVE ) {
	    	inst.addAttribute(parseAttribute());
	    }

		// Consumes '?>' so that the caller's dispatch sees the token that follows the instruction.
		lastToken = scanner.getToken();
	    return inst;
    }
    
    /**
     * Parses an doctype declaration, performing deviation checks.
	 * The doctype declaration is scanned to collect any internal 
	 * grammar, which is compiled unless validation is ignored.
     * 
     * @return the AST representing the XML doctype declaration.
     * @throws IOException if reading fails.
     * @throws SyntaxError If any deviation from <b>XML 1.0</b> 
	 * lexical grammar occurs.
	 * @throws SemanticError If so many doctypes are declared or one
	 * doctype is declared after the root element.
     */
    protected Doctype parseDoctype() throws IOException, 
    			SyntaxError, SemanticError {
    	    	    	
    	// The placement check runs before any token is consumed, so a second doctype, or one after
    	// the root element, fails at its opening.
    	checkDoctype();
        	
    	lastToken = scanner.getToken();
    	// expect name token for root element node name.
    	if( lastToken != Tokens.NAME_TOKEN ) {
    		syntaxError("expected root element of XML doctype.");
    	}
    	Doctype doctype = new Doctype(scanner.getText());
	    lastToken = scanner.getToken();
	    // parse external identifiers and internal subset up to the closing '>'.
	    while( lastToken != Tokens.END_DOCTYPE ) {
	    	
	    	switch( lastToken ) {
	    	case Tokens.KEY_WORD:
	    		// keyword of the external identifier.
	    		String keyword = scanner.getText();
				// The keyword is consumed before the quoted literals are parsed. PUBLIC is
				// followed by a public literal and then a system literal; any other keyword takes
				// a single system literal, e.g. SYSTEM followed by one quoted path.
				lastToken = scanner.getToken();
				if( keyword.equals("PUBLIC") ) {
					String publicID = parseQuotedValue();
	    			doctype.setPublicID(publicID);
				}
				String systemID = parseQuotedValue();
    			doctype.setSystemID(systemID);
				break;
	    	case Tokens.ESCAPE_TEXT:
	    		// Escaped text inside the doctype is kept whole as the internal subset string,
	    		// without being split into declarations here.
	    		doctype.setInternal(scanner.getText());
	    		lastToken = scanner.getToken();
	    		break;
	    	default :
	    		// Any other token, including end of input, is reported here as a missing '>'.
	    		syntaxError("expected '>' ending doctype declaration.");
	    		break;
	    	}
	    }
	    
	    lastToken = scanner.getToken();

		// The grammar is compiled as soon as the doctype is read, so its errors surface before the
		// root element is parsed; validation against it waits for validateDocument.
		compileDoctype(doctype);

    	return doctype;
    }

    /**
     * Checks that a doctype may be declared here.
     * 
     * @throws SemanticError If so many doctypes are declared or one
	 * doctype is declared after the root element.
     */
    protected void checkDoctype() throws SemanticError {
    	
	    // observe: a doctype can only be declared once and before the
    	// root element.
    	if( hasDoctype ) {
    		semanticError("superfluous Doctype declaration.");
    	} else 
    	if( hasElement ) {
    		semanticError("misplaced Doctype declaration.");
    	} else {
    		hasDoctype = true;
    	}
    }

    /**
     * Compiles the grammar of a doctype, unless validation is ignored.
     * 
     * @param doctype the doctype read.
     * @throws IOException if reading the external grammar fails.
     * @throws SyntaxError if the grammar has syntactic errors.
     */
    protected void compileDoctype(Doctype doctype) throws IOException, 
    			SyntaxError {
    	
		if( validation != Validation.IGNORE ) {
			// Under IGNORE no grammar is compiled at all, and the doctype remains in the tree only
			// as data.
			doctype.compileGrammar(lexicon, getEncoding());
		}
    }

    /**
     * Parses any element tree, and creates the recursive structure of AST.
     * 
     * @return the AST of the parsed element tree.
     * @throws IOException if reading fails.
     * @throws SyntaxError If any deviation from XML lexical grammar occurs.
	 * @throws SemanticError If the document has more than one root element.
     */
	protected Element parseElement() throws IOException, 
			SyntaxError, SemanticError {

	    // Called with lastToken on '<', so the next token must be the element name.
	    lastToken = scanner.getToken();
	    // expect name token for element node name.
	    if( lastToken != Tokens.NAME_TOKEN ) {
	    	syntaxError("expected name token of XML element.");
	    }
	    String id = scanner.getText();
	    // Creation fails here once a root element has been completed, which is how a second
	    // top-level element is rejected.
	    Element element = createElement(id);
	    lastToken = scanner.getToken();
	    // parse XML element attributes.
	    while( lastToken != Tokens.END_OPENING 
	    		&& lastToken != Tokens.END_CLOSING ) {
	
	    	// Attributes are read until END_OPENING, meaning content follows, or END_CLOSING,
	    	// meaning the element has no content.
	    	element.addAttribute(parseAttribute());
	    }
	    // parse content (or further children) of a non-empty element.
	    if( lastToken == Tokens.END_OPENING ) {
	    	    	
	        lastToken = scanner.getToken();
	        // Children, including nested elements, are parsed recursively until the start of a
	        // closing tag. A null result from dropped layout is passed to addContent as it is.
	        while( lastToken != Tokens.START_CLOSING ) {
	        	element.addContent(parseAnyContent());
	        }
	        // 1. expect and parse the closing tag; its name is not checked.
	        lastToken = scanner.getToken();
	        // expect name token for element node name.
	        if( lastToken != Tokens.NAME_TOKEN ) {
	        	syntaxError("expected name token of XML element.");
	        }
	        // The closing name is read but never compared with the opening name, so a closing tag
	        // with a different name still ends the element.
	        id = scanner.getText();	        
	        // 2. expect accepting tag closer.
	        lastToken = scanner.getToken();
	        if( lastToken != Tokens.END_CLOSING ) {
	        	syntaxError("expected '>' ending XML closing tag.");
	        }
	    }
	    // eventually, we've got a pegged element in our hands.
	    lastToken = scanner.getToken();
	    // Both paths finish with lastToken on END_CLOSING, which the last fetch consumed, so the
	    // caller sees the token after the element.
	    return element;
	}
	
	/**
	 * Creates an element, which may not follow the root element.
	 * 
	 * @param id the name of the element.
	 * @return the new element, without attributes or content.
	 * @throws SemanticError If the document has more than one root element.
	 */
	protected Element createElement(String id) throws SemanticError {
		
	    // Example: after <a/> has been read as root, a following top-level <b> reaches this with
	    // hasElement true and fails.
	    if( hasElement ) {
	    	semanticError("superfluous root element '" + id + "'.");
	    }	    	      
	    return new Element(id);
	}
	
	/**
	 * Parses an XML attribute.
	 * 
	 * @return the attribute incl. value.
	 * @throws IOException if reading fails.
	 * @throws SyntaxError if the attribute structure shows 
	 * any deviation from the XML lexical grammar.
	 */
	protected Attribute parseAttribute() throws IOException, SyntaxError {
		
		// The name is accepted as scanned; duplicates and prefixes are not checked here.
		if( lastToken != Tokens.NAME_TOKEN ) {
	    	syntaxError("expected name token of XML attribute.");
	    }
	    // just collect the attribute name, no checks needed.
	    String attribute = scanner.getText();
	    // move on to the quoted value.
	    lastToken = scanner.getToken();
	    // parseQuotedValue starts on the token after the name and leaves lastToken after the
	    // value.
	    String value = parseQuotedValue();
	    return new Attribute(attribute, value);
	}

	/**
	 * Parses text which is considered significant and must be 
	 * kept in-order with AST nodes. Note that whitespace is not 
	 * automatically kept in an AST, since it corresponds to 
	 * the abstraction level of a logic content tree.
	 * 
	 * @return the text node or null if layout structure is not preserved. 
	 * @throws IOException if reading fails.
	 * @throws SyntaxError if expected a text node but got none.
	 */
	protected Text parseTextContent() throws IOException, SyntaxError {
		
		// Guards the fallback branch of parseAnyContent, where any unrecognised token arrives.
		if( lastToken != Tokens.SPACE_TEXT && lastToken != Tokens.PRINT_TEXT &&
			lastToken != Tokens.ENTITY_REF ) {
			syntaxError("expected printing or whitespace text.");
		}
		
		String text = "";
		// 1. skip text puddles if we want to trim the layout.
		boolean print = false;
		StringBuilder buffer = new StringBuilder();
		// Adjacent whitespace, printing text and entity references merge into a single text node.
		// For example, a space token, a word and an entity reference yield one string whose print
		// flag is true.
		while( lastToken == Tokens.SPACE_TEXT || 
			lastToken == Tokens.PRINT_TEXT  ||
			lastToken == Tokens.ENTITY_REF ) {
			
			switch( lastToken ) {
			// Falls through on purpose: printing text sets print and is then appended by the
			// SPACE_TEXT branch.
			case Tokens.PRINT_TEXT :
				print = true;
			case Tokens.SPACE_TEXT :
				buffer.append(scanner.getText());
				break;
			case Tokens.ENTITY_REF :
				print = true;
		    	// *silently* fetch the escape character of the entity.
		    	text = scanner.getText();
		    	// The entity name is replaced by its decoded form. An entity reference always
		    	// counts as printing, whatever it decodes to.
		    	buffer.append(decodeEntity(text));
		    	break;
			}
			lastToken = scanner.getToken();
		}
		// print tells createText whether anything other than whitespace tokens was collected.
		return createText(buffer.toString(), print);
	}
	
	/**
	 * Creates a text node, unless it is layout that is not preserved.
	 * 
	 * @param text the text, with its entities decoded.
	 * @param print <b>true</b> if the text holds printing characters.
	 * @return the text node or null if layout structure is not preserved. 
	 */
	protected Text createText(String text, boolean print) {
		
		// Whitespace-only text is dropped unless preserveLayout(true) was called. Printing text is
		// always kept, together with the whitespace merged into it.
		if( rawLayout || print ) {
			return new Text(text, print);
		}
		return null;
	}

    /**
     * Parses character data and creates a special AST data node.
     * The CDATA wrapper will not be kept in the AST.
     * 
     * @return the AST node containing a character data element.
     * @throws IOException if reading fails.
     * @throws SyntaxError if the data structure contains any error.
     */
    protected Data parseEscapedData() throws IOException, SyntaxError {
    	
    	// expect character data token.
	    lastToken = scanner.getToken();
	    if( lastToken != Tokens.ESCAPE_TEXT ) {
	    	syntaxError("expected escaped character data.");
	    }
	    // Only the inner text is kept; the CDATA opener and closer tokens are checked and then
	    // discarded.
	    Data data = new Data(scanner.getText());
	    lastToken = scanner.getToken();
	    // expect closer of CDATA section.
	    if( lastToken != Tokens.END_CDATA ) {
	    	syntaxError("expected ']]>' ending CDATA section.");
	    }
	    lastToken = scanner.getToken();
	    return data;
    }
        
    /**
     * Parses XML comment structure and creates an AST content 
     * node. Checks whether the comment has been enclosed properly.
     * The comment delimiters will not be kept in the AST.
     * 
     * @return the AST node containing XML comment as character data.
     * @throws IOException if reading fails.
     * @throws SyntaxError if the comment structure contains any deviation.
     */
    protected Comment parseComment() throws IOException, SyntaxError {
    	    
    	// expect character data for the comment text.
	    lastToken = scanner.getToken();
	    if( lastToken != Tokens.ESCAPE_TEXT ) {
	    	syntaxError("expected comment text.");
	    }
	    // The comment text is stored as scanned, and the delimiters are checked but not kept.
	    Comment comment = new Comment(scanner.getText());
	    lastToken = scanner.getToken();
	    // expect closer of comment.
	    if( lastToken != Tokens.END_COMMENT ) {
	    	syntaxError("expected '-->' ending XML comment.");
	    }
	    lastToken = scanner.getToken();
	    return comment;
    }

	/**
     * Validates a Java AST against an XMLSchema automaton for XML files.
     * 
     * @param document
     *            the AST representation of the document to validate
     *            against the loaded XMLSchema, which may be loaded
     *            from a URI/URL, determined from the root element of the 
     *            document.
     * @throws UnsupportedEncodingException if reading fails.
     * @throws IOException if reading fails.
     * @throws SemanticError if the ast no longer conforms to the schema.
     * @throws SyntaxError if the XMLSchema has syntactic errors.
     */
    protected void validate(Document document) throws  			
    		UnsupportedEncodingException, IOException,
    		SyntaxError, SemanticError {
    			
    	String schemaURI = null;
		XSDReader schemaReader = null;
		// determine encoding of schema (as of document).
		String encoding = document.getEncoding();
		Element root = document.getRootElement();
    	// xsi:noNamespaceSchemaLocation takes precedence, and its value is used as the location as
    	// it stands.
    	Attribute attribute = root.getAttribute("xsi:noNamespaceSchemaLocation");
    	if( attribute != null ) {
    		schemaURI = attribute.getValue();
    	} else {
    		attribute = root.getAttribute("xsi:schemaLocation");
    		if( attribute != null ) {
    			// schemaLocation holds whitespace-separated namespace and location pairs; index 1
    			// takes the location of the first pair, so "urn:x  schema.xsd" yields schema.xsd.
    			schemaURI = attribute.getValue().trim().split("\\s+")[1];
    		} else {
    			semanticError("missing location of XMLSchema.");
    		}
    	}
    	// load the XSD schema from local file or URL.
    	if( schemaURI.startsWith("http") ) {
    		URL schemaURL = new URL(schemaURI);
    		schemaReader = new XSDReader(schemaURL);
    	} else {
    		File schemaFile = new File(schemaURI);
    		schemaReader = new XSDReader(schemaFile, encoding);
    	}
    	// 1. build actual contents of schema file.
    	XMLSchema schema;
    	try {
    		// The reader is closed in finally, so its input is released even when the schema fails
    		// to parse; validation of the root element follows only on success.
    		schema = schemaReader.readDocument();
    	} finally {
    		schemaReader.close();
    	}
    	// 2. validate this document against the schema.
    	schema.validate(root);
    }
}
