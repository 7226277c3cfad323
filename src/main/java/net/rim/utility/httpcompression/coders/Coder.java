package net.rim.utility.httpcompression.coders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encoding definition and interface for requests and responses.
 */
public interface Coder
{
    /**
     * Encodes a String into the specified stream.
     * 
     * @param value
     *            The value to encode
     * @param out
     *            The stream onto which data will be written
     * @throws IOException
     */
    public void encode(String value, OutputStream out) throws IOException;

    /**
     * Reads from the specified stream and appends the decoded value to a StringBuffer.
     * 
     * @param in
     *            The stream to read from
     * @param buffer
     *            The buffer receiving the decoded value
     * @throws IOException
     */
    public void decode(InputStream in, StringBuffer buffer) throws IOException;
}
