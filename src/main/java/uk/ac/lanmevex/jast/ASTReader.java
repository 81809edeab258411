/*
 * Reads an XML document token by token and builds a tree of Java objects from it. readDocument
 * takes the first token, requires the XML declaration, then dispatches on the current token
 * through parseAnyContent. Every parse method consumes its whole construct and leaves lastToken on
 * the token after it, and callers rely on that. Elements become objects through the metadata name
 * mapping and the unmarshaller; they sit on objectStack, so attributes, text and nested children
 * attach to the innermost open object, and they are popped when the element ends. Instructions,
 * the doctype and attributes outside any element feed the metadata instead, which later steps
 * consult for encoding, package bindings and entities.
 */
package uk.ac.lanmevex.jast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

import uk.ac.lanmevex.jast.valid.Validation;

/**
 * JAST Reader.  Converts XML documents into JAST Syntax Tree objects.
 * Provides the main control methods of the {@link BasicReader}.
 */

public class ASTReader extends BasicReader {

  /**
   * Holds namespace-to-package bindings and document properties such as encoding, root, public,
   * system, grammar and xmlns/xsi attributes; setMetadata replaces it wholesale, so bindings
   * registered earlier through useDomain or usePackage are dropped.
   */
  private Metadata metadata;

  /**
   * Creates element objects, sets their properties and content, links children to parents and
   * handles id/ref identity.
   */
  private Unmarshaller unmarshaller;

  /**
   * Objects of the elements currently open, innermost last; peekLast is the target of attributes
   * and text, and it returns null when the stack is empty, which is the case outside the root
   * element.
   */
  protected Deque<Object> objectStack;

  /**
   * The root object of the syntax tree read so far.
   */

  protected Object syntaxTree;

// Construction

  public ASTReader(
    File file)

    throws FileNotFoundException, UnsupportedEncodingException {

    // Files and URLs without an explicit encoding are decoded as UTF-8; every constructor must
    // also create the three fields below, because the parse methods use them without null checks.
    super (new XMLScanner (file, "UTF-8"));

    this.metadata = new Metadata ();
    this.unmarshaller = new Unmarshaller ();
    this.objectStack = new ArrayDeque<Object> ();
  }

  public ASTReader(
    File file,
    String encoding)

    throws FileNotFoundException, UnsupportedEncodingException {

    super (new XMLScanner (file, encoding));

    this.metadata = new Metadata ();
    this.unmarshaller = new Unmarshaller ();
    this.objectStack = new ArrayDeque<Object> ();
  }

  public ASTReader(
    URL location)

    throws IOException, UnsupportedEncodingException {

    super (new XMLScanner (location, "UTF-8"));

    this.metadata = new Metadata ();
    this.unmarshaller = new Unmarshaller ();
    this.objectStack = new ArrayDeque<Object> ();
  }

  public ASTReader(
    URL location,
    String encoding)

    throws IOException, UnsupportedEncodingException {

    super (new XMLScanner (location, encoding));

    this.metadata = new Metadata ();
    this.unmarshaller = new Unmarshaller ();
    this.objectStack = new ArrayDeque<Object> ();
  }

  public ASTReader(
    InputStream stream,
    String encoding)

    throws UnsupportedEncodingException {

    super (new XMLScanner (stream, encoding));

    this.metadata = new Metadata ();
    this.unmarshaller = new Unmarshaller ();
    this.objectStack = new ArrayDeque<Object> ();
  }

  public ASTReader(
    Reader reader,
    String encoding) {

    super (new XMLScanner (reader, encoding));

    this.metadata = new Metadata ();
    this.unmarshaller = new Unmarshaller ();
    this.objectStack = new ArrayDeque<Object> ();
  }

// Methods

  /**
   * Reads a full XML document of content.
   * From the content provided by the scanner,
   * converts and returns the Java object syntax tree.
   * @return the document's syntax tree.
   */

  public Object readDocument ()

