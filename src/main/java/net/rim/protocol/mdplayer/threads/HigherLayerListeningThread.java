/*
 * Reads datagrams coming down from one higher layer and routes them toward the lower layer. setup
 * picks the upper pipes for a layer id and one lower pipe, and must run before start. run then
 * builds a PacketQueue on the lower pipe's output stream and publishes it as the shared datagram
 * handler. For each datagram read, it records the datagram in the shared routing table and queues
 * it by destination. The loop ends only when the layer's stopping flag is set.
 */
package net.rim.protocol.mdplayer.threads;

import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.protocol.mdplayer.packets.Datagram;
import net.rim.protocol.mdplayer.queue.PacketQueue;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.formatting.HexFormatter;

public class HigherLayerListeningThread extends Thread {

    private ServicePipes _upperPipes;
    private ServicePipes _lowerPipes;
    private String _layerId;
    /**
     * Created in run, not setup; it is also the object the timeout thread reaches through
     * MdpState.getDatagramHandler.
     */
    private PacketQueue _pageCache;

    public HigherLayerListeningThread() {
        super();
    }

    public HigherLayerListeningThread(final Runnable target) {
        super(target);
    }

    public HigherLayerListeningThread(final Runnable target, final String name) {
        super(target, name);
    }

    public HigherLayerListeningThread(final String name) {
        super(name);
    }

    public HigherLayerListeningThread(final ThreadGroup group, final Runnable target) {
        super(group, target);
    }

    public HigherLayerListeningThread(final ThreadGroup group, final Runnable target, final String name) {
        super(group, target, name);
    }

    public HigherLayerListeningThread(final ThreadGroup group, final String name) {
        super(group, name);
    }

    public ServicePipes getUpperPipes() {
        return _upperPipes;
    }

    public String getLayerId() {
        return _layerId;
    }

    public ServicePipes getLowerPipes() {
        return _lowerPipes;
    }

    public void setup(final String layerId) {
        setLayerId(layerId);
        setUpperPipes((ServicePipes) MdpState.getHigherLayerPipes().get(getLayerId()));
        // Only the first key the Hashtable enumeration yields is used, so with several lower
        // layers the choice follows that table's order; with none, the lower pipes stay unset.
        final Enumeration keys = MdpState.getLowerLayerPipes().keys();
        if (keys.hasMoreElements()) {
            final String lowerLayerId = (String) keys.nextElement();
            setLowerPipes((ServicePipes) MdpState.getLowerLayerPipes().get(lowerLayerId));
        }
    }

    @Override
    public void run() {
        ProtocolLog.logThreadStatus(getName(), LogKeys.threadStartedKey);
        final ServiceToServiceFilterInputStream upstreamInputStream = getUpperPipes().getServicetoServiceFilterInputStream();
        _pageCache = new PacketQueue();
        _pageCache.initialize(getLowerPipes().getServiceToServiceFilterOutputStream());
        MdpState.setDatagramHandler(_pageCache);
        final Hashtable table = MdpState.getRoutingTable();
        final StringBuilder sb = new StringBuilder();

        while (!MdpState.isLayerStopping()) {
            Datagram datagram;
            String key, destination;
            try {
                datagram = (Datagram) upstreamInputStream.readPacket();
                // Walk the datagram chain, registering and queueing each one for its destination
                while (datagram != null) {
                    destination = HexFormatter.format(datagram.getDestinationAddress()).toString();

                    // The routing key is the destination text followed by the datagram id, so the
                    // same id toward different destinations gives separate entries.
                    sb.append(destination).append(datagram.getDatagramId());
                    key = sb.toString();
                    // Clears the shared builder so the next key in the chain does not start with
                    // this one.
                    sb.setLength(0);
                    table.put(key, datagram);
                    _pageCache.enqueue(destination, datagram);

                    datagram = datagram.getParent();
                }
            } catch (final InterruptedIOException e) {
                // Re-sets this thread's interrupt status after an interrupted read; the loop
                // itself only ends on the stopping flag.
                interrupt();
            } catch (final Throwable e) {
                // Any other failure, such as a bad cast or a failed enqueue, is logged, the rest
                // of that datagram chain is skipped, and the next read begins.
                ProtocolLog.logStackTraceOfThrowable(e);
            }
            datagram = null;
            destination = null;
        }
        ProtocolLog.logThreadStatus(getName(), LogKeys.threadStoppedKey);
    }

    public void setUpperPipes(final ServicePipes pipes) {
        _upperPipes = pipes;
    }

    public void setLayerId(final String layerId) {
        _layerId = layerId;
    }

    public void setLowerPipes(final ServicePipes pipes) {
        _lowerPipes = pipes;
    }
}
