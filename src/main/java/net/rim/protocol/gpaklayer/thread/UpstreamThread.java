package net.rim.protocol.gpaklayer.thread;

import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.protocol.gpaklayer.LayerRegistry;
import net.rim.protocol.gpaklayer.logging.ProtocolConstants2;
import net.rim.protocol.gpaklayer.logging.ProtocolLogger;
import net.rim.protocol.gpaklayer.packet.Packet;
import net.rim.protocol.gpaklayer.sized.SizedPayload;
import net.rim.protocol.gpaklayer.streams.StreamPairTwo;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The upstream worker thread for a given gpak protocol layer. <BR>
 * <BR>
 * What it does:<BR>
 * It reads packets off the ServicePipes layer and dispatches them using the
 * StreamPairTwo instance. <BR>
 * <BR>
 * How:<BR>
 * The ServicePipes' ServiceToServiceFilterInputStream is queried for
 * Packet's. The Packet's are dispatched using the 'stream pair'. The Packet's
 * dispatch mechanism takes care of what method of the stream pair (layer) needs
 * to be invoked.
 * <BR>
 * <BR>
 * This class does nominal attribute logging for UpstreamThread's.
 * 
 * @see net.rim.service.ServicePipes
 * @see net.rim.protocol.gpaklayer.streams.StreamPairTwo
 */
public class UpstreamThread extends Thread {

    // Layer name
    private String layerName;

    // Peer name of layer
    private String peerName;

    // ServicePipes associated with this layer
    private ServicePipes pipes;

    // ServicePipes associated with peer protocol
    private ServicePipes peerPipes;

    // StreamPairTwo instance
    private StreamPairTwo filter;

    // Optional logging attribute
    private PaneLogAttribute logAttribute;

    /**
     * Create an UpstreamThread with no Thread environment.
     */
    public UpstreamThread() {
    }

    /**
     * Create an UpstreamThread in a Thread environment.
     * 
     * @param r
     *            The worker Runnable.
     */
    public UpstreamThread(Runnable r) {
        super(r);
    }

    /**
     * Create an UpstreamThread in a Thread environment.
     * 
     * @param r
     *            The worker Runnable.
     * @param name
     *            The name of the Thread.
     */
    public UpstreamThread(Runnable r, String name) {
        super(r, name);
    }

    /**
     * Create an UpstreamThread in a Thread environment.
     * 
     * @param name
     *            The name of the Thread.
     */
    public UpstreamThread(String name) {
        super(name);
    }

    /**
     * Create an UpstreamThread in a Thread environment.
     * 
     * @param g
     *            The Thread group.
     * @param r
     *            The worker Runnable.
     */
    public UpstreamThread(ThreadGroup g, Runnable r) {
        super(g, r);
    }

    /**
     * Create an UpstreamThread in a Thread environment.
     * 
     * @param g
     *            The Thread group.
     * @param r
     *            The worker Runnable.
     * @param name
     *            The name of the Thread.
     */
    public UpstreamThread(ThreadGroup g, Runnable r, String name) {
        super(g, r, name);
    }

    /**
     * Create an UpstreamThread in a Thread environment.
     * 
     * @param g
     *            The Thread group.
     * @param name
     *            The name of the Thread.
     */
    public UpstreamThread(ThreadGroup g, String name) {
        super(g, name);
    }

    public String getPeerName() {
        return peerName;
    }

    public ServicePipes getPeerPipes() {
        return peerPipes;
    }

    public String getLayerName() {
        return layerName;
    }

    public ServicePipes getPipes() {
        return pipes;
    }

    /**
     * Configure this worker thread.
     * 
     * @param id
     *            The GPAK layer ID for this worker.
     */
    public void configure(String id) {
        // This layer's own pipes come from getHigherThreads and the peer's from getHigherPipes.
        // DownstreamThread reads the two tables the other way round.
        setLayerName(id);
        // Get the ServicePipes assigned to this layer name
        setPipes((ServicePipes) LayerRegistry.getHigherThreads().get(getLayerName()));
        // Only the first key the Hashtable enumeration yields becomes the peer. Hashtable order is
        // not registration order, so with several peers the choice is not fixed by who registered
        // first.
        Enumeration e = LayerRegistry.getHigherPipes().keys();
        // With no registered peer, filter, peerName, peerPipes and logAttribute are all left
        // unset.
        if (e.hasMoreElements()) {
            // Use the first registered peer
            setPeerName((String) e.nextElement());
            // Get the service pipes registered with this peer
            setPeerPipes((ServicePipes) LayerRegistry.getHigherPipes().get(getPeerName()));
            // Make stream connections
            filter = new StreamPairTwo();
            // The peer's output is the second stream and this layer's own output the first. Each
            // packet's dispatch picks which one receives it.
            filter.setSecondStream(getPeerPipes().getServiceToServiceFilterOutputStream());
            filter.setFirstStream(getPipes().getServiceToServiceFilterOutputStream());

            // Log attribute
            if (LayerRegistry.isLoggingEnabled()) {
                // Created here if logging is enabled at configure time, else on first use. It is
                // reused for every packet, and run() resets it after each log entry.
                logAttribute = new PaneLogAttribute();
            }
        }
    }

    @Override
    public void run() {

        ProtocolLogger.logThreadStatus(getName(), ProtocolConstants2.STARTED_KEY);

        // Incoming packet stream of this layer
        ServiceToServiceFilterInputStream t = getPipes().getServicetoServiceFilterInputStream();

        // Refer to the stack-persistant mapping from source to layer label
        Hashtable mapping = LayerRegistry.getWorkerThreads();

        // Until the layer stops...
        while (!LayerRegistry.isLayerStopping()) {
            // Any Throwable is logged and the loop goes on, so a failing packet does not end the
            // thread. Only isLayerStopping ends the loop.
            try {
                Packet p = null;

                // Blocking read
                p = (Packet) t.readPacket();

                // Dispatch model: map the packet's source to its label
                SizedPayload source = p.getSource();
                if (source != null) {
                    // Records the label each source last arrived under. DownstreamThread reads
                    // this shared table by destination to label outgoing packets. Keys match by
                    // SizedPayload.equals, and a later packet from the same source overwrites the
                    // label. A null label makes Hashtable.put throw; the catch below logs it and
                    // the packet is not dispatched.
                    mapping.put(source, p.getLabel());
                }
                if (LayerRegistry.isLoggingEnabled()) {
                    if (logAttribute == null) {
                        logAttribute = new PaneLogAttribute();
                    }
                    logAttribute.appendPair(ProtocolConstants2.EVENT_KEY, ProtocolConstants2.RECEIVING_KEY);
                    p.appendLogAttributes(logAttribute);
                    ProtocolLogger.logAttributes(logAttribute);
                    // Cleared so the next packet's entry does not carry this packet's pairs.
                    logAttribute.reset();
                }
                // Issue the dispatch
                p.dispatch(filter);
            } catch (InterruptedIOException ie) {
                // Sets this thread's interrupt status again. The loop does not exit on it.
                this.interrupt();
            } catch (Throwable th) {
                ProtocolLogger.logStackTraceOfThrowable(th);
            }
        }
        ProtocolLogger.logThreadStatus(getName(), ProtocolConstants2.STOPPED_KEY);
    }

    public void setPeerName(String newPeerName) {
        peerName = newPeerName;
    }

    public void setPeerPipes(ServicePipes newPeerPipes) {
        peerPipes = newPeerPipes;
    }

    public void setLayerName(String newLayerId) {
        layerName = newLayerId;
    }

    public void setPipes(ServicePipes newPipes) {
        pipes = newPipes;
    }
}
