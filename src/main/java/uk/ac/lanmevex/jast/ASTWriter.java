/*
 * Writes a tree of Java objects as an XML document through an XMLStreamer. writeDocument first
 * compares the declared and streamer encodings, then emits a prolog built from metadata properties
 * (declaration, stylesheet, java-binding instructions, doctype) and finally writes the root
 * element recursively. The marshaller supplies each object's index, properties, text content and
 * dependents; an index of zero selects full output, any other index a short ref element.
 * symbolStack records the path of the construct being written, which getContext turns into a
 * location string.
 */
package uk.ac.lanmevex.jast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * JAST Writer.  Converts Java Syntax Tree objects into XML streams.
 * Provides the main control methods of the {@link BasicWriter}.
 */

public class ASTWriter extends BasicWriter {

  /**
   * Supplies bindings and prolog properties; the property names match those the reader stores, so
   * a reader's metadata can be handed to a writer.
   */
  private Metadata metadata;

  /**
   * Source of object indexes, property names and values, content and dependents.
   */
  private Marshaller marshaller;

  /**
   * Each construct pushes a name on entry and pops it on exit, so the stack always mirrors the
   * current output path.
   */
  private Deque<String> symbolStack;

// Construction

  public ASTWriter(
    File file)

    throws FileNotFoundException, UnsupportedEncodingException {

    // Files default to UTF-8, while the Writer-only constructor further down labels its output
    // ISO-8859-1.
    super (new XMLStreamer (file, "UTF-8"));

    this.metadata = new Metadata ();
    this.marshaller = new Marshaller ();
    this.symbolStack = new ArrayDeque<String> ();
  }

  public ASTWriter(
    File file,
    String encoding)

    throws FileNotFoundException, UnsupportedEncodingException {

    super (new XMLStreamer (file, encoding));

    this.metadata = new Metadata ();
    this.marshaller = new Marshaller ();
    this.symbolStack = new ArrayDeque<String> ();
  }

  public ASTWriter(
    OutputStream stream,
    String encoding)

    throws UnsupportedEncodingException {

    super (new XMLStreamer (stream, encoding));

    this.metadata = new Metadata ();
    this.marshaller = new Marshaller ();
    this.symbolStack = new ArrayDeque<String> ();
  }

  public ASTWriter(
    Writer writer) {

    super (new XMLStreamer (writer, "ISO-8859-1"));

    this.metadata = new Metadata ();
    this.marshaller = new Marshaller ();
    this.symbolStack = new ArrayDeque<String> ();
  }

  public ASTWriter(
    Writer writer,
    String encoding) {

    super (new XMLStreamer (writer, encoding));

    this.metadata = new Metadata ();
    this.marshaller = new Marshaller ();
    this.symbolStack = new ArrayDeque<String> ();
  }

  protected String getContext () {

    StringBuilder context = new StringBuilder ();

    // Example: a stack of "root", "child", "@name" gives "/root/child/@name".
    for (String symbol : symbolStack) {
      context.append('/');
      context.append(symbol);
    };

// Elide context if nothing is found...

    return (context.length() == 0 ? "Document" : context.toString());
  }

// Methods

  /**
   * Returns the metadata of the document being written.
   * Gives access to the metadata dictionaries.
   * @return the metadata used by the writer.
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
   * The package is bound to a namespace prefix, which is used when
   * converting Java objects of the package into XML elements.
   * @param packageName the package to use as binding.
   * @param namespace the namespace prefix corresponding to the binding.
   */

  public void usePackage(
    String packageName,
    String namespace) {

    metadata.bindNamespace (namespace, packageName);
  }

  /**
   * Sets up the writer to suppress ID output.
   * Useful if the underlying markup is intended for extraction into
   * other forms, and internal marshalling references are only useful
   * for intermediate representation.
   * @param setting influences whether IDs are omitted (or not) in output.
   */

  public void suppressIDs(
    boolean setting) {

    // Stored as "true" or "false"; writeOriginal reads it with Boolean.valueOf, so when it is
    // never set IDs are written.
    metadata.setProperty("suppressIDs", String.valueOf(setting));
  }

  /**
   * Writes a full XML document of content.
   * From the Java object syntax tree, converts and writes
   * a full XML document to the XML streamer.
   * @param syntaxTree the object representing the root of the syntax tree.
   */

