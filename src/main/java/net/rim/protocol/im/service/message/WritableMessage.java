package net.rim.protocol.im.service.message;

import net.rim.utility.buffer.ByteSinkBuffer;

/**
 * A message encoded into a byte sink.
 */
public interface WritableMessage
{
    WriteState writeTo(ByteSinkBuffer sink);
}
