package net.rim.protocol.gpaklayer.thread;

import java.io.InterruptedIOException;
import java.util.Enumeration;
import java.util.Hashtable;

import net.rim.application.ipproxyservice.LoadTestResults;
import net.rim.protocol.gpaklayer.LayerRegistry;
import net.rim.protocol.gpaklayer.logging.ProtocolConstants2;
import net.rim.protocol.gpaklayer.logging.ProtocolLogger;
import net.rim.protocol.gpaklayer.packet.Packet;
import net.rim.protocol.gpaklayer.sized.SizedPayload;
import net.rim.protocol.gpaklayer.streams.StreamPairOne;
import net.rim.service.ServicePipes;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The downstream worker thread for a given protocol layer.
 * 
 * <P>
 * What we do is query packets from the ServicePipes layer, and dispatch them
 * to the StreamPairOne instance. The Packet's dispatch mechanism takes care of
 * what method of StreamPairOne (layer) to invoke.
 * 
 * <P>
 * This class does nominal attribute logging for DownstreamThread instances.
 * 
 * 
 * @see net.rim.service.ServicePipes
 * @see net.rim.protocol.gpaklayer.streams.StreamPairOne
 */
public class DownstreamThread extends Thread {

    // Layer name
    private String layerName;

    // Lower layer name
    private String lowerLayerId;

    // ServicePipes associated with this layer
    private ServicePipes pipes;

    // ServicePipes associated with lower protocol
    private ServicePipes lowerPipes;

    // StreamPairOne instance
    private StreamPairOne encoder;

    // Optional logging attribute
    private PaneLogAttribute logAttribute;

    /**
     * Assigned only when load testing is enabled at configure time; otherwise it stays 0.
     */
    private int loadTestId;

    /**
     * Create a DownstreamThread with no Thread environment.
     */
    public DownstreamThread() {
    }

    /**
     * Create a DownstreamThread in a Thread environment.
     * 
     * @param r
     *            The worker Runnable.
     */
    public DownstreamThread(Runnable r) {
        super(r);
    }

    /**
     * Create a DownstreamThread in a Thread environment.
     * 
     * @param r
     *            The worker Runnable.
     * @param name
     *            The name of the Thread.
     */
    public DownstreamThread(Runnable r, String name) {
        super(r, name);
    }

    /**
     * Create a DownstreamThread in a Thread environment.
     * 
     * @param name
     *            The name of the Thread.
     */
    public DownstreamThread(String name) {
        super(name);
    }

    /**
     * Create a DownstreamThread in a Thread environment.
     * 
     * @param g
     *            The Thread group.
     * @param r
     *            The worker Runnable.
     */
    public DownstreamThread(ThreadGroup g, Runnable r) {
        super(g, r);
    }

    /**
     * Create a DownstreamThread in a Thread environment.
     * 
     * @param g
     *            The Thread group.
     * @param r
     *            The worker Runnable.
     * @param name
     *            The name of the Thread.
     */
    public DownstreamThread(ThreadGroup g, Runnable r, String name) {
        super(g, r, name);
    }

    /**
     * Create a DownstreamThread in a Thread environment.
     * 
     * @param g
     *            The Thread group.
     * @param name
     *            The name of the Thread.
     */
    public DownstreamThread(ThreadGroup g, String name) {
        super(g, name);
    }

    public StreamPairOne getEncoder() {
        return encoder;
    }

    public String getLayerName() {
        return layerName;
    }

    public String getLowerLayerId() {
        return lowerLayerId;
    }

    public ServicePipes getLowerPipes() {
        return lowerPipes;
    }

    public ServicePipes getPipes() {
        return pipes;
    }

