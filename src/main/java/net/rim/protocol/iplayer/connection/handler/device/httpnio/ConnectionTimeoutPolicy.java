/*
 * Sink that never reports itself ready and whose size is the device's buffer size. That size is
 * fetched once, at construction, from AbstractConnectionThread for the channel's device id. Resume
 * and suspend callbacks do nothing.
 */
package net.rim.protocol.iplayer.connection.handler.device.httpnio;

import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.utility.buffer2.AbstractSink;

class ConnectionTimeoutPolicy extends AbstractSink {

    final HttpNioChannel channel;
    final int bufferSize;
    
    /**
     * Reads channel.deviceConnection immediately, so the channel's device connection must already
     * be set when this is created.
     */
    ConnectionTimeoutPolicy(HttpNioChannel channel) {
        this.channel = channel;
        // Get the device buffer size
        this.bufferSize = AbstractConnectionThread.getBufferSize(channel.deviceConnection.getDeviceIdentificationString(),
                                                       false);
    }

    @Override
    protected void onResume() {
    }

    @Override
    protected void onSuspend() {
    }

    @Override
    public int size() {
        return bufferSize;
    }

    @Override
    public boolean isReady() {
        return false;
    }
}
