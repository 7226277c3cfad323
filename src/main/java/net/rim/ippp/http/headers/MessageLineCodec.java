/*
 * Encodes and decodes the first line of an HTTP message with a single value codec from the
 * codebook. write and read pass the line through unchanged. writeMessageLine and readMessageLine
 * shorten a response status line by dropping the reason text when it equals the standard text for
 * its status code, then put it back on reading, so these two must be used as a pair for a line to
 * round-trip.
 */
package net.rim.ippp.http.headers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

import net.rim.ippp.http.headers.codec.ValueCodec;

/**
 * A codec for message lines in HTTP response and request headers.
 */
public class MessageLineCodec
{
    /** The codec used by this MessageLineCodec. */
    private final ValueCodec codec;

    /**
     * Creates a new MessageLineCodec.
     * 
     * @param codec the ValueCodec to use for reading and writing the message
     *            line
     */
    public MessageLineCodec(ValueCodec codec)
    {
        this.codec = codec;
    }

    /**
     * Writes the specified message line to the given OutputStream.
     * 
     * @param msgLine the message line to write
     * @param out the OutputStream to write to
     * @throws IOException if a problem occurred writing to the OutputStream
     */
    public void write(String msgLine, OutputStream out) throws IOException
    {
        codec.encode(msgLine, out);
    }

    /**
     * Reads a message line from the given InputStream into the specified
     * StringBuffer.
     * 
     * @param in the InputStream to read from
     * @param buffer the StringBuffer to copy the message line to
     * @throws IOException if a problem occurred reading from the InputStream
     */
    public void read(InputStream in, StringBuffer buffer) throws IOException
    {
        codec.decode(in, buffer);
    }

    /**
     * Writes the specified message line if possible by omitting the status text
     * to the given OutputStream.
     * 
     * @param msgLine the message line to write
     * @param out the OutputStream to write to
     * @throws IOException if a problem occurred writing to the OutputStream
     */
    public void writeMessageLine(String msgLine, OutputStream out)
        throws IOException
    {
        // Expects a status line with at least a version and a numeric code; fewer tokens throw
        // NoSuchElementException and a non-numeric code throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(msgLine, " ");
        String[] parts = new String[3];

        parts[0] = st.nextToken();
        parts[1] = st.nextToken();

        // The offset counts one space after each token: for "HTTP/1.1 200 OK" it is 8 + 3 + 2 =
        // 13, leaving "OK"; for "HTTP/1.1 200" it lies past the end and the text is empty.
        int statusTextStart = parts[0].length() + parts[1].length() + 2;
        if (statusTextStart < msgLine.length())
        {
            parts[2] = msgLine.substring(statusTextStart).trim();
        }
        else
        {
            parts[2] = "";
        }

        int statusCode = Integer.parseInt(parts[1]);
        String statusText = HttpStatus.getStatusText(statusCode);

        /*
         * As long as the full status text is available, and we're writing the
         * correct status text, then omit the status text. Otherwise, encode the
         * whole message line.
         */
        if ((statusText != null) && (statusText.equals(parts[2])))
        {
            // "HTTP/1.1 200 OK" is encoded as "HTTP/1.1 200" when getStatusText(200) returns "OK".
            msgLine = parts[0] + ' ' + parts[1];
        }
        else
        {
            // A nonstandard or missing reason text keeps the whole line, so it is restored exactly
            // apart from outer whitespace.
            msgLine = msgLine.trim();
        }

        codec.encode(msgLine, out);
    }

    /**
     * Reads a message line from the given InputStream into the specified
     * StringBuffer, inserting the standard status text if it was omitted.
     * 
     * @param in the InputStream to read from
     * @param buffer the StringBuffer to copy the message line to
     * @throws IOException if a problem occurred reading from the InputStream
     */
    public void readMessageLine(InputStream in, StringBuffer buffer)
        throws IOException
    {
        // The decoded line is appended to buffer and the whole buffer is tokenized below, so
        // buffer should be empty on entry.
        codec.decode(in, buffer);

        String msgLine = buffer.toString();
        StringTokenizer st = new StringTokenizer(msgLine, " ");
        String[] parts = new String[3];

        parts[0] = st.nextToken();
        parts[1] = st.nextToken();
        // A third token means the reason text was sent, and the line is left as decoded.
        if (st.hasMoreTokens())
        {
            parts[2] = st.nextToken();
        }
        else
        {
            int statusCode = Integer.parseInt(parts[1]);
            String statusText = HttpStatus.getStatusText(statusCode);
            // With no known text for the code, the line stays as version and code only.
            if (statusText != null)
            {
                buffer.append(' ');
                buffer.append(statusText);
            }
        }
    }
}