    throws IOException, SyntaxError, SemanticError {

    // Primes the one-token lookahead; each parse method expects lastToken to hold the current
    // token on entry.
    lastToken = scanner.getToken();

    // The declaration is mandatory, so a document whose first token is not the "<?" directive
    // start fails here.
    parseDeclaration ();

// Scan and parse predefined content until the end of stream...

    while (lastToken != Tokens.END_OF_INPUT) {
      // Only elements yield a non-null object; instructions, doctype, comments, CDATA and text all
      // return null.
      Object content = parseAnyContent ();

// Accept only the last encountered object...

      if (content != null) {
        // Once this is set, constructObject and checkDoctype reject any later root element or
        // doctype, so it is assigned at most once.
        syntaxTree = content;
      };
    };

    // Null when the document holds no element at all.
    return syntaxTree;
  }

  /**
   * Returns the metadata of the document being read.
   * Gives access to the metadata dictionaries.
   * @return the metadata object used to process the document.
   */

  public Metadata getMetadata () {

    return metadata;
  }

  /**
   * Sets a previously constructed metadata object to be used.
   * Useful to supply externally documented bindings.
   * @param metadata the metadata object to be used.
   */

  public void setMetadata(
    Metadata metadata) {

    // Takes effect for everything parsed afterwards, so it must be called before readDocument to
    // influence name binding.
    this.metadata = metadata;
  }

  /**
   * Registers the given domain with the metadata of the document.
   * @param domainName the domain corresponding to the binding.
   */

  public void useDomain(
    String domainName) {

    metadata.addDomain (domainName);
  }

  /**
   * Registers a package as the binding for XML documents with no namespace.
   * The package is bound to the default XML attribute 'xmlns'.
   * @param packageName the package to use as binding.
   */

  public void usePackage(
    String packageName) {

    metadata.bindNamespace ("xmlns", packageName);
  }

  /**
   * Registers a package with a namespace prefix used by XML documents.
   * The package is bound to a namespace prefix.  When the prefixed
   * namespace is encountered in the document being read, it will be
   * converted into the given package name for Java instantiation.
   * @param packageName the package to use as binding.
   * @param namespace the namespace prefix corresponding to the binding.
   */

  public void usePackage(
    String packageName,
    String namespace) {

    metadata.bindNamespace (namespace, packageName);
  }

// Parsing

  /**
   * Scans and parses any XML content.
   * Checks the type of token at the head of the stream of tokens
   * to determine what production to invoke in order to scan the tokens
   * and generate appropriate semantic object content.
   * @return the object associated with the specific content encountered.
   */

  protected Object parseAnyContent ()

    throws IOException, SyntaxError {

    // Dispatches on the current token only; each branch consumes its whole construct before
    // returning.
    switch (lastToken) {

      case Tokens.START_OPENING:

        return parseElement ();

      case Tokens.START_DIRECTIVE:

        return parseInstruction ();

      case Tokens.START_DOCTYPE:

        return parseDoctype ();

      case Tokens.START_CDATA:

        return parseEscapedData ();

      case Tokens.START_COMMENT:

        return parseComment ();

      default:

        // Any token not matched above ends up here, and parseTextContent reports it as a syntax
        // error unless it is text, whitespace or an entity reference.
        return parseTextContent ();
    }
  }

  /**
   * Scans and parses a mandatory XML document declaration.
   * Ensures that the token stream is not empty and the start of stream
   * contains the preamble constituent of the document declaration.
   * Extracts version, encoding, and standalone attributes appropriately.
   * Prepares to scan and parse the remaining tokens.
   * @return always null.
   */

  protected Object parseDeclaration ()

    throws IOException, SyntaxError {

    // The first token must open a "<?" directive.
    if (lastToken != Tokens.START_DIRECTIVE) {
      syntaxError ("expected an XML declaration.");
    };

    lastToken = scanner.getToken();

    if (lastToken != Tokens.NAME_TOKEN) {
      syntaxError ("expected 'xml' target of XML declaration.");
    };

    lastToken = scanner.getToken();
    scanner.getText();

// Scan the attributes until the closing declaration token...

    while (lastToken != Tokens.END_DIRECTIVE) {
      // objectStack is still empty here, so setAttribute stores every pseudo-attribute (version,
      // encoding, standalone) as a metadata property; that is where the encoding read below comes
      // from.
      parseAttribute ();
    };

// Check the declared encoding against the actual encoding...

    String declared = metadata.getProperty("encoding");
    String actual = scanner.getEncoding();

    // Reports a mismatch between declared and scanner encoding, and adds Latin characters to the
    // lexicon for ISO-8859-1.
    checkEncoding (declared, actual);

    // Steps past "?>" so the caller sees the first token after the declaration.
    lastToken = scanner.getToken();
    return null;
  }

