/*
 * Runs the IPPP layer's lifecycle for a protocol host through the ProtocolBase callbacks. start
 * clears the stopping flag in IPLayerRegistry, then calls initialize. initialize registers
 * statistics counters, records the layer name in IPLayerConstants, publishes this object and its
 * properties to the registry, reads two optional flags and builds a thread group with a
 * ProtocolMainThread in it. start then logs, reports status in BES mode and starts that thread.
 * stop sets the stopping flag, logs, reports status, destroys the thread group and shuts the image
 * fetcher pool and HTTP connection managers. pause and resume only log a state change.
 */
package net.rim.protocol.iplayer;

import java.util.Vector;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.protocol.ProtocolBase;
import net.rim.protocol.http.content.transcoder.html.InlineImageFetcher;
import net.rim.protocol.iplayer.common.IPLayerConstants;
import net.rim.protocol.iplayer.common.IPLayerLogger;
import net.rim.protocol.iplayer.exception.IPLayerException;
import net.rim.protocol.iplayer.thread.ProtocolMainThread;
import net.rim.service.ServiceLevel;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.status.ServiceStatusManager;
import net.rim.utility.jobpool.NamedThreadGroup;
import net.rim.utility.jobpool.ThreadGroupUtil;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.http.EnhancedHttpConnectionManager;

/**
 * IPPP layer protocol: registers statistics, sets up the layer and its main
 * thread and handles the layer's lifecycle.
 */
public class IPLayerProtocol extends ProtocolBase {
    /**
     * Root group built in initialize; stop destroys it through ThreadGroupUtil, so any thread that
     * must end with the layer has to be created inside this group.
     */
    ThreadGroup threadGroup;
    /**
     * Built in initialize and started last in start. Because start always calls initialize first,
     * each start gets a newly built thread, and Java allows start() only once per Thread object.
     */
    Thread mainThread;

    /**
     * Returns the layer's dependencies; there are none.
     */
    @Override
    public Vector getDependencies() {
        // Returns null, not an empty Vector, so callers must check for null before iterating.
        return null;
    }

    /**
     * Returns the status types this layer reports. */
    @Override
    public Vector getStatusTypes() {
        // A new Vector is built on each call, so a caller may change the result without affecting
        // later calls.
        Vector response = new Vector();
        response.addElement("DatagramStatus");

        return response;
    }

    /**
     * Initialization done before the layer is started.
     */
    public void initialize() throws IPLayerException {
        net.rim.utility.xml.XmlSupport.initialize();

        // The statistic names are registered here, before start launches mainThread, so the
        // layer's threads run only after every name is known to StatisticsLogger.
        StatisticsLogger.addVariable("PushConnections");
        StatisticsLogger.addVariable("PushConnectionsInstant");
        StatisticsLogger.addVariable("PushRequestsApplication");
        StatisticsLogger.addVariable("PushRequestsTransport");
        StatisticsLogger.addVariable("PushCancelRequests");
        StatisticsLogger.addVariable("PushPinsReturned");
        StatisticsLogger.addVariable("PushPinsConfirmed");
        StatisticsLogger.addVariable("PushPinsRetry");
        StatisticsLogger.addVariable("PushPinsExpired");
        StatisticsLogger.addVariable("PushPinsFailed");
        StatisticsLogger.addVariable("PushPinsPortClosed");
        StatisticsLogger.addVariable("PushPinsCancelled");

        StatisticsLogger.addVariable("DeviceConnections");
        StatisticsLogger.addVariable("DeviceConnectionContentSize");
        StatisticsLogger.addVariable("DeviceConnectionPacketCount");
        StatisticsLogger.addVariable("DeviceConnectionLatency");
        StatisticsLogger.addVariable("DeviceConcurrentHtmlTranscoderInvocations");
        StatisticsLogger.addVariable("PushConnectionContentSize");
        StatisticsLogger.addVariable("PushConnectionPacketCount");
        StatisticsLogger.addVariable("ConnectionsTruncated");
        StatisticsLogger.addVariable("ReceivingQueueSize");
        StatisticsLogger.addVariable("ConnectionTimeout");
        StatisticsLogger.addVariable("HTTP_400_404_500_Errors");
        StatisticsLogger.addVariable("DeviceAuthenticationFailures");
        StatisticsLogger.addVariable("SlipStreamTextCompressionInBytes");
        StatisticsLogger.addVariable("SlipStreamTextCompressionOutBytes");
        StatisticsLogger.addVariable("SlipStreamTextCompressionPassBytes");
        StatisticsLogger.addVariable("SlipStreamImageProgressiveSuccesses");
        StatisticsLogger.addVariable("SlipStreamImageClientfulSuccesses");
        StatisticsLogger.addVariable("SlipStreamImageClientlessSuccesses");
        StatisticsLogger.addVariable("SlipStreamImageFailures");
        StatisticsLogger.addVariable("ImageCacheHits");
        StatisticsLogger.addVariable("ImageCacheMisses");
        StatisticsLogger.addVariable("DeviceRequestContentSize");
        StatisticsLogger.addVariable("DeviceRequestPacketCount");
        StatisticsLogger.addVariable("SRPConnectionFailures");
        StatisticsLogger.addVariable("SRPRefusedPackets");
        StatisticsLogger.addVariable("ENABLED_USERS");

        // these stay the same for the lifetime of the layer
        IPLayerConstants.layerName = getLayerName().toString();
        // Built from layerName, so it must follow the assignment above; both stay fixed until
        // initialize runs again.
        IPLayerConstants.layerNameEntry = IPLayerConstants.LAYER_KEY + " = " + IPLayerConstants.layerName;

        PaneLogAttribute attr = new PaneLogAttribute();
        attr.set(IPLayerConstants.LAYER_KEY, IPLayerConstants.layerName);
        attr.set(IPLayerConstants.STATE_KEY, IPLayerConstants.STATE_INITIALIZED);
        // Every lifecycle state change in this class is logged at level 4 with the layer and state
        // keys.
        IPLayerLogger.log(4, attr);

        // The protocol and its properties go into the registry before the flags are read and
        // before any layer thread starts. Other classes, such as FlowControlFilter's static
        // initializer, read the properties through the registry.
        IPLayerRegistry.setProtocol(this);
        IPLayerRegistry.setProperties(getProperties());

        // Optional logging and load test flags
        try {
            // The key is the layer name plus ".logging", defaulting to "false". Boolean.valueOf
            // gives true only for "true" in any letter case. Any Throwable is swallowed, so the
            // flag keeps its earlier value, false at first load.
            IPLayerRegistry.setLoggingEnabled(Boolean.valueOf(getProperties().getProperty(getLayerName() + ".logging", "false")));
        } catch (Throwable t) {
            /* no op */
        }

        try {
            // Same pattern as the logging flag, using the ".loadtest" key.
            IPLayerRegistry.setLoadTestEnabled(Boolean.valueOf(getProperties().getProperty(getLayerName() + ".loadtest", "false")));
        } catch (Throwable t) {
            /* no op */
        }

        // Create a thread group for use by IPPP - root group for IPPP 
        threadGroup = new NamedThreadGroup("IPLayerMainThreadGroup");

        // Main protocol thread, started in start()
        mainThread = new ProtocolMainThread(threadGroup, "protocolMainThread");
    }