  public void writeDocument(
    Object syntaxTree)

    throws SemanticError, IOException {

    String declared = metadata.getProperty("encoding");
    String actual = streamer.getEncoding();

    // A mismatch is reported before any output is produced.
    checkEncoding (declared, actual);

// Write the declaration enclosing prolog...

    writeDeclaration ();

// Write out relevant prolog...

    writeStylesheet ();
    writeBindings ();
    writeDoctype ();

// Write out the syntax tree...

    writeElement (syntaxTree, 0);
    streamer.newLine();
  }

  /**
   * Writes an XML declaration.
   * Takes any external declarations prior to document writing
   * and renders the declaration as the earliest construct in content.
   */

  protected void writeDeclaration ()

    throws IOException {

// Write the document declaration...

    symbolStack.addLast("Declaration");

    streamer.write("<?xml");

    String property = metadata.getProperty("version");
    // writeAttribute writes nothing for a null value, so a missing version or encoding is simply
    // left out.
    writeAttribute("version", property);

    property = metadata.getProperty("encoding");
    writeAttribute("encoding", property);

// Check for standalone markup...

    String standalone = metadata.getProperty("standalone");
    String systemURI = metadata.getProperty("system");

    // The attribute appears if either property exists, but its value depends only on the system
    // URI: "no" when one is present, otherwise "yes", whatever the stored standalone value is.
    if (standalone != null || systemURI != null) {
      property = (systemURI == null ? "yes" : "no");
      writeAttribute("standalone", property);
    };

    streamer.write("?>");
    symbolStack.removeLast();
  }

  /**
   * Writes an XML stylesheet reference.
   * Obtains the stylesheet and includes the document rendering instruction
   * after the document declaration and before the rest of the document.
   */

  protected void writeStylesheet ()

    throws IOException {

// Conditionally obtain the stylesheet location...

    String stylesheetURI = metadata.getProperty("stylesheet");

    if (stylesheetURI != null) {

// Write the stylesheet reference...

      streamer.newLine();

      symbolStack.addLast("Stylesheet");
      streamer.write("<?xml-stylesheet");

      String property;

      // Only these three properties are written, in this fixed order, and only when present.
      for (String attribute : new String[] {"href", "title", "type"}) {
        property = metadata.getProperty(attribute);

        if (property != null) {
          writeAttribute(attribute, property);
        };
      };

      streamer.write("?>");
      symbolStack.removeLast();
    };
  }

  /**
   * Writes the set of Java bindings.
   * The metadata contains the set of bindings into packages.  The binding
   * is used to convert the XML document into its corresponding Objects.
   */

  protected void writeBindings ()

    throws IOException {

// Traverse and write each binding as a processing instruction...

    for (String namespace : metadata.getNamespaces()) {
      streamer.newLine();

      symbolStack.addLast("Binding");
      streamer.write("<?java-binding");
      // The prefix becomes the pseudo-attribute name and the bound package its value, the form the
      // reader's parseBinding reads back; e.g. prefix "xmlns" bound to "my.tree" gives
      // <?java-binding xmlns="my.tree"?>.
      writeAttribute(namespace, metadata.toJavaPackage(namespace));
      streamer.write("?>");
      symbolStack.removeLast();
    };
  }

  /**
   * Writes a document type declaration.
   * Checks the metadata for any previously written declaration, and
   * includes this in the streamed output.
   */

  protected void writeDoctype ()

    throws IOException {

// Write the Doctype production as specified by the document.

    String root = metadata.getProperty("root");

    if (root != null) {
      streamer.newLine();

      symbolStack.addLast("Doctype");
      streamer.write ("<!DOCTYPE ");
      streamer.write (root);

// Identify whether the DOCTYPE uses a SYSTEM or PUBLIC identifier...

      String FPI = metadata.getProperty("public");
      String URI = metadata.getProperty("system");

      // With an FPI the keyword is PUBLIC, the FPI goes on an indented new line, and the URI
      // follows it with no keyword of its own.
      if (FPI != null) {
        streamer.write (" PUBLIC");
        streamer.newLine();
        streamer.indent(2);
        streamer.write ("\"");
        streamer.write (FPI);
        streamer.write ("\" ");
      };
  
      if (URI != null) {

// Identify whether the DOCTYPE used a SYSTEM identifier...

        if (FPI == null) {
          // SYSTEM is written only when the URI stands alone.
          streamer.write (" SYSTEM ");
        };
        streamer.write ('\"');
        streamer.write (URI);
        streamer.write ('\"');
      };

// Write the inline grammar...

      String grammar = metadata.getProperty("grammar");

      if (grammar != null) {
        // The stored internal subset is written back verbatim inside brackets.
        streamer.write(" [");
        streamer.write(grammar);
        streamer.write(']');
      };

      streamer.write('>');
      symbolStack.removeLast();
    };
  }

