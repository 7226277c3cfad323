/*
 * Channel policy that builds expandable buffers whose upper bound is Integer.MAX_VALUE, so in
 * practice they can keep growing.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio;

import net.rim.utility.buffer2.BufferChannel;
import net.rim.utility.buffer2.ChannelPolicy;
import net.rim.utility.buffer2.Capacity;
import net.rim.utility.buffer2.ExpandableBuffer;
import net.rim.utility.buffer2.SizeProvider;

/**
 * Creates buffer channels
 *
 */
class WindowFactory implements ChannelPolicy {

    final HttpNioChannel channel;
    
    WindowFactory(HttpNioChannel channel) {
        this.channel = channel;
    }

    @Override
    public BufferChannel createBuffer(Capacity c) {
        // Initial size comes from the capacity alone.
        return new ExpandableBuffer(c.size(), Integer.MAX_VALUE);
    }

    @Override
    public BufferChannel createBuffer(Capacity c, SizeProvider s) {
        // Starts at the larger of the capacity and the provider's maximum size, e.g. 4096 and
        // 16384 gives an initial size of 16384.
        return new ExpandableBuffer(Math.max(c.size(), s.maxSize()), Integer.MAX_VALUE);
    }

}
