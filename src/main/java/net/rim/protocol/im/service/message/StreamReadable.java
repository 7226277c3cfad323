package net.rim.protocol.im.service.message;

import net.rim.utility.buffer.MarkableByteSource;

/**
 * A part of a message that is read from a byte source, resuming where an earlier call stopped.
 */
public interface StreamReadable
{
    ReadState read(MarkableByteSource input);
}