  /**
   * Scans and parses an leading XML processing instruction.
   * Used to parse stylesheet and Java package bindings provided by
   * the document.  Any instruction tokens are provided as metadata the
   * have influence over the reading and binding of syntax tree objects.
   * As such, no objects are returned.
   * @return always null.
   */

  protected Object parseInstruction ()

    throws IOException, SyntaxError {

    // The token after "<?" must be the instruction target name.
    lastToken = scanner.getToken();

    if (lastToken != Tokens.NAME_TOKEN) {
      syntaxError ("expected target of XML processing instruction.");
    };

    String target = scanner.getText();

// Conditionally scan and parse the stylesheet...

    if (target.equals("xml-stylesheet")) {
      metadata.setProperty("stylesheet", target);
      // At top level the stack is empty, so href, title and type land in metadata under those
      // names, where the writer's writeStylesheet reads them back.
      lastToken = scanner.getToken();

// Scan and parse the instruction attributes...

      while (lastToken != Tokens.END_DIRECTIVE) {

// Scan and parse the attribute...

        parseAttribute ();
      };

      lastToken = scanner.getToken();
      return null;
    };

// Conditionally scan and parse the Java binding...

    if (target.equals("java-binding")) {
      // Each pseudo-attribute of this instruction names a namespace prefix and its quoted value a
      // Java package.
      lastToken = scanner.getToken();

// Scan and parse the instruction binding...

      while (lastToken != Tokens.END_DIRECTIVE) {

// Scan and parse the binding...

        parseBinding ();
      };

      lastToken = scanner.getToken();
      return null;
    };

// Skip the attributes of any other instruction...

    lastToken = scanner.getToken();

    // Other instructions: each pass takes the name text, advances to the opening quote, and
    // parseQuotedValue consumes and discards the value, leaving lastToken on the next name or on
    // "?>".
    while (lastToken != Tokens.END_DIRECTIVE) {
      scanner.getText();
      lastToken = scanner.getToken();
      parseQuotedValue ();
    };

    // Steps past "?>" in this branch as the two branches above do.
    lastToken = scanner.getToken();
    return null;
  }

  /**
   * Scans and parses an Java object binding pseudo-attribute of an
   * XML processing instruction.  Saves the binding metadata for later
   * use in constructing objects for the syntax tree.
   */

  protected void parseBinding ()

    throws IOException, SyntaxError {

// Scan the pseudo-attribute name token...

    String namespace;

    // Example: in <?java-binding xmlns="my.tree"?> the name is "xmlns" and the package is
    // "my.tree".
    if (lastToken != Tokens.NAME_TOKEN) {
      syntaxError ("expected name token of XML namespace.");
    };

    namespace = scanner.getText();
    // Advances to the opening quote that parseQuotedValue requires; that call leaves lastToken
    // after the closing quote, ready for the next binding or "?>".
    lastToken = scanner.getToken();

// Scan and parse the pseudo-attribute value string...

    String binding = parseQuotedValue ();

// Bind the Java package to the namespace...

    metadata.bindNamespace(namespace, binding);
  }

  /**
   * Scans and parses an XML document type declaration.
   * Checks for semantic errors such as duplicate or misplaced declarations.
   * Extracts elements of the type declaration, including PUBLIC and SYSTEM
   * identifiers and grammar declarations as metadata for later use.
   * @return always null.
   */

  protected Object parseDoctype ()

