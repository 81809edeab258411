package uk.ac.lanmevex.jast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * This class is an output stream utility that provides
 * methods to stream data to text files with a specified
 * language encoding character set.
 */
public class XMLStreamer extends BufferedWriter {
  /**
   * Set only when the stream constructor receives System.out. close then flushes instead of
   * closing, so standard output stays open.
   */
  private boolean isStandardOutput;
  private String encoding = "UTF-8";
  private String tabString = "  ";
  /**
   * Counts only newLine calls. Line breaks written through write are not counted.
   */
  private int lineNumber = 0;

  /**
   * Constructs an XML streamer with a given output file and language encoding.
   *
   * @param file the text file for output.
   * @param encoding the language encoding of the output.
   * @throws FileNotFoundException if <code>file</code> is a directory, cannot be opened, or cannot be created.
   * @throws UnsupportedEncodingException if the <code>encoding</code> is unsupported.
   */
  public XMLStreamer(File file,String encoding)
    throws FileNotFoundException,UnsupportedEncodingException {
    super(open(file,encoding));
    // The encoding name is kept so XMLWriter can check the document's declared encoding against
    // it.
    this.encoding = encoding;
  }

  // The encoding is checked before the file is opened, so an unsupported one leaves no file open.
  private static Writer open(File file,String encoding)
    throws FileNotFoundException,UnsupportedEncodingException {
    "".getBytes(encoding);
    return new OutputStreamWriter(new FileOutputStream(file),encoding);
  }

  /**
   * Constructs an XML streamer with a given output stream and language encoding.
   *
   * @param stream the stream for output.
   * @param encoding the language encoding of the output.
   * @throws UnsupportedEncodingException if the <code>encoding</code> is unsupported.
   */
  public XMLStreamer(OutputStream stream,String encoding)
    throws UnsupportedEncodingException {
    super(new OutputStreamWriter(stream,encoding));
    this.encoding = encoding;
    isStandardOutput = (stream == System.out);
  }

  /**
   * Constructs an XML streamer with a given output writer and language encoding.
   *
   * @param writer the writer for output.
   * @param encoding the language encoding of the output.
   */
  public XMLStreamer(Writer writer,String encoding) {
    super(writer);
    // The encoding is only recorded here. The supplied writer's own encoding is not changed.
    this.encoding = encoding;
  }

  public String getEncoding() { return encoding; }

  public String getTabString() { return tabString; }

  public void setTabString(String tabString) {
    this.tabString = tabString;
  }

  public void close()
    throws IOException {
    if (isStandardOutput)
      flush();
    else
      super.close();
  }

  public void newLine()
    throws IOException {
    super.newLine();
    lineNumber++;
  }


  public void indent(int level)
    throws IOException {
    // A level of zero or less writes nothing.
    for (int i = 0; i < level; i++)
      write(tabString);
  }


  /**
   * Get the line number in the output at which
   * streaming for the latest content was started.
   *
   * @return the line number (<i>n</i>+1) of the
   *   latest content in an output with <i>n</i>
   *   lines.
   */
  public int getLineNumber() {
    // lineNumber counts completed lines, so the result is 1-based. After two newLine calls it
    // returns 3.
    return lineNumber + 1;
  }
}
