/*
 * Prints a Document tree as XML text through an XMLStreamer, going from writeDocument through
 * writeContent to a writer for each node kind, with elements recursing into their children one
 * indent level deeper. current tracks the node being written, so getContext can name it in error
 * messages. prettyPrint decides whether a node begins on a new indented line: it turns on after
 * each non-text node unless preserveLayout was set, and off once text is written, so text stays on
 * the line of its tags.
 */
package uk.ac.lanmevex.jast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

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

/**
 * This class is an XML printer.
 */
public class XMLWriter extends BasicWriter {
  private Content current = null;
  private boolean prettyPrint;
  private boolean rawLayout;

  public XMLWriter(File file)
    throws FileNotFoundException,UnsupportedEncodingException {
    super(new XMLStreamer(file,"UTF-8"));
  }

  public XMLWriter(File file,String encoding)
    throws FileNotFoundException,UnsupportedEncodingException {
    super(new XMLStreamer(file,encoding));
  }

  public XMLWriter(OutputStream stream,String encoding)
    throws UnsupportedEncodingException {
    super(new XMLStreamer(stream,encoding));
  }

  public XMLWriter(Writer writer) {
    // A Writer already takes characters, so this encoding only sets the name getEncoding reports,
    // which writeDocument checks against the document's.
    super(new XMLStreamer(writer,"ISO-8859-1"));
  }

  public XMLWriter(Writer writer,String encoding) {
    super(new XMLStreamer(writer,encoding));
  }

  /**
   * Walks from current up to its document, inserting each step at the front so the outermost comes
   * first: element item inside list gives '/list/item', and attribute steps get '@'. At the
   * document itself the buffer stays empty and 'Document' is returned.
   */
  protected String getContext() {
    StringBuilder buffer = new StringBuilder();
    Content node = current;
    Content document = node.getDocument();

    while (node != document) {
      buffer.insert(0,node.getIdentifier());

      if (node.getType() == Content.ATTRIBUTE)
        buffer.insert(0,"@");
      buffer.insert(0,'/');
      node = node.getParent();
    }

    return (buffer.length() == 0)? "Document" : buffer.toString();
  }

  public void preserveLayout(boolean value) { rawLayout = value; }

  /**
   * The tree must be well-formed before anything is written; top-level nodes start at indent 0.
   */
  public void writeDocument(Document document)
    throws UnsupportedEncodingException,SemanticError,IOException {
    current = document;

    if (!document.isWellFormed())
      semanticError("document for output is not well-formed.");

    checkEncoding(document.getEncoding(),streamer.getEncoding());

    for (Content content : document.getContents())
      writeContent(content,0);

    current = document.getParent();
    if (prettyPrint)
      streamer.newLine();
  }


  /**
   * Text is written in place and leaves current alone; any other node may first get a newline and
   * indent, becomes current while written, then hands current back to its parent.
   */
  protected void writeContent(Content content,int indent)
    throws SemanticError,IOException {
    if (content.getType() == Content.TEXT) {
      writeText((Text) content);
    }
    else {
      if (prettyPrint) {
        streamer.newLine();
        streamer.indent(indent);
      }

      current = content;

      switch (content.getType()) {
      case Content.DECLARATION:
        writeDeclaration((Declaration) content);
        break;
      case Content.INSTRUCTION:
        writeInstruction((Instruction) content);
        break;
      case Content.ELEMENT:
        writeElement((Element) content,indent);
        break;
      case Content.COMMENT:
        writeComment((Comment) content);
        break;
      case Content.DOCTYPE:
        writeDoctype((Doctype) content);
        break;
      case Content.DATA:
        writeData((Data) content);
        break;
      default:
        semanticError("unrecognised XML content type.");
      }

      current = current.getParent();
      // prettyPrint starts false, so the first node of a document gets no leading newline; after
      // this, the next sibling or closing tag starts a new line unless raw layout is kept.
      prettyPrint = !rawLayout;
    }
  }


  protected void writeElement(Element element,int indent)
    throws IOException {
    streamer.write('<');
    streamer.write(element.getIdentifier());

    for (Attribute attribute : element.getAttributes())
      writeAttribute(attribute);

    if (element.hasContents()) {
      streamer.write('>');

      for (Content content : element.getContents())
        writeContent(content,indent + 1);

      // Skipped when the last child was text, giving '<b>hi</b>'.
      if (prettyPrint) {
        streamer.newLine();
        streamer.indent(indent);
      }

      streamer.write("</");
      streamer.write(element.getIdentifier());
      streamer.write('>');
    }
    else {
      streamer.write("/>");
    }
  }


  protected void writeDeclaration(Declaration directive)
    throws IOException {
    streamer.write("<?");
    streamer.write(directive.getTarget());

    for (Attribute attribute : directive.getAttributes())
      writeAttribute(attribute);

    streamer.write("?>");
  }


  protected void writeInstruction(Instruction directive)
    throws IOException {
    streamer.write("<?");
    streamer.write(directive.getTarget());

    for (Attribute attribute : directive.getAttributes())
      writeAttribute(attribute);

    streamer.write("?>");
  }



  protected void writeDoctype(Doctype doctype)
    throws IOException {
    streamer.write("<!");
    streamer.write("DOCTYPE ");
    streamer.write(doctype.getRootID());

    String publicID = doctype.getPublicID();
    String systemID = doctype.getSystemID();

    if (publicID != null) {
      streamer.write(" PUBLIC ");
      streamer.write('\"');
      streamer.write(publicID);
      streamer.write('\"');
    }

    // After a public identifier the system one follows on a new line with no keyword; on its own
    // it is introduced by SYSTEM.
    if (systemID != null) {
      if (publicID == null)
        streamer.write(" SYSTEM ");
      else
        streamer.newLine();

      streamer.write('\"');
      streamer.write(systemID);
      streamer.write('\"');
    }

    if (doctype.hasInternal()) {
      streamer.write(" [");
      streamer.write(doctype.getInternal());
      streamer.write(']');
    }

    streamer.write('>');
  }


  protected void writeComment(Comment comment)
    throws IOException {
    streamer.write("<!--");
    streamer.write(comment.getText());
    streamer.write("-->");
  }


  protected void writeData(Data data)
    throws IOException {
    streamer.write("<![CDATA[");
    streamer.write(data.getText());
    streamer.write("]]>");
  }


  protected void writeAttribute(Attribute attribute)
    throws IOException {
      streamer.write(' ');
      streamer.write(attribute.getIdentifier());
      streamer.write('=');
      streamer.write('\"');
      // Only the value goes through lexicon.encodeText; the name is written as stored.
      streamer.write(lexicon.encodeText(attribute.getValue()));
      streamer.write('\"');
  }


  protected void writeText(Text text)
    throws IOException {
    // Text that isContent() reports false is dropped unless raw layout is kept.
    if (rawLayout || text.isContent()) {
      streamer.write(lexicon.encodeText(text.getText()));
      prettyPrint = false;
    }
  }
}
