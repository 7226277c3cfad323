/*
 * Fans each write, flush and close out to every stream in the array, walking it from the last
 * index to the first.
 */
package net.rim.utility.streaming;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Broadcast Output Stream
 */
public class BroadcastOutputStream extends OutputStream
{
    private OutputStream[] os;

    public BroadcastOutputStream(OutputStream[] os)
    {
        this.os = os;
    }

    @Override
    public void close() throws IOException
    {
        // An exception from one stream ends the loop, leaving the lower-indexed streams untouched.
        for (int i = os.length - 1; i >= 0; ) {
            os[i--].close();
        }
    }

    @Override
    public void flush() throws IOException
    {
        for (int i = os.length - 1; i >= 0; ) {
            os[i--].flush();
        }
    }

    @Override
    public void write(byte[] b) throws IOException
    {
        // Goes through the three-argument write, so each stream receives the whole array once.
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        for (int i = os.length - 1; i >= 0; ) {
            os[i--].write(b, off, len);
        }
    }

    @Override
    public void write(int b) throws IOException
    {
        for (int i = os.length - 1; i >= 0; ) {
            os[i--].write(b);
        }
    }
}