  /**
   * Writes an attribute of an XML element tag.
   * The attribute is a key/value string pair of rendered output.
   * @param key the XML attribute to write.
   * @param value the object corresponding to the value.
   */

  protected void writeAttribute(
    String key, Object value)

    throws IOException {

    // Pushed even for a null value, so the push and pop below always stay paired.
    symbolStack.addLast("@" + key);

    if (value != null) {
      streamer.write(' ');

      streamer.write(key);
      streamer.write("=\"");

// Convert attributes as required...

      if (value instanceof String) {
        // Strings are escaped through the lexicon; other values such as Integer indexes are
        // written with toString and no escaping.
        streamer.write(lexicon.encodeText((String) value));
      }
      else {
        streamer.write(value.toString());
      };

      streamer.write("\"");
    };

    symbolStack.removeLast();
  }

  /**
   * Writes a Java object element.
   * Generates appropriate production markup according to
   * the structure of the Java object.
   * @param object the object of the element to write.
   * @param level the indentation level when generating the document
   * corresponding to the element being written.
   */

  protected void writeElement(
    Object object,
    int level)

    throws IOException {

    streamer.newLine();
    streamer.indent(level);

// Generate the opening element tag...

    String identifier = object.getClass().getName();
    // The class name is mapped back to an element name through the metadata bindings.
    String nameToken = metadata.toNameToken(identifier);

    symbolStack.addLast(nameToken);
    streamer.write('<');
    streamer.write(nameToken);

// Set up the element and write its attributes and sub-elements...

    int index = marshaller.getObjectIndex(object);

    // Index zero means full output; any other value is written as a reference to that index.
    if (index == 0) {
      writeOriginal(object, level, nameToken);
    }
    else {
      writeReference(object);
    };

    symbolStack.removeLast();
  }

  /**
   * Writes a Java object element.
   * Generates production markup according to
   * the structure of the original Java object.
   * @param object the object of the element to write.
   * @param level the indentation level when generating the document
   * corresponding to the element being written.
   * @param nameToken the local XML element name as metadata.
   */

  protected void writeOriginal(
    Object object,
    int level,
    String nameToken)

    throws IOException {

// Declare and bind any XML namespaces at the head of the document...

    if (level == 0) {
      // Namespace and schema attributes appear only on the root tag, before the id and the
      // properties.
      writeBoundNamespaces ();
    };

// Write the schema reference at the head of the document...

		if (level == 0)
      writeSchemaReference();

// Write the standard identifier attribute...

    boolean suppressIDs = Boolean.valueOf(metadata.getProperty("suppressIDs"));

    // The id written is the marshaller's index for this object, the value a later ref element
    // points to.
    if (!suppressIDs) {
      int index = marshaller.getObjectIndex(object);
      writeAttribute("id", index);
    }
  
// Traverse and write each attribute as a key/value pair...

    for (String key : marshaller.getPropertyNames(object)) {
      Object value = marshaller.getProperty(object, key);

// Obtain the attribute name as an XML name for the property...

      key = metadata.toNameToken(key);
      writeAttribute(key, value);
    };

// Extract the text of the element.

		Object content = marshaller.getContent(object);

// Generate an element collection for dependent elements.

		List<Object> dependents = new ArrayList<Object>();

// Add the set of dependent elements to the list.

		for (String dependentName : marshaller.getDependentNames(object)) {
			// Dependents from every group are flattened into one list in the order
			// getDependentNames gives.
			dependents.addAll(marshaller.getDependents(object, dependentName));
		};

// Complete the element production markup with a self-closing tag...

		if (content == null && dependents.isEmpty()) {
			// No content and no dependents yields a self-closing tag, e.g. <leaf id="3"/>.
			streamer.write("/>");
		}

// Otherwise completely start the element tag, and write sub-content...

		else {
			streamer.write('>');

// If the element contains sub-elements, write them...

			if (!dependents.isEmpty()) {

// If the element contains both sub-elements and printing text, insert the
// text as sub-content...

				if (content != null) {
					// Mixed content: the text goes on its own indented line before the child
					// elements.
					writePrintingText(content, level + 1);
				};

// Write the sub-elements of the element...

				for (Object dependentObject : dependents) {
					// Children are indented one level deeper and may recurse to any depth.
					writeElement(dependentObject, level + 1);
				};

// Indent the close of the parent element...

				streamer.newLine();
				// The closing tag goes on its own line, aligned with the opening tag.
				streamer.indent(level);
			}

// Otherwise if the element contains simple text content...

			else {
				// Text-only elements keep their text inline, since level 0 suppresses the newline,
				// e.g. <name>abc</name>.
				writePrintingText(content, 0);
			};

// Write the closing element tag...

			streamer.write("</");
			streamer.write(nameToken);
			streamer.write('>');
		};
  }

