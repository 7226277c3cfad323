package net.rim.protocol.im.service.message;

import net.rim.utility.buffer.ByteSinkBuffer;

/**
 * A part of a message that is written to a byte sink, resuming where an earlier call stopped.
 */
public interface StreamWritable
{
    WriteState write(ByteSinkBuffer output);
}
