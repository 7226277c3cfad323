/*
 * Copies every byte written to the wrapped stream into an in-memory buffer, so the exact bytes
 * sent can be read back with getLoggedContent. Each write goes to the log first and then to the
 * target.
 */
package net.rim.utility.streaming;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LoggingOutputStream extends OutputStream
{
    OutputStream out;
    ByteArrayOutputStream log;

    public LoggingOutputStream(OutputStream out)
    {
        this.out = out;

        this.log = new ByteArrayOutputStream();
    }

    public void write(byte[] b, int off, int len) throws IOException
    {
        log.write(b, off, len);
        out.write(b, off, len);
    }

    public void write(byte[] b) throws IOException
    {
        log.write(b);
        out.write(b);
    }

    public void write(int b) throws IOException
    {
        log.write(b);
        out.write(b);
    }

    public byte[] getLoggedContent()
    {
        return log.toByteArray();
    }

    @Override
    public void flush() throws IOException
    {
        log.flush();
        out.flush();
    }

    @Override
    public void close() throws IOException
    {
        // Only the wrapped stream is closed; the buffer keeps its bytes, so getLoggedContent still
        // works after close.
        out.close();
    }
}