    throws IOException, SyntaxError, SemanticError {

    // Must run before the "root" property is set below, because that property is what marks a
    // doctype as already seen.
    checkDoctype ();

    lastToken = scanner.getToken();

    if (lastToken != Tokens.NAME_TOKEN) {
      syntaxError ("expected root element of XML doctype.");
    };

    // The root element name; storing it makes any later doctype a semantic error.
    metadata.setProperty("root", scanner.getText());
    lastToken = scanner.getToken();

// Scan various constituent Doctype declaration elements...

    while (lastToken != Tokens.END_DOCTYPE) {

      switch (lastToken) {

// Extract the document grammar from the declaration...

        case Tokens.ESCAPE_TEXT:

          // The bracketed internal subset arrives as one escaped-text token and is kept verbatim;
          // the writer puts it back between " [" and "]".
          metadata.setProperty("grammar", scanner.getText());
          lastToken = scanner.getToken();
          break;

// Extract the PUBLIC FPI and SYSTEM URI identifiers...

        case Tokens.KEY_WORD:

          // For PUBLIC two quoted values are read, FPI then URI; any other keyword reads one
          // value, stored as the system URI. Example: PUBLIC "fpi" "uri" stores public="fpi",
          // system="uri".
          String keyword = scanner.getText();
          lastToken = scanner.getToken();

          if (keyword.equals("PUBLIC")) {
            String publicFPI = parseQuotedValue ();
            metadata.setProperty("public", publicFPI);
          };

          String systemURI = parseQuotedValue ();
          metadata.setProperty("system", systemURI);
          break;

        default:

          // Any other token inside the declaration is rejected.
          syntaxError ("expected '>' ending doctype declaration.");
      }
    };

    // Steps past the closing ">".
    lastToken = scanner.getToken();

    // Runs only after the whole declaration is consumed; under the default IGNORE validation it
    // does nothing.
    processEntities ();

    return null;
  }

  /**
   * Checks that a document type declaration may appear here.
   * Catches duplicate declarations and declarations after the root element.
   */

  protected void checkDoctype ()

    throws SemanticError {

// Catch duplicate or misplaced document type declarations...

    if (metadata.getProperty("root") != null) {
      // A stored root name means a doctype was already read.
      semanticError ("superfluous Doctype declaration.");
    }
    else if (syntaxTree != null) {
      // syntaxTree is set only after the root element completes, so a doctype after it is out of
      // place.
      semanticError ("misplaced Doctype declaration.");
    };
  }

  /**
   * Processes the entity declarations of the document type declaration,
   * unless validation is ignored, so that the lexicon decodes them.
   */

  protected void processEntities ()

    throws IOException, SyntaxError {

// Process internal entity declarations unless validation is ignored...

    if (validation != Validation.IGNORE) {
      // The scanner's actual encoding is handed to the metadata along with the lexicon.
      String encoding = getEncoding();

      metadata.processEntities (lexicon, encoding);
    };
  }

  /**
   * Scans and parses an XML element construct.
   * Returns a Java object representing the entire element construct.
   * Enforces only one canonical root element per syntax tree.
   * @return the object corresponding to the element.
   */

  protected Object parseElement ()

    throws IOException, SyntaxError, SemanticError {

// Scan the beginning of the element tag...

    lastToken = scanner.getToken();

    // After "<" the element name must follow.
    if (lastToken != Tokens.NAME_TOKEN) {
      syntaxError ("expected name token of XML element.");
    };

    String nameToken = scanner.getText();

    // The object is created and pushed before any attribute is read, so the attributes have a
    // target.
    constructObject (nameToken);

// Scan and parse the element attributes until the enclosing ending mark...

    lastToken = scanner.getToken();

    // END_OPENING is ">" (content follows) and END_CLOSING is "/>" (empty element).
    while (lastToken != Tokens.END_OPENING &&
      lastToken != Tokens.END_CLOSING) {

// Scan and parse the attribute...

      parseAttribute ();
    };

// Scan and parse the sub-content of the element...

    if (lastToken == Tokens.END_OPENING) {
      lastToken = scanner.getToken();

      // Peeked only after the attributes, because a ref attribute may have swapped the top of the
      // stack; nested elements push above it and pop themselves before returning.
      Object object = objectStack.peekLast();

      // Each call consumes one construct; the loop ends when "</" is current.
      while (lastToken != Tokens.START_CLOSING) {

// Scan and parse the sub-element content...

        Object content = parseAnyContent ();

// Add the parsed content as a dependent of the object...

        if (content != null) {
          // Only child element objects get here; text and CDATA are set on the object directly.
          addDependent (object, content);
        };
      };

      // Reads past "</" to the closing tag's name.
      lastToken = scanner.getToken();

// Scan and parse the element closing token...

      if (lastToken != Tokens.NAME_TOKEN) {
        syntaxError ("expected name token of XML element.");
      };

      scanner.getText();
      lastToken = scanner.getToken();

      if (lastToken != Tokens.END_CLOSING) {
        syntaxError ("expected '>' ending XML closing tag.");
      };
    };

    // In both the "/>" and the "</name>" path lastToken is now END_CLOSING, so this one advance
    // serves both.
    lastToken = scanner.getToken();

// Return the element...

    return objectStack.removeLast();
  }

