package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.utility.buffer2.BufferChannel;
import net.rim.utility.buffer2.ChannelPolicy;
import net.rim.utility.buffer2.Capacity;
import net.rim.utility.buffer2.ExpandableBuffer;
import net.rim.utility.buffer2.SizeProvider;

/**
 * The initial size is max(capacity, writer maxSize); for example, 8192 and 2048 give 8192. The
 * upper bound is Integer.MAX_VALUE, so buffers can keep growing.
 */
class ResponseBufferFactory implements ChannelPolicy
{
    final ProxyHeaderHandler owner;

    ResponseBufferFactory(ProxyHeaderHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public BufferChannel createBuffer(Capacity capacity)
    {
        return new ExpandableBuffer(capacity.size(), Integer.MAX_VALUE);
    }

    @Override
    public BufferChannel createBuffer(Capacity capacity, SizeProvider writeCapacity)
    {
        return new ExpandableBuffer(Math.max(capacity.size(), writeCapacity.maxSize()), Integer.MAX_VALUE);
    }
}
