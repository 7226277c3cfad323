/*
 * Runs the IP layer's lifecycle. start() clears the shared stopping flag, calls initialize() and
 * then starts the main thread. initialize() registers statistics counters, logs the layer event
 * and publishes this instance, the layer properties and two configuration flags to
 * IPLayerSharedData. It then builds a fresh thread group and main thread. stop() raises the
 * stopping flag and stops that thread group, while pause() and resume() only log events. Every
 * event uses the same logAttribute in three steps: fill it, log it, then clear it.
 */
package net.rim.protocol.iplayer;

import java.util.Vector;

import net.rim.ippp.proxy.server.common.init.StartupInitializer;
import net.rim.ippp.proxy.server.common.thread.LayerThreadGroup;
import net.rim.ippp.proxy.server.common.thread.ThreadGroupUtil;
import net.rim.ippp.proxy.server.protocol.AbstractProtocol;
import net.rim.ippp.proxy.server.protocol.ip.logging.LogConstants;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.protocol.ip.thread.ProtocolMainThread;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class extends the AbstractProtocol base class. Initializes all the parts of the layer
 * and starts the layer running.
 */
public class IPLayerProtocol extends AbstractProtocol {
    /**
     * Reused by every lifecycle event; each method clears it after logging so the next event does
     * not carry stale keys.
     */
    private PaneLogAttribute logAttribute = new PaneLogAttribute();
    /**
     * IPLayerSharedData.getSelectorThread creates its selector thread inside this group when it is
     * non-null, so both threads end up in one group for stop().
     */
    public ThreadGroup threadGroup;
    public Thread mainThread;

    /**
     * @see AbstractProtocol#getMonitoredVariables()
     */
    @Override
    public Vector getMonitoredVariables() {
        // Returns null rather than an empty Vector, so callers must handle null.
        return null;
    }

    /**
     * Returns a Vector of status variable names.
     *
     * @return Vector of String (variable name)
     */
    @Override
    public Vector getStatusVariables() {
        Vector v = new Vector();
        v.addElement("DatagramStatus");
        return v;
    }

    public void initialize() throws Throwable {
        StartupInitializer.initialize();

        // Runs on every start(), because start() always calls initialize().
        StatisticsLogger.addVariable("PushConnections");
        StatisticsLogger.addVariable("DeviceConnections");
        StatisticsLogger.addVariable("DeviceConnectionContentSize");
        StatisticsLogger.addVariable("DeviceConnectionPacketCount");
        StatisticsLogger.addVariable("DeviceConnectionLatency");
        StatisticsLogger.addVariable("PushConnectionContentSize");
        StatisticsLogger.addVariable("PushConnectionPacketCount");
        StatisticsLogger.addVariable("ConnectionsTruncated");
        StatisticsLogger.addVariable("ReceivingQueueSize");
        StatisticsLogger.addVariable("ConnectionTimeout");
        StatisticsLogger.addVariable("HTTP_400_404_500_Errors");
        StatisticsLogger.addVariable("DeviceAuthenticationFailures");
        // Start Slipstream variables
        StatisticsLogger.addVariable("SlipStreamTextCompressionInBytes");
        StatisticsLogger.addVariable("SlipStreamTextCompressionOutBytes");
        StatisticsLogger.addVariable("SlipStreamTextCompressionPassBytes");
        StatisticsLogger.addVariable("SlipStreamImageProgressiveSuccesses");
        StatisticsLogger.addVariable("SlipStreamImageClientfulSuccesses");
        StatisticsLogger.addVariable("SlipStreamImageClientlessSuccesses");
        StatisticsLogger.addVariable("SlipStreamImageFailures");
        // end Slipstream variables

        LogConstants.layerName = getLayerId().toString();

        logAttribute.addAttribute(LogConstants.LAYER_NAME_KEY, LogConstants.layerName);
        logAttribute.addAttribute(LogConstants.EVENT_KEY, LogConstants.LAYER_INITIALIZED);
        ProxyLogger.log(4, logAttribute);
        logAttribute.clear();

        // threadGroup is only assigned at the end of initialize(), so a selector thread requested
        // before then on the first start is created outside this layer's group.
        IPLayerSharedData.setIPLayerProtocol(this);
        IPLayerSharedData.setProperties(getLayerProperties());
        try {
            // The key is the layer id plus ".logging", with a default of "false"; only "true" in
            // any case gives true, so "yes" gives false. Any exception is swallowed and leaves the
            // previous flag value unchanged.
            IPLayerSharedData.setLoggingOn((Boolean)(new Boolean(getLayerProperties().getProperty(getLayerId() + ".logging", "false"))));
        } catch (Throwable e) {
            // do not perform logging
        }
        try {
            IPLayerSharedData.setLoadTesting((Boolean)(new Boolean(getLayerProperties().getProperty(getLayerId() + ".loadtest", "false"))));
        } catch (Throwable e) {
            // do not perform load testing
        }
        // A new group and thread are built on each initialize(), because a Thread can be started
        // only once; this lets start() be called again after stop().
        threadGroup = new LayerThreadGroup("IPLayerMainThreadGroup");
        mainThread = new ProtocolMainThread(threadGroup, "protocolMainThread");
    }

    /**
     * @see AbstractProtocol#pause()
     */
    @Override
    public void pause() throws Throwable {
        logAttribute.addAttribute(LogConstants.LAYER_NAME_KEY, LogConstants.layerName);
        logAttribute.addAttribute(LogConstants.EVENT_KEY, LogConstants.LAYER_PAUSED);
        ProxyLogger.log(4, logAttribute);
        logAttribute.clear();
    }

    /**
     * @see AbstractProtocol#resume()
     */
    @Override
    public void resume() throws Throwable {
        logAttribute.addAttribute(LogConstants.LAYER_NAME_KEY, LogConstants.layerName);
        logAttribute.addAttribute(LogConstants.EVENT_KEY, LogConstants.LAYER_RESUMED);
        ProxyLogger.log(4, logAttribute);
        logAttribute.clear();
    }

    /**
     * @see AbstractProtocol#start()
     */
    @Override
    public void start() throws Throwable {
        // Clearing the flag first also calls setStopped(false) on any existing selector thread, so
        // a restarted layer resumes selecting.
        IPLayerSharedData.setLayerStopping(false);
        initialize();
        logAttribute.addAttribute(LogConstants.LAYER_NAME_KEY, LogConstants.layerName);
        logAttribute.addAttribute(LogConstants.EVENT_KEY, LogConstants.LAYER_STARTED);
        ProxyLogger.log(4, logAttribute);
        logAttribute.clear();
        mainThread.start();
    }

    /**
     * @see AbstractProtocol#stop()
     */
    @Override
    public void stop() throws Throwable {
        // The flag is raised before the group is stopped, so the selector thread and any code
        // polling isLayerStopping see the stop first.
        IPLayerSharedData.setLayerStopping(true);
        logAttribute.addAttribute(LogConstants.LAYER_NAME_KEY, LogConstants.layerName);
        logAttribute.addAttribute(LogConstants.EVENT_KEY, LogConstants.LAYER_STOPPED);
        ProxyLogger.log(4, logAttribute);
        logAttribute.clear();

        ThreadGroupUtil.stopThreadGroup(threadGroup);
    }

}