  /**
   * Constructs the Java object of an element and pushes it on the object
   * stack, where it receives the attributes and content of the element.
   * Enforces only one canonical root element per syntax tree.
   * @param nameToken the name of the element.
   */

  protected void constructObject (
    String nameToken)

    throws SemanticError {

// Catch superfluous root element...

    if (syntaxTree != null) {
      // syntaxTree is assigned only when a top-level element completes, so nested elements pass
      // this check and only a second root fails.
      semanticError ("superfluous root element '" + nameToken + "'.");
    };

// Construct a Java object for the element...

    try {
      // Metadata turns the element name into a Java class identifier through its namespace
      // bindings; if that or creation fails nothing is pushed.
      String identifier = metadata.toJavaClassID(nameToken);
      Object object = unmarshaller.createObject(identifier);
      objectStack.addLast(object);
    }
    catch (SemanticError ex) {

// Transform and rethrow the exception...

      semanticError (ex.getMessage());
    };
  }

  /**
   * Adds the object of a sub-element as a dependent of the object
   * of its enclosing element.
   * @param object the object of the enclosing element.
   * @param content the object of the sub-element.
   */

  protected void addDependent (
    Object object,
    Object content)

    throws SemanticError {

    try {
      // The unmarshaller decides how the child is attached to the parent object.
      unmarshaller.addDependent(object, content);
    }
    catch (SemanticError ex) {
      semanticError (ex.getMessage());
    };
  }

  /**
   * Scans and parses an XML attribute of an element or instruction.
   * Sets the value as a property of the enclosing object, or as metadata
   * if there is no enclosing object or the attribute is a namespace
   * or schema instance attribute.
   */

  protected void parseAttribute ()

    throws IOException, SyntaxError, SemanticError {

    String nameToken;

// Scan the attribute name token...

    if (lastToken != Tokens.NAME_TOKEN) {
      // The attribute must start with a name.
      syntaxError ("expected name token of XML attribute.");
    };

    nameToken = scanner.getText();
    // Advances to the opening quote; parseQuotedValue then leaves lastToken after the closing
    // quote, on the next attribute or the tag end.
    lastToken = scanner.getToken();

// Scan and parse the attribute value string...

    String valueString = parseQuotedValue ();

    setAttribute (nameToken, valueString);
  }

  /**
   * Sets an attribute of an element or instruction.
   * Sets the value as a property of the enclosing object, or as metadata
   * if there is no enclosing object or the attribute is a namespace
   * or schema instance attribute.
   * @param nameToken the name of the attribute.
   * @param valueString the decoded value of the attribute.
   */

  protected void setAttribute (
    String nameToken,
    String valueString)

    throws SemanticError {

// Add the attribute meta-information to the enclosing object...

    Object object = objectStack.peekLast();

    try {

// Set up the attribute value as meta-data for later use...

      if (object == null || nameToken.startsWith("xmlns")
        || nameToken.startsWith("xsi")) {

        // Covers every attribute outside an element and any xmlns/xsi attribute on one, e.g.
        // "xmlns:xsi" and "xsi:schemaLocation", the same keys the writer's writeSchemaReference
        // looks up.
        metadata.setProperty(nameToken, valueString);
      }

// Set ID numbers...

      else if (nameToken.equals("id")) {
        // The id is checked by the unmarshaller but not set as a property.
        unmarshaller.checkIdentity(valueString);
      }

// Restore REF references...

      else if (nameToken.equals("ref")) {

// Set up the reference link, with proxy for later reference resolution...

        Object proxy = objectStack.removeLast();
        // The object just created for this element is replaced by what the unmarshaller restores
        // for the reference, so later attributes, content and the parent's addDependent all see
        // the restored object.
        object = unmarshaller.restoreReference(valueString, proxy);
        objectStack.addLast(object);
      }

// Set up the attribute value as an object property...

      else {
        // Any other name is converted to a Java field identifier and set as a property from its
        // string value.
        String fieldID = metadata.toJavaFieldID(nameToken);
        unmarshaller.setProperty(object, fieldID, valueString);
      }
    }
    catch (SemanticError ex) {

// Transform and rethrow the exception...

      semanticError (ex.getMessage());
    }
  }

