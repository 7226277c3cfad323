/*
 * Runs the IP layer proxy service's lifecycle and declares that it provides the "DatagramStatus"
 * service. start() disables flow control in the static LowerLayerRegistry, then calls
 * initialize(), which loads the DTD catalog, registers statistics counters, publishes this
 * protocol and its properties to the registry, reads two boolean properties and builds a fresh
 * IpLayerStarterThread in a new logging thread group; start() then launches that thread. stop()
 * re-enables flow control, logs and interrupts the group. Each lifecycle event is logged through
 * the one reused logAttribute, which is cleared after each use.
 */
package net.rim.protocol.iplayer;

import java.util.Vector;

import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.lowerlayer.LowerLayerRegistry;
import net.rim.ippp.core.platform.protocol.iplayer.logging.AppLog;
import net.rim.ippp.core.platform.protocol.iplayer.logging.ResourceKeys;
import net.rim.ippp.lowerlayer.threads.IpLayerStarterThread;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.ippp.xml.resolver.DtdCatalog;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class IPLayerProtocol extends ProxyService {

    /**
     * Threads created inside mainThread without an explicit group join this group by Java's
     * default, so stop() interrupts them along with mainThread.
     */
    public ThreadGroup threadGroup;

    public Thread mainThread;

    private PaneLogAttribute logAttribute;

    public IPLayerProtocol() {
        logAttribute = new PaneLogAttribute();
    }

    @Override
    public Vector getRequiredServices() {
        return null;
    }

    @Override
    public Vector getProvidedServices() {
        Vector vec = new Vector();
        vec.addElement("DatagramStatus");
        return vec;
    }

    /* do the heftfull stuff on the start method - other than start all
     * should be fatal if it doesn't work
     */
    public void initialize()
            throws Throwable {

        // Called only for its side effect of creating the catalog instance early; the result is
        // discarded.
        DtdCatalog.getInstance();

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

        // Kept in the static ResourceKeys.logValue so pause, resume and stop tag their events with
        // this identifier.
        ResourceKeys.logValue = getIdentifier().toString();
        logAttribute.setAttribute(ResourceKeys.LOG_VALUE_KEY, ResourceKeys.logValue);
        logAttribute.setAttribute(ResourceKeys.EVENT_KEY, ResourceKeys.INITIALIZATION_EVENT);
        AppLog.log(4, logAttribute);
        logAttribute.clear();

        LowerLayerRegistry.setProtocol(this);
        LowerLayerRegistry.setProperties(getProperties());

        // Both flags are read from properties named <identifier>.logging and
        // <identifier>.loadtest, default false; any failure is swallowed and the registry keeps
        // its previous value.
        try {
            LowerLayerRegistry.setStopRequested(Boolean.valueOf(getProperties().getProperty(getIdentifier() + ".logging", "false")).booleanValue());
        } catch (Throwable e) {}

        try {
            LowerLayerRegistry.setLoadTestEnabled(Boolean.valueOf(getProperties().getProperty(getIdentifier() + ".loadtest", "false")).booleanValue());
        } catch (Throwable e) {}

        threadGroup = new LoggingThreadGroup("IPLayerMainThreadGroup");
        // Built but not started; start() calls mainThread.start() after logging the started event.
        mainThread = new IpLayerStarterThread(threadGroup, "protocolMainThread");
    }

    /**
     * Write out the log showing that the protocol has been paused.
     */
    @Override
    public void pause()
            throws Throwable {
        logAttribute.setAttribute(ResourceKeys.LOG_VALUE_KEY, ResourceKeys.logValue);
        logAttribute.setAttribute(ResourceKeys.EVENT_KEY, ResourceKeys.PAUSED_EVENT);
        AppLog.log(4, logAttribute);
        logAttribute.clear();
    }

    /**
     * Write out the log showing that the protocol has been resumed.
     */
    @Override
    public void resume()
            throws Throwable {
        logAttribute.setAttribute(ResourceKeys.LOG_VALUE_KEY, ResourceKeys.logValue);
        logAttribute.setAttribute(ResourceKeys.EVENT_KEY, ResourceKeys.RESUMED_EVENT);
        AppLog.log(4, logAttribute);
        logAttribute.clear();
    }

    @Override
    public void start()
            throws Throwable {

        // Flow control is off while running and turned back on by stop().
        LowerLayerRegistry.setFlowControlEnabled(false);

        // A new group and thread are made on each start(), so a restart after stop() does not call
        // start() twice on the same Thread object.
        initialize();
        
        logAttribute.setAttribute(ResourceKeys.LOG_VALUE_KEY, ResourceKeys.logValue);
        logAttribute.setAttribute(ResourceKeys.EVENT_KEY, ResourceKeys.STARTED_EVENT);
        AppLog.log(4, logAttribute);
        logAttribute.clear();

        mainThread.start();
    }

    /**
     * Stops the protocol: logs the stop event and interrupts the protocol's
     * threads.
     */
    @Override
    public void stop()
            throws Throwable {

        LowerLayerRegistry.setFlowControlEnabled(true);

        logAttribute.setAttribute(ResourceKeys.LOG_VALUE_KEY, ResourceKeys.logValue);
        logAttribute.setAttribute(ResourceKeys.EVENT_KEY, ResourceKeys.STOPPED_EVENT);
        AppLog.log(4, logAttribute);
        logAttribute.clear();

        ThreadGroupUtils.interruptAll( threadGroup );
    }
}
