package torbeto.mirrim.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A codec for writing a string to an output stream and reading
 * an input stream into a string buffer.
 */
public interface PushStreamCodec
{
    /**
     * Write the given input to an output stream.
     * @param input is the input data to read from.
     * @param output is the stream to write to.
     * @exception IOException if an I/O exception occurs.
     */
    public void writeTo(String input, OutputStream output)
        throws IOException;
    
    /**
     * Read an input stream into the given buffer.
     * @param input is the stream to read from.
     * @param output is the output data to write to.
     * @exception IOException if an I/O exception occurs.
     */
    public void readFrom(InputStream input, StringBuffer output)
        throws IOException;
}
