/*
 * Sends unsolicited data over a StreamConnection through a WindowedOutputStream, and acts as the
 * PacketSink that receives the packet layer's delivery results. The constructor sizes the window
 * from registry properties, measured in units of the device's buffer size. It also sets a timeout
 * and flushes on every write. An acknowledgement carries an Integer id that is passed on to the
 * window, while a missing id or a dropped packet fails the window.
 */
package net.rim.protocol.iplayer.connection.handler;

import java.io.OutputStream;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import net.rim.protocol.iplayer.IPLayerRegistry;
import net.rim.protocol.iplayer.connection2.StreamConnection;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.PacketSink;
import net.rim.protocol.iplayer.thread.AbstractConnectionThread;
import net.rim.shared.service.admin.PropertyReader;
import net.rim.utility.buffer.WindowedOutputStream;

/**
 * A class that facilitates the flow controlled writing of unsolicited
 * data over the underlying {@link StreamConnection} (or thru its {@link HandlerSession}).
 */
final class WindowedOutputConnection implements PacketSink {
    private final WindowedOutputStream windowStream;
    
    final HandlerSession owner;
    
    WindowedOutputConnection(HandlerSession owner, StreamConnection streamConnection) {
        this.owner = owner;
        final String deviceIdentification = streamConnection.getDeviceIdentificationString();
        // All window limits are counted in this per-device buffer size, so they become byte counts
        // below.
        final int bufferSize = AbstractConnectionThread.getBufferSize(deviceIdentification, false);
        final Properties poolProperties = IPLayerRegistry.getProperties();
        final String poolSize = poolProperties.getProperty("IPPP.queue.flowcontrol.window.size", IPLayerRegistry.DISCONNECT_POOL_SIZE_TEXT);
        // A non-numeric property makes parseInt throw NumberFormatException out of the
        // constructor.
        int windowSize = Integer.parseInt(poolSize);
        // The window is never below 5 buffers.
        if (windowSize < 5) windowSize = 5;

        // Default max window size is twice the window size, and it must
        // be greater than the window size.
        final String windowMax = poolProperties.getProperty("IPPP.queue.flowcontrol.window.max", null);
        int max;
        // With a window of 5: an unset max gives 10, "8" stays 8, and "4" becomes 10. With a
        // 1024-byte buffer, the window limits would be 5120 and 10240 bytes for the first case.
        if (windowMax == null) {
            max = windowSize * 2;
        } else {
            max = Integer.parseInt(windowMax);
            if (max <= windowSize) {
                max = windowSize * 2;
            }  
        }
        
        // The window writes to the base connection's own output, not to the DelegatingConnection,
        // so the data passes through the window only once.
        this.windowStream = new WindowedOutputStream(streamConnection.getDataOutput(), windowSize*bufferSize, max*bufferSize);
        
        final Properties properties = IPLayerRegistry.getProperties();
        final PropertyReader iProperties = new ConnectionProperties(this, this.owner, properties);
        
        // Write timeout is the connection timeout (in minutes) less the configured number of seconds
        final long readTimeout = iProperties.getLongProperty("IPPP.connection.timeout", 2) * 60 * 1000 - iProperties.getLongProperty("IPPP.connection.timeout.subtract.seconds", 10) * 1000;
        windowStream.setTimeout(readTimeout, TimeUnit.MILLISECONDS);
        
        windowStream.setFlushEachWrite(true);
    }
    
    @Override
    public final void acknowledge(IPLayerPacket packet) {
        // The listener argument must be an Integer; any other type throws ClassCastException. A
        // null argument fails the whole window instead of acknowledging it.
        final Integer id = (Integer) packet.getIPLayerPacketListenerArg();
        if (id != null)
            this.windowStream.acknowledge(id);
        else {
            this.windowStream.fail(new Exception("IPLayerPacketListenerArg is missing"));
        }
    }

    @Override
    public void packetDropped(IPLayerPacket packet) {
        // Any single dropped packet fails the whole window, whatever its id.
        this.windowStream.fail(new Exception("Got NACK"));
    }

    public final OutputStream getOutputStream() {
        return this.windowStream;
    }
}
