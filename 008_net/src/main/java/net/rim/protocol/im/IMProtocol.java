/*
 * Runs the IM proxy service's lifecycle: start() clears the shared stop flag and calls
 * initialize(), which publishes this protocol and its properties into the static ImContext, reads
 * tuning flags from properties prefixed by the service identifier, and, unless the "yahoo" feature
 * is present, builds the message sender, flow controller and three worker threads in one logging
 * thread group. start() then launches whichever threads exist, and stop() logs out all sessions
 * and interrupts the whole group. pause() and resume() only log events. The single logAttribute is
 * filled, logged and cleared for each event.
 */
package net.rim.protocol.im;

import java.util.Vector;

import net.rim.application.ipproxyservice.Features;
import net.rim.ippp.proxy.core.service.ProxyService;
import net.rim.ippp.im.ImContext;
import net.rim.ippp.core.platform.protocol.im.logging.LogKeys;
import net.rim.ippp.a.b.g.w.logging.LogUtil;
import net.rim.ippp.a.b.g.w.messaging.ImServices;
import net.rim.ippp.a.b.g.w.messaging.SessionManager;
import net.rim.ippp.a.b.g.w.queue.FlowController;
import net.rim.ippp.im.service.ContactLoaderThread;
import net.rim.ippp.im.service.DatagramStatusThread;
import net.rim.ippp.im.service.ImMessageSender;
import net.rim.ippp.im.service.ImProcessorThread;
import net.rim.ippp.im.service.QueueCleanerThread;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.ippp.app.common.util.threads.ThreadGroupUtils;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class IMProtocol extends ProxyService {

    /**
     * Holds every worker thread this protocol creates, so stop() can interrupt them together; a
     * new group replaces it on each initialize().
     */
    public ThreadGroup threadGroup;

    private FlowController handler;

    /**
     * A ContactLoaderThread when the .load property is true, otherwise a plain ImProcessorThread;
     * stays null when the yahoo feature is present.
     */
    private ImProcessorThread packetProcessor;

    private ImMessageSender ioHandler;

    private DatagramStatusThread datagramStatusListener;

    private QueueCleanerThread queuesManager;

    /**
     * Reused for every lifecycle event: each method sets the app id and event keys, logs at level
     * 4 and clears it so the next event starts empty.
     */
    private PaneLogAttribute logAttribute;

    public IMProtocol(){        
        logAttribute = new PaneLogAttribute();
    }    

    @Override
    public Vector getProvidedServices() {
        return null;
    }

    @Override
    public Vector getRequiredServices() {
        return null;
    }

    /* do the heftfull stuff on the start method - other than start all 
     * should be fatal if it doesn't work 
     */
    public void initialize()
            throws Throwable {

        
        // Stored in the shared static LogKeys.appId so the other lifecycle methods tag their
        // events with this service's identifier.
        LogKeys.appId = getIdentifier().toString();
        logAttribute.setAttribute(LogKeys.APP_ID_KEY, LogKeys.appId);
        logAttribute.setAttribute(LogKeys.EVENT_KEY, LogKeys.INITIALIZATION_EVENT);
        LogUtil.logAttributes(4, logAttribute);
        logAttribute.clear();

        ImContext.setProtocol(this);
        ImContext.setProperties(getProperties());

        threadGroup = new LoggingThreadGroup("IM thread Group");

        try {

            StatisticsLogger.addVariable("ImDeviceConnections");
            StatisticsLogger.addVariable("ImDeviceConnectionContentSize");
            StatisticsLogger.addVariable("ImDeviceConnectionPacketCount");
            StatisticsLogger.addVariable("ImConnectionTimeout");
            StatisticsLogger.addVariable("ImConnectionDropped");

            // Property names take the form <identifier>.<suffix>; a missing value falls back to
            // the given default, and any text other than "true" (case ignored) becomes false.
            boolean loggingEnabled = Boolean.valueOf(getProperties().getProperty(getIdentifier() + ".logging", "true")).booleanValue();

            ImContext.setTraceEnabled(loggingEnabled);
            LogUtil.setEnabled(loggingEnabled);

            try {
                // A non-numeric value is caught below and replaced with 30, the same as the
                // default.
                ImContext.DEFAULT_POLL_SIZE = Integer.valueOf(getProperties().getProperty(getIdentifier() + ".loop.attempts", "30")).intValue();
            } catch (NumberFormatException e) {
                ImContext.DEFAULT_POLL_SIZE = 30;
            }
            
            try {
                // Fed from the .loop.timeout property; a non-numeric value falls back to 100.
                ImContext.DEFAULT_BATCH_SIZE = Integer.valueOf(getProperties().getProperty(getIdentifier() + ".loop.timeout", "100")).intValue();
            } catch (NumberFormatException e) {
                ImContext.DEFAULT_BATCH_SIZE = 100;
            }

            ImContext.setStatsEnabled(Boolean.valueOf(getProperties().getProperty(getIdentifier() + ".logging.packet", "false")).booleanValue());

            // With the yahoo feature present nothing below is created, so all worker fields stay
            // null and start() launches no threads.
            if (!Features.hasFeature("yahoo")) {

                ioHandler = new ImMessageSender();
                ImContext.setMessageSender(ioHandler);

                handler = new FlowController();
                ImContext.setStatusHandler(handler);
            
                boolean load = Boolean.valueOf(getProperties().getProperty(getIdentifier() + ".load", "false")).booleanValue();

                if (load) {
                    // Threads are only constructed here; start() launches them.
                    packetProcessor = new ContactLoaderThread(threadGroup, "IMLoadProcessor");
                    LogUtil.logMessage(3, "Load IM server started");
                } else {
                    packetProcessor = new ImProcessorThread(threadGroup, "IMPacketProcessor");
                }

                datagramStatusListener = new DatagramStatusThread(threadGroup, "ListenOnDatagramStatus");
                queuesManager = new QueueCleanerThread(threadGroup, "QueuesManager");
            }            
        } catch (Throwable e) {
            // Any failure is rethrown as a plain Exception carrying only the original's
            // toString(), so the original stack trace is not kept.
            throw new Exception(e.toString());
        }
    }

    /**
     * Write out the log showing that the protocol has been paused.
     */
    @Override
    public void pause()
            throws Throwable {
        
        logAttribute.setAttribute(LogKeys.APP_ID_KEY, LogKeys.appId);
        logAttribute.setAttribute(LogKeys.EVENT_KEY, LogKeys.PAUSED_EVENT);
        LogUtil.logAttributes(4, logAttribute);
        logAttribute.clear();
    }

    /**
     * Write out the log showing that the protocol has been resumed.
     */
    @Override
    public void resume()
            throws Throwable {

        logAttribute.setAttribute(LogKeys.APP_ID_KEY, LogKeys.appId);
        logAttribute.setAttribute(LogKeys.EVENT_KEY, LogKeys.RESUMED_EVENT);
        LogUtil.logAttributes(4, logAttribute);
        logAttribute.clear();
    }

    @Override
    public void start()
            throws Throwable {

        // Clears the stop flag that stop() sets, so a restart begins unstopped.
        ImContext.setStopped(false);
        // Each start() reruns initialize(), which builds new thread objects; a Java Thread can be
        // started only once, so starting the old objects again would throw
        // IllegalThreadStateException.
        initialize();

        logAttribute.setAttribute(LogKeys.APP_ID_KEY, LogKeys.appId);
        logAttribute.setAttribute(LogKeys.EVENT_KEY, LogKeys.STARTED_EVENT);
        LogUtil.logAttributes(4, logAttribute);
        logAttribute.clear();

        try {
        
            if (packetProcessor != null) {
                packetProcessor.start();
            }
    
            if (datagramStatusListener != null) {
                datagramStatusListener.start();
            }
    
            if (queuesManager != null) {
                queuesManager.start();
            }

        } catch (Throwable e) {
            // A failure to start one thread is logged at level 1 and not rethrown, and threads
            // after it in this order are not started.
            LogUtil.logException(1, e);
        }
        
        return;
    }

    /**
     * Stops the protocol: logs out all sessions of the current service,
     * logs the stop event and interrupts the protocol's threads.
     */
    @Override
    public void stop()
            throws Throwable {
        
        // Null when no current service exists; logout is then skipped.
        SessionManager sessionManager = ImServices.currentService();

        ImContext.setStopped(true);
      
        if (sessionManager != null) {
            sessionManager.logoutAll();
        }
        
        logAttribute.setAttribute(LogKeys.APP_ID_KEY, LogKeys.appId);
        logAttribute.setAttribute(LogKeys.EVENT_KEY, LogKeys.STOPPED_EVENT);
        LogUtil.logAttributes(4, logAttribute);
        logAttribute.clear();

        // Interrupts every thread in the group built by the last initialize().
        ThreadGroupUtils.interruptAll( threadGroup );
    }
}
