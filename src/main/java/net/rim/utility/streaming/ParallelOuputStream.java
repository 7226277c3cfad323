/*
 * Sends each write, flush and close to every stream in the array, from the last one to the first.
 * If one stream throws, the loop stops and the streams before it in the array are not reached.
 */
package net.rim.utility.streaming;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wraps a series of output streams so that every write, flush and close is applied to each of them.
 */
public class ParallelOuputStream extends OutputStream
{
    private OutputStream[] outs;

    public ParallelOuputStream(OutputStream[] outs)
    {
        this.outs = outs;
    }

    @Override
    public void close() throws IOException
    {
        for (int i = outs.length - 1; i >= 0; i--)
        {
            outs[i].close();
        }
    }

    @Override
    public void flush() throws IOException
    {
        for (int i = outs.length - 1; i >= 0; i--)
        {
            outs[i].flush();
        }
    }

    @Override
    public void write(byte[] b) throws IOException
    {
        // Uses the ranged write so the fan-out loop is kept in one place.
        write(b, 0, b.length);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        for (int i = outs.length - 1; i >= 0; i--)
        {
            outs[i].write(b, off, len);
        }
    }

    @Override
    public void write(int b) throws IOException
    {
        for (int i = outs.length - 1; i >= 0; i--)
        {
            outs[i].write(b);
        }
    }
}
