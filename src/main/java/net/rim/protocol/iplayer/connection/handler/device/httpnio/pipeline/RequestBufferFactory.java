/*
 * Channel policy that creates ExpandableBuffers starting at the requested capacity and able to
 * grow up to Integer.MAX_VALUE bytes; ProxyHeaderHandler sets it on the transfer it gives
 * HttpTranscoder.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio.pipeline;

import net.rim.utility.buffer2.BufferChannel;
import net.rim.utility.buffer2.ChannelPolicy;
import net.rim.utility.buffer2.Capacity;
import net.rim.utility.buffer2.ExpandableBuffer;
import net.rim.utility.buffer2.SizeProvider;

class RequestBufferFactory implements ChannelPolicy
{
    final ProxyHeaderHandler owner;

    RequestBufferFactory(ProxyHeaderHandler owner)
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
        // Starts at the larger of the two sizes, so 4096 and 16384 give 16384.
        return new ExpandableBuffer(Math.max(capacity.size(), writeCapacity.maxSize()), Integer.MAX_VALUE);
    }
}
