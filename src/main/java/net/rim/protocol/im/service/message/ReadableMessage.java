package net.rim.protocol.im.service.message;

import net.rim.utility.buffer.MarkableByteSource;

/**
 * A message decoded from a byte source; a read that runs short returns MORE and the next call
 * continues it.
 */
public interface ReadableMessage
{
    ReadState readFrom(MarkableByteSource source);
}