  /**
   * Writes a reference to a previously written Java object.
   * Generates an empty element with the reference index of the object,
   * and its name if it has one.
   * @param object the object being referenced.
   */

  protected void writeReference(
    Object object)

    throws IOException {

// Write the reference link to the object...

    writeAttribute("ref", marshaller.getObjectIndex(object));

    try {
      // A SemanticError from getProperty is taken to mean the object has no name property, so the
      // attribute is left out.
      writeAttribute("name", marshaller.getProperty(object, "name"));
    }
    catch (SemanticError ex) {
      // The object has no name property.
    };

    streamer.write("/>");
  }

  /**
   * Writes declaration of namespaces at the head of the document.
   * Writes namespaces as attributes of the XML root element.
   */

  protected void writeBoundNamespaces ()

    throws IOException {
      String namespace;

// Traverse and write each namespace binding...

    for (String prefix : metadata.getNamespaces()) {
      namespace = metadata.toNamespaceURI(prefix);

// Catch incompletely bound namespaces...

      if (namespace == null) {
        semanticError ("attribute '" + prefix + "' requires URI value");
      };

// Write attribute prefix (with the rest of the URI as value)...

      writeAttribute(prefix, namespace);
      streamer.newLine();
    };
  }

  /**
   * Writes a reference to schemas for the namespace.
   * Takes the XML Schema instance namespace and schema location from
   * the metadata, and writes them as attribute/value pairs.
   */

  protected void writeSchemaReference ()

    throws IOException {

// Write the schema instance namespace and the corresponding schema location...

    String key = "xmlns:xsi";
    // Uses the same keys the reader's setAttribute stores for xmlns/xsi attributes; nothing is
    // written unless "xmlns:xsi" is present.
    String value = metadata.getProperty(key);

    if (value != null) {
      writeAttribute(key, value);
      streamer.newLine();

      key = "xsi:schemaLocation";
      value = metadata.getProperty(key);

      // schemaLocation takes precedence; otherwise noNamespaceSchemaLocation is tried, and
      // writeAttribute leaves it out if it is also missing.
      if (value != null) {
        writeAttribute(key, value);
      }
      else {
        key = "xsi:noNamespaceSchemaLocation";
        writeAttribute(key, metadata.getProperty(key));
      };

      streamer.newLine();
    };
  }

  /**
   * Writes the text of the element.
   * Appends the text buffer to the element markup.  Also forces
   * XML escape sequences onto the markup such that XML reserved
   * keyword symbols are escaped properly.
   * @param content the text to write into the element.
   * @param level the indentation level when generating the document
   * corresponding to the element being written.
   */

  protected void writePrintingText(
    Object content,
    int level)

    throws IOException {

    // Level 0 writes the text inline; a positive level puts it on its own indented line.
    if (level > 0) {
      streamer.newLine();
      streamer.indent(level);
    };

// Grab the printing text from the element...

    if (content instanceof String) {

// Convert the text as required...

      streamer.write(lexicon.encodeText((String) content));
    }
    else {
      streamer.write(content.toString());
    };
  }
}
