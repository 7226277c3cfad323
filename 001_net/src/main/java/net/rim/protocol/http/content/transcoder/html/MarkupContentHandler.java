package net.rim.protocol.http.content.transcoder.html;

import java.io.IOException;
import java.io.Reader;

/**
 * Defines the content handler interface.
 */
public interface MarkupContentHandler {

    /**
     * Emits a sequence of characters from a parsing engine. Translates any
     * non-breaking spaces and collapses other whitespace into single spaces.
     *
     * @param chars
     *            a character array containing the characters to append
     * @param offset
     *            the offset within the array to the first character
     * @param length
     *            the number of characters to append
     */
    public void emitChars(char[] chars, int offset, int length);

    /**
     * Append whitespace only if there is a trailing non-whitespace character in
     * the current text chunk. Avoids emitting more than one whitespace
     * character in a row at the start of the text chunk.
     *
     * @param chars
     *            a character array containing the characters to append
     * @param offset
     *            the offset within the array to the first character
     * @param length
     *            the number of characters to append
     *
     */
    public void emitWhitespace(char[] chars, int offset, int length);

    /**
     * This method appends the specified string(character array) to the current
     * text chunk.
     *
     * @param chars
     *            a character array containing the characters to append
     * @param offset
     *            the offset within the array to the first character
     * @param length
     *            the number of characters to append
     *
     */
    public void characters(char[] chars, int offset, int length);

    /**
     * Perform operations required when the end of a document is encountered
     * during parsing.
     *
     * @exception IOException
     *                on I/O error
     */
    public void endDocument() throws IOException;

    /**
     * Parses the document read from the given reader.
     *
     * @param activeURL
     *            the active URL on whose behalf this parse is invoked.
     * @param r
     *            the input reader
     * @param trimEmptySpace
     *            if true white space should be trimmed from HTML text
     * @exception MarkupParserException
     *                on parser failure
     * @exception IOException
     *                on I/O error
     */

    public void parseDocument(final ActiveUrl activeURL, final Reader r,
            final boolean trimEmptySpace) throws MarkupParserException, IOException;

    /**
     * Get the content handler result.
     *
     * @return the result
     */

    public Object getResult();

    /**
     * This method appends a character array to the underlying text buffer.
     *
     * @param result
     *            the characters to write.
     */
    public void appendChunk(final char[] result);

    /**
     * Perform operations required when a document is encountered during
     * parsing.
     */

    public void startDocument();

    /**
     * This method writes the given character buffer.
     *
     * @param bufferSize
     *            the characters to write
     */

    public void writeBuffer(final char[] bufferSize);

}
