package net.rim.protocol.http.content.transcoder.html;

import java.io.IOException;
import java.io.Reader;

/**
 * <p>
 * A general-purpose HTML or markup content handler.
 * </p>
 * <p>
 * The handler receives callbacks from the {@link HtmlParser} and constructs an output form of the markup.
 * Methods are called to start and end the document, and callbacks for markup data and directives.
 * </p>
 */
public interface MarkupContentHandler
{
    /**
     * Called at the start of the {@link HtmlParser} parse operation
     */
    void startDocument();

    /**
     * Called at the end of the {@link HtmlParser} parse operation
     */
    void endDocument() throws IOException;

    /**
     * Called whenever a start tag name is identified. The buffer contains the trimmed tag name in lowercase form.
     * 
     * @param name
     *            the tag name
     */
    void onStartElement(char[] name);

    /**
     * Called whenever an end tag name is identified. The buffer contains the trimmed tag name in lowercase form.
     * 
     * @param name
     *            the tag name
     */
    void onEndElement(char[] name);

    /**
     * Called with the text of an attribute name collected inside a tag.
     * 
     * @param buffer
     *            a character array containing the text
     * @param offset
     *            the offset of the text within the buffer
     * @param length
     *            the length of the valid text within the buffer
     */
    void onText(char buffer[], int offset, int length);

    /**
     * Called with the text of an attribute value collected inside a tag.
     * 
     * @param buffer
     *            a character array containing the text
     * @param offset
     *            the offset of the text within the buffer
     * @param length
     *            the length of the valid text within the buffer
     */
    void onSkippedText(char buffer[], int offset, int length);

    /**
     * Called after a tag has been flushed, so that the handler can take over processing of the stream.
     * 
     * @param machine
     *            the parser instance
     * @param reader
     *            the reader used by the parser. This can be used to read additional data from the stream.
     * @param previousIsGt
     *            the state of the parser's pending flag
     */
    void onDirective(HtmlStateMachine machine, Reader reader, boolean previousIsGt) throws IOException;

    /**
     * Called whenever a declaration block is extracted.
     * 
     * @param buffer
     *            a buffer containing the trimmed declaration.
     */
    void onDeclaration(char[] buffer);

    /**
     * Called when character data must be stored from the parser.
     * 
     * @param b
     *            the buffer containing the character data to store
     * @param off
     *            the offset within the buffer to start reading from
     * @param len
     *            the number of characters to read
     */
    void characters(char b[], int off, int len);

    /**
     * Returns the output produced by the handler.
     * 
     * @return the produced output.
     */
    Object getOutput();

}
