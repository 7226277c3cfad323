/*
 * Collects a blob's content into an in-memory buffer so it can be served as a multipart
 * attachment. The constructor connects the blob's Source2 to a sink that writes into the buffer in
 * 4096-byte chunks, then starts reading. It also registers a listener that reports completion
 * through the given CountdownListener. Length and stream are then read from that buffer.
 */
package net.rim.protocol.im.service.http.outbound;

import java.io.InputStream;

import net.rim.protocol.im.service.binding.BindingInfo;
import net.rim.utility.buffer.ExpandableBuffer;
import net.rim.utility.buffer2.Source2;
import net.rim.utility.buffer2.TransferFactory;
import net.rim.utility.executor.CountdownListener;

import org.apache.commons.httpclient.methods.multipart.PartSource;

/**
 * Wraps an expandable buffer
 * 
 */
class BlobPartSource implements PartSource
{
    /**
     * 1024 << 2 is 4096 bytes per transfer.
     */
    private static final int BUFFER_SIZE = 1024 << 2;
    private final ExpandableBuffer buffer;

    BlobPartSource(BindingInfo blob, CountdownListener listener)
    {
        try
        {
            // A version of zero or less is rejected before any buffer is created; the exception
            // escapes unchecked from the constructor.
            if (blob.getVersion() <= 0)
                throw new Exception("Cannot encode zero length or streamed content");

            this.buffer = new ExpandableBuffer();
            Source2 source = blob.getResult();
            source.setSink(TransferFactory.createSink(buffer, BUFFER_SIZE));
            source.resumeRead();
            source.addListener(new ResponseFutureAdapter(this, listener));
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public InputStream createInputStream()
    {
        return buffer.toInputStream(false);
    }

    public String getFileName()
    {
        return null;
    }

    public long getLength()
    {
        // Returns the buffer's current size, so the value reflects only the bytes that have
        // arrived when it is asked.
        return buffer.size();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
