package net.rim.protocol.dftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.Channels;

import net.rim.utility.buffer.ExpandableBuffer;

/**
 * The {@link MemoryContent} provides an in-memory content buffer. Output is
 * written to an expandable in-memory buffer.
 */
final class MemoryContent extends Content {

    /** Expandable buffer used to build content. */
    private final ExpandableBuffer buffer;

    MemoryContent() {
        super();
        buffer = new ExpandableBuffer();
    }

    /**
     * Gets an output stream that writes to the content buffer.
     *
     * @return The output stream.
     * @throws IOException
     *             Thrown if the buffer cannot be written.
     */
    public OutputStream openOutputStream() throws IOException {
        // Writes through the returned stream go into this content's buffer.
        return buffer.asOutputStream();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getContentLength() {
        // Counts the bytes written so far.
        return buffer.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public InputStream openInputStream() {
        return buffer.toInputStream(false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeTo(OutputStream out) throws IOException {
        // Writes exactly size() bytes, the portion written so far.
        buffer.toBlock(false).writeToChannel(Channels.newChannel(out), buffer.size());
    }
}