    /**
     * Configure the DownstreamThread.
     * 
     * @param id
     *            The layer ID assigned to this DownstreamThread.
     */
    public void configure(String id) {

        // This layer's own pipes come from getHigherPipes and the lower layer's from
        // getHigherThreads. UpstreamThread reads the two tables the other way round.
        setLayerName(id);
        // Get the ServicePipes assigned to this layer name
        setPipes((ServicePipes) LayerRegistry.getHigherPipes().get(getLayerName()));

        // Get the ServicePipes of the lower layer
        Enumeration e = LayerRegistry.getHigherThreads().keys();
        // The stream connection below needs lowerPipes. With nothing registered, it is only set if
        // setLowerPipes was called before.
        if (e.hasMoreElements()) {
            // Use the first registered lower layer
            setLowerLayerId((String) e.nextElement());
            // Only the first key from the Hashtable enumeration is used, and that is not
            // registration order.
            setLowerPipes((ServicePipes) LayerRegistry.getHigherThreads().get(getLowerLayerId()));
        }
        // Make stream connection
        encoder = new StreamPairOne();
        // The lower layer's output is the first stream and this layer's own output the second.
        // Each packet's dispatch decides which one receives it.
        encoder.setFirstStream(getLowerPipes().getServiceToServiceFilterOutputStream());
        encoder.setSecondStream(getPipes().getServiceToServiceFilterOutputStream());

        // Log attribute
        if (LayerRegistry.isLoggingEnabled()) {
            // Created once and reused for every packet; run() resets it after each log entry.
            logAttribute = new PaneLogAttribute();
        }

        // Loadtest support
        if (LayerRegistry.isLoadTestEnabled()) {
            // The id returned here is the counter that run() increments for each dispatched
            // packet.
            loadTestId = LoadTestResults.register("GPAK");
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
            // Any Throwable is logged and the loop goes on. Only isLayerStopping ends it.
            try {
                Packet p = null;

                // Blocking read
                p = (Packet) t.readPacket();

                // Dispatch model: label the packet from its destination's
                // mapping, or with "?:?" if none is known
                SizedPayload dest = p.getDestination();
                // Looks up the label UpstreamThread recorded for this destination, matched by
                // SizedPayload.equals. A null destination makes the Hashtable lookup throw; the
                // catch logs it and the packet is not dispatched.
                if (mapping.containsKey(dest)) {
                    p.setLabel((String) mapping.get(dest));
                } else {
                    // A destination with no recorded source is still dispatched, labelled "?:?".
                    p.setLabel("?:?");
                }
                if (LayerRegistry.isLoggingEnabled()) {
                    if (logAttribute == null) {
                        logAttribute = new PaneLogAttribute();
                    }
                    logAttribute.appendPair(ProtocolConstants2.EVENT_KEY, ProtocolConstants2.SENDING_KEY);
                    p.appendLogAttributes(logAttribute);
                    ProtocolLogger.logAttributes(logAttribute);
                    // Cleared so the next packet's entry does not carry this packet's pairs.
                    logAttribute.reset();
                }

                // Issue the dispatch
                p.dispatch(getEncoder());

                // Count the packet for load testing
                if (LayerRegistry.isLoadTestEnabled()) {
                    // Counted only after dispatch returns, so a packet whose dispatch throws is
                    // not counted.
                    LoadTestResults.inc(loadTestId);
                }

            } catch (InterruptedIOException ie) {
                // Sets this thread's interrupt status again. The loop does not exit on it.
                this.interrupt();
            } catch (Throwable th) {
                ProtocolLogger.logStackTraceOfThrowable(th);
            }
        }
        ProtocolLogger.logThreadStatus(getName(), ProtocolConstants2.STOPPED_KEY);
    }

    public void setEncoder(StreamPairOne newEncoder) {
        encoder = newEncoder;
    }

    public void setLayerName(String id) {
        layerName = id;
    }

    public void setLowerLayerId(String newLowerLayerId) {
        lowerLayerId = newLowerLayerId;
    }

    public void setLowerPipes(ServicePipes newLowerPipes) {
        lowerPipes = newLowerPipes;
    }

    public void setPipes(ServicePipes newPipes) {
        pipes = newPipes;
    }
}
