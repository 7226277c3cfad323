/*
 * Reads packets arriving from one lower layer and lets each packet act through handle, passing a
 * StreamHolder that wraps the same pipe's output stream. setup must run before start, since it
 * resolves the pipes for the layer id and builds the holder. run then loops through read, optional
 * log and handle until the layer's stopping flag is set.
 */
package net.rim.protocol.mdplayer.threads;

import java.io.InterruptedIOException;

import net.rim.protocol.mdplayer.MdpState;
import net.rim.protocol.mdplayer.context.StreamHolder;
import net.rim.protocol.mdplayer.logging.LogKeys;
import net.rim.protocol.mdplayer.logging.ProtocolLog;
import net.rim.protocol.mdplayer.packets.Packet;
import net.rim.service.ServicePipes;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class LowerLayerListeningThread extends Thread {

    /**
     * One holder is shared by every packet this thread handles, so all of them reach the same
     * output stream.
     */
    private StreamHolder _streamHolder;
    private String _layerId;
    private ServicePipes _pipes;
    /**
     * Exists only when logging was on during setup; run touches it only while logging is on.
     */
    private PaneLogAttribute _logAttribute;

    public LowerLayerListeningThread() {
        super();
    }

    public LowerLayerListeningThread(final Runnable target) {
        super(target);
    }

    public LowerLayerListeningThread(final Runnable target, final String name) {
        super(target, name);
    }

    public LowerLayerListeningThread(final String name) {
        super(name);
    }

    public LowerLayerListeningThread(final ThreadGroup group, final Runnable target) {
        super(group, target);
    }

    public LowerLayerListeningThread(final ThreadGroup group, final Runnable target, final String name) {
        super(group, target, name);
    }

    public LowerLayerListeningThread(final ThreadGroup group, final String name) {
        super(group, name);
    }

    private String getLowerLayerId() {
        return _layerId;
    }

    private ServicePipes getPipes() {
        return _pipes;
    }

    public void setup(final String layerId) {
        setLowerLayerId(layerId);
        setPipes((ServicePipes) MdpState.getLowerLayerPipes().get(getLowerLayerId()));
        _streamHolder = new StreamHolder();
        _streamHolder.setOutputStream(getPipes().getServiceToServiceFilterOutputStream());
        if (MdpState.isLogging()) {
            _logAttribute = new PaneLogAttribute();
        }
    }

    @Override
    public void run() {
        ProtocolLog.logThreadStatus(getName(), LogKeys.threadStartedKey);
        Packet packet = null;
        while (!MdpState.isLayerStopping()) {
            try {
                // The input stream is fetched from the stored pipes on every pass rather than kept
                // in a local.
                packet = (Packet) getPipes().getServicetoServiceFilterInputStream().readPacket();
                if (MdpState.isLogging()) {
                    _logAttribute.appendPair(LogKeys.eventKey, LogKeys.packetReceivedKey);
                    packet.appendLogAttributes(_logAttribute);
                    ProtocolLog.logAttribute(_logAttribute);
                    _logAttribute.reset();
                }
                packet.handle(_streamHolder);
                packet = null;
            } catch (final InterruptedIOException e) {
                // Re-sets the interrupt status after an interrupted read; the loop goes on until
                // the stopping flag is set.
                interrupt();
            } catch (final Throwable e) {
                // A failing packet is logged and dropped, and the thread moves on to the next
                // read.
                ProtocolLog.logStackTraceOfThrowable(e);
            }
        }
        ProtocolLog.logThreadStatus(getName(), LogKeys.threadStoppedKey);
    }

    private void setLowerLayerId(final String layerId) {
        _layerId = layerId;
    }

    private void setPipes(final ServicePipes pipes) {
        _pipes = pipes;
    }
}