  /**
   * Scans and parses text and whitespace content.
   * Appends printing-characters to a content buffer
   * and assigns the entire text to the enclosing object.
   * @return always null, as the text is directly added to the enclosing object.
   */

  protected Object parseTextContent ()

    throws IOException, SyntaxError, SemanticError {

    // Entry check; this is where parseAnyContent's default case reports unexpected tokens.
    if (lastToken != Tokens.PRINT_TEXT &&
        lastToken != Tokens.SPACE_TEXT &&
        lastToken != Tokens.ENTITY_REF) {

      syntaxError ("expected printing or whitespace text.");
    };

// Collect the text, whitespace and decoded entities...

    boolean containsPrint = false;
    // Consecutive text, whitespace and entity tokens are joined into one string.
    StringBuilder builder = new StringBuilder ();

    while (lastToken == Tokens.PRINT_TEXT ||
        lastToken == Tokens.SPACE_TEXT ||
        lastToken == Tokens.ENTITY_REF) {

      switch (lastToken) {

        case Tokens.PRINT_TEXT:

          // Printing text also needs appending, so control falls into the whitespace case.
          containsPrint = true;
          // falls through
        case Tokens.SPACE_TEXT:

          builder.append(scanner.getText());
          break;

        default:

          // An entity counts as printing even if it decodes to whitespace; e.g. "  &amp; " sets
          // containsPrint and yields "  & ".
          containsPrint = true;
          String entity = scanner.getText();
          builder.append(decodeEntity(entity));
      };

      lastToken = scanner.getToken();
    };

// Assign printing-character content to the containing object...

    if (containsPrint) {
      String text = builder.toString();

      setTextContent (text);
    };

    return null;
  }

  /**
   * Assigns printing text to the object of the enclosing element,
   * if there is one.
   * @param text the text content of the object.
   */

  protected void setTextContent (
    String text)

    throws SemanticError {

      // Text outside any element is discarded.
      if (!objectStack.isEmpty()) {

        Object object = objectStack.peekLast();

        if (object != null) {
          try {
            unmarshaller.setContent(object, text);
          }
          catch (SemanticError ex) {
            semanticError (ex.getMessage());
          };
        };
      };
  }

  /**
   * Scans and parses escaped character data.
   * Grabs the CDATA text and hands it to the enclosing object
   * as its content.
   * @return always null, as the text is directly added to the enclosing object.
   */

  protected Object parseEscapedData ()

    throws IOException, SyntaxError, SemanticError {

    // The token after "<![CDATA[" must be the escaped text.
    lastToken = scanner.getToken();

    if (lastToken != Tokens.ESCAPE_TEXT) {
      syntaxError ("expected escaped character data.");
    };

    // CDATA is passed verbatim without entity decoding, and unlike parseTextContent it is set even
    // when it is only whitespace.
    Object object = (objectStack.isEmpty() ? null : objectStack.peekLast());

    if (object != null) {
      try {
        unmarshaller.setContent(object, scanner.getText());
      }
      catch (SemanticError ex) {
        semanticError (ex.getMessage());
      };
    };

    lastToken = scanner.getToken();

    // The section must end with "]]>".
    if (lastToken != Tokens.END_CDATA) {
      syntaxError ("expected ']]>' ending CDATA section.");
    };

    lastToken = scanner.getToken();
    return null;
  }

  /**
   * Scans and parses a comment construct.
   * Grabs the COMMENT tokens and ignores them.
   * @return always null, as comments are ignored.
   */

  protected Object parseComment ()

    throws IOException, SyntaxError {

    // The token after "<!--" must be the comment text.
    lastToken = scanner.getToken();

    if (lastToken != Tokens.ESCAPE_TEXT) {
      syntaxError ("expected comment text.");
    };

    lastToken = scanner.getToken();
    scanner.getText();

    if (lastToken != Tokens.END_COMMENT) {
      syntaxError ("expected '-->' ending XML comment.");
    };

    // Steps past "-->"; the comment produces no object.
    lastToken = scanner.getToken();
    return null;
  }
}