    /**
     * Stops processing by the layer but layer may resume later. */
    @Override
    public void pause() {
        PaneLogAttribute attr = new PaneLogAttribute();
        attr.set(IPLayerConstants.LAYER_KEY, IPLayerConstants.layerName);
        attr.set(IPLayerConstants.STATE_KEY, IPLayerConstants.STATE_PAUSED);
        IPLayerLogger.log(4, attr);
    }

    /**
     * Resumes processing after a pause. */
    @Override
    public void resume() {
        PaneLogAttribute attr = new PaneLogAttribute();
        attr.set(IPLayerConstants.LAYER_KEY, IPLayerConstants.layerName);
        attr.set(IPLayerConstants.STATE_KEY, IPLayerConstants.STATE_RESUMED);
        IPLayerLogger.log(4, attr);
    }

    /**
     * Start layer processing. */
    @Override
    public void start() throws IPLayerException {
        // The flag is cleared before initialize so that a start following a stop does not run with
        // isLayerStopping still true.
        IPLayerRegistry.setLayerStopping(false);

        // Because initialize is called from start, every start repeats statistics registration and
        // registry setup and builds a new thread group and main thread.
        initialize();

        PaneLogAttribute attr = new PaneLogAttribute();
        attr.set(IPLayerConstants.LAYER_KEY, IPLayerConstants.layerName);
        attr.set(IPLayerConstants.STATE_KEY, IPLayerConstants.STATE_STARTED);
        IPLayerLogger.log(4, attr);

        // Only in BES mode: status 1 is reported for this key once initialization completes, and
        // stop reports 0 for the same key.
        if (MDSMode.isBES()) {
            ServiceStatusManager.getInstance().updateStatus("IPPP_LAYER_INIT_COMPLETE", 0, 1);
        }

        attr.reset();
        // The main thread starts last, once the registry, the flags and the status are in place.
        mainThread.start();
    }

    /**
     * Initiates shutdown of the layer. */
    @Override
    public void stop() {
        // The stopping flag is set first, so code that checks isLayerStopping sees it before the
        // thread group is destroyed.
        IPLayerRegistry.setLayerStopping(true);

        PaneLogAttribute attr = new PaneLogAttribute();
        attr.set(IPLayerConstants.LAYER_KEY, IPLayerConstants.layerName);
        attr.set(IPLayerConstants.STATE_KEY, IPLayerConstants.STATE_STOPPED);
        IPLayerLogger.log(4, attr);
        if (MDSMode.isBES()) {
            ServiceStatusManager.getInstance().updateStatus("IPPP_LAYER_INIT_COMPLETE", 0, 0);
        }

        attr.reset();

        // All threads should be terminated in context of the threadgroup
        ThreadGroupUtil.destroy(threadGroup);
        // If the job pool shutdown is interrupted, that is logged at level 1 and not rethrown, so
        // stop still goes on to shut down the HTTP connection managers.
        try {
            // Clean up InlineImageFetcher JobPool
            InlineImageFetcher.shutdownJobPool();
        } catch (InterruptedException ie) {
            IPLayerLogger.log(1, "Could not stop InlineImageFetcher's job pool cleanly");
        }

        // Shut down the shared HTTP connection managers
        EnhancedHttpConnectionManager.shutdownAll();
    }

    /**
     * Returns the service level of this layer.
     * @return the level value
     */
    @Override
    public int getLayerLevel() {
        // The value is fixed and is the same whatever the layer's state.
        return ServiceLevel.LEVEL5.getValue();
    }

}
