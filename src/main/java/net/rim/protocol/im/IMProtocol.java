/*
 * Runs the IM protocol layer's lifecycle. start clears the stopping flag and calls initialize.
 * initialize tags logs, registers statistics counters, copies layer-prefixed properties into
 * IMLayerSettings, and builds the shared sender, device queue and threads, publishing them there.
 * start then may clear the disk cache and starts the threads. stop tears down: it stops the status
 * and processor threads, logs out every registered service, flushes device queues and marks the
 * layer stopping. It then clears the cache, stops worker and cleanup threads and shuts down HTTP
 * connection managers. Every join waits 1 s in BES mode and 5 s otherwise.
 */
package net.rim.protocol.im;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.ProtocolLayer;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.queue.MessageQueueManager;
import net.rim.protocol.im.service.CoverageListener;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.protocol.im.threads.NewNotificationsThread;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.protocol.im.threads.PacketSender;
import net.rim.protocol.im.threads.PacketStatusThread;
import net.rim.protocol.im.threads.QueueCleanupThread;
import net.rim.protocol.im.threads.SessionTimeoutThread;
import net.rim.protocol.im.threads.TimeoutPollThread;
import net.rim.service.ServiceLevel;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.staterequest.StateRequestService;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.http.IdleTimeoutConnectionManager;
import net.rim.shared.service.log.LogService;

public class IMProtocol extends ProtocolLayer {

    /**
     * Package-private so IMLayerSettings.getSelectorThread can place its thread in this group; a
     * new group is assigned on each initialize.
     */
    ThreadGroup threadGroup;
    private MessageQueueManager deviceQueue;
    private PacketProcessorThread packetProcessor;
    private PacketSender statusListener;
    private PacketStatusThread datagramStatusListener;
    /**
     * Holds the optional threads, cleared and refilled by initialize; what it holds depends on SRP
     * control, relay mode and the notification poll property.
     */
    private Vector workerThreads = new Vector();
    private QueueCleanupThread queuesManager;
    /**
     * One attribute object is shared by every lifecycle log call; each call appends its pairs,
     * logs, then resets so pairs do not pile up.
     */
    private PaneLogAttribute logAttribute = new PaneLogAttribute();

    @Override
	public Vector getInputNames() {
        return null;
    }

    @Override
	public Vector getOutputNames() {
        return null;
    }

	/**
	 * Called from start on every start, so threads, queues and the sender are rebuilt each time.
	 */
	public void initialize() {

        try {

            // APP_TAG is static, so the layer id set here labels the log lines written by pause,
            // resume, start and stop.
            LogTags.APP_TAG = getLayerId().toString();

            logAttribute.appendPair(LogTags.LAYER_KEY, LogTags.APP_TAG);
            logAttribute.appendPair(LogTags.EVENT_KEY, LogTags.INITIALIZATION_KEY);

            Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
            logAttribute.reset();

            // Publishes this instance and its properties so code that only sees IMLayerSettings
            // can reach them.
            IMLayerSettings.setProtocol(this);
            IMLayerSettings.setProperties(getProperties());

            // Every thread built below is created in this group.
            threadGroup = new LoggingThreadGroup("IM thread Group");
            workerThreads.clear();

            try {
			/**
			 * Add variable to the StatisticsLogger
			 */
                StatisticsLogger.addVariable("ImSessions");
                StatisticsLogger.addVariable("ImSessionContentSize");
                StatisticsLogger.addVariable("ImSessionPacketCount");
                StatisticsLogger.addVariable("ImSessionTimeout");
                StatisticsLogger.addVariable("ImSessionDropped");

                StatisticsLogger.addVariable("ImLogins");
                StatisticsLogger.addVariable("ImLogouts");
                StatisticsLogger.addVariable("ImMessages");
                StatisticsLogger.addVariable("ImPresences");
                StatisticsLogger.addVariable("ImBuddyListActivity");

                StatisticsLogger.addVariable("FILETRANSFER_INBOUND_INVITED");
                StatisticsLogger.addVariable("FILETRANSFER_INBOUND_COMPLETED");
                StatisticsLogger.addVariable("FILETRANSFER_INBOUND_CANCELED_IN_PROGRESS");
                StatisticsLogger.addVariable("FILETRANSFER_INBOUND_CANCELED_IDLE");
                StatisticsLogger.addVariable("FILETRANSFER_INBOUND_FAILED");
                StatisticsLogger.addVariable("FILETRANSFER_INBOUND_CANCELED_INVITATION");
                StatisticsLogger.addVariable("FILETRANSFER_INBOUND_CANCELED_EXCEEDED_LIMITS");
                StatisticsLogger.addVariable("FILETRANSFER_INBOUND_TIMEDOUT_IN_PROGRESS");
                StatisticsLogger.addVariable("FILETRANSFER_INBOUND_TIMEDOUT_NOT_ACCEPTED");
                StatisticsLogger.addVariable("FILETRANSFER_INBOUND_OPTIMIZED");

                StatisticsLogger.addVariable("FILETRANSFER_OUTBOUND_INVITED");
                StatisticsLogger.addVariable("FILETRANSFER_OUTBOUND_COMPLETED");
                StatisticsLogger.addVariable("FILETRANSFER_OUTBOUND_CANCELED_IN_PROGRESS");
                StatisticsLogger.addVariable("FILETRANSFER_OUTBOUND_CANCELED_IDLE");
                StatisticsLogger.addVariable("FILETRANSFER_OUTBOUND_FAILED");
                StatisticsLogger.addVariable("FILETRANSFER_OUTBOUND_CANCELED_INVITATION");
                StatisticsLogger.addVariable("FILETRANSFER_OUTBOUND_CANCELED_EXCEEDED_LIMITS");
                StatisticsLogger.addVariable("FILETRANSFER_OUTBOUND_TIMEDOUT_IN_PROGRESS");
                StatisticsLogger.addVariable("FILETRANSFER_OUTBOUND_TIMEDOUT_NOT_ACCEPTED");

                StatisticsLogger.addVariable("FILETRANSFER_COMPLETED_SIZE");

                StatisticsLogger.addVariable("SlipStreamImageProgressiveSuccesses");
                StatisticsLogger.addVariable("SlipStreamImageClientfulSuccesses");
                StatisticsLogger.addVariable("SlipStreamImageClientlessSuccesses");
                StatisticsLogger.addVariable("SlipStreamImageFailures");

                // Value is in KiB, so the default "60" gives 61440 bytes; unlike the loop
                // settings, a non-numeric value is not caught here and aborts initialize.
                IMLayerSettings.packetSize = Integer.valueOf(getProperties().getProperty(getLayerId() + ".packet.size", "60")).intValue() * 1024;

                // Boolean.valueOf yields true only for "true" in any letter case; any other text
                // turns logging off.
                IMLayerSettings.setLogging(Boolean.valueOf(getProperties().getProperty(getLayerId() + ".logging", "true")));

                try {
                    // Key is the layer id followed by ".loop.attempts"; a non-numeric value falls
                    // back to 30.
                    IMLayerSettings.loopAttempts = Integer.valueOf(getProperties().getProperty(getLayerId() + ".loop.attempts", "30")).intValue();
                } catch (NumberFormatException ne) {
                    IMLayerSettings.loopAttempts = 30;
                }

                try {
                    IMLayerSettings.loopTimeout = Integer.valueOf(getProperties().getProperty(getLayerId() + ".loop.timeout", "100")).intValue();
                } catch (NumberFormatException ne) {
                    IMLayerSettings.loopTimeout = 100;
                }

                IMLayerSettings.setLogPackets(Boolean.valueOf(getProperties().getProperty(getLayerId() + ".logging.packet", "false")));

                // This flag chooses, below, between the session-timeout housekeeper and the
                // relay-mode coverage listener.
                boolean isSRPControl = RimPublicProperties.getInstance().getBooleanProperty("SRP.control", false);

                IMLayerSettings.setSrpControl(isSRPControl);

                // Each shared object is kept in a field for start and stop and also published to
                // IMLayerSettings for static access.
                statusListener = new PacketSender();
                IMLayerSettings.setStatusListener(statusListener);

                deviceQueue = new MessageQueueManager();
                IMLayerSettings.setDeviceQueue(deviceQueue);

                packetProcessor = new PacketProcessorThread(threadGroup, "IMPacketProcessor");
                IMLayerSettings.setPacketProcessor(packetProcessor);

                // This thread and the cleanup thread below are kept out of workerThreads, so start
                // and stop handle them apart from the worker list.
                datagramStatusListener = new PacketStatusThread(threadGroup, "ListenOnDatagramStatus");

                queuesManager = new QueueCleanupThread(threadGroup, "QueuesManager");

                // Without SRP control a session timeout thread is added; with SRP control in relay
                // mode a coverage listener bound to packetProcessor is registered instead; with
                // SRP control outside relay mode neither is set up.
                if (!isSRPControl) {
                    workerThreads.add(new SessionTimeoutThread(threadGroup, "IMServiceHouseKeeper"));
                } else if (MDSMode.isRELAY()) {
				/*
				 * register the status change listener
				 */
                    CoverageListener listener = new CoverageListener(packetProcessor);
                    try {
                        // Any failure to acquire the service or add the listener is logged by
                        // message only, and initialize carries on without the listener.
                        StateRequestService stateRequestService = (StateRequestService) IPProxyServiceApplication.getServiceBroker().acquireService(
                                "StateRequest");

                        if (stateRequestService != null) {
                            stateRequestService.addListener("BBIM", listener);
                        }
                    } catch (Throwable stateRequestExp) {
                        Logger2.log(LogService.LEVEL_ERROR, stateRequestExp.getMessage());
                    }
                }

                // Added in every mode, unlike the threads above.
                workerThreads.add(new TimeoutPollThread(threadGroup, "IMFileTransferKiller"));
                // A poll frequency above 0 enables the polling thread; the default of 0 leaves it
                // out.
                boolean isNewNotificationScanRequired = RimPublicProperties.getInstance().getIntProperty(
                        "improxy.new.notifications.poll.freq", 0) > 0;
                if (isNewNotificationScanRequired) {
                    workerThreads.add(new NewNotificationsThread(threadGroup, "NotificationsPollingThread"));
                }
                // This key has no layer-id prefix; the int parse means values above
                // Integer.MAX_VALUE fail even though the target field is a long.
                IMLayerSettings.flowControlTimeout = Integer.valueOf(
                        getProperties().getProperty("improxy.flowcontrol.timeout", "3600000")).intValue();

            } catch (Throwable t) {
                // Only the toString text is kept, so the original exception type and stack trace
                // are lost before the outer catch rethrows.
                throw new Exception(t.toString());
            }
        } catch (Throwable e) {
            // rethrow unchanged, checked exceptions included
            throw sneakyThrow(e);
        }
    }

    @Override
	public void pause() {
        logAttribute.appendPair(LogTags.LAYER_KEY, LogTags.APP_TAG);
        logAttribute.appendPair(LogTags.EVENT_KEY, LogTags.PAUSED_KEY);

        Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();
    }

    @Override
	public void resume() {
        logAttribute.appendPair(LogTags.LAYER_KEY, LogTags.APP_TAG);
        logAttribute.appendPair(LogTags.EVENT_KEY, LogTags.RESUMED_KEY);

        Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();
    }

    @Override
	public void start() {
        // The flag is cleared first, but an executor pool shut down by an earlier stop stays shut
        // down.
        IMLayerSettings.setLayerStopping(false);

	    initialize();

        logAttribute.appendPair(LogTags.LAYER_KEY, LogTags.APP_TAG);
        logAttribute.appendPair(LogTags.EVENT_KEY, LogTags.STARTED_KEY);

        Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
        // Reports 1 under this key at start; stop reports 0 under the same key.
        if (MDSMode.isBES()) {
            // Report layer start
            HealthMonitor.getInstance().connect("BBIM_LAYER_INIT_COMPLETE", 0, 1);
        }
        logAttribute.reset();

        // The cache directory, by default /tmp/IMSessions, is deleted at both start and stop;
        // deletion returns false when the directory is already gone.
        if (RimPublicProperties.getInstance().getBooleanProperty("improxy.caching.active", false)) {
            File dirToDelete = new File(RimPublicProperties.getInstance().getProperty("improxy.caching.location.on.disk", "/tmp/IMSessions"));
            boolean res = IMProtocol.deleteRecursively(dirToDelete);
            if (res) {
                Logger2.log("Deleted the Disk Cache for all the services");
            } else {
                Logger2.log("Was not able to delete the Groups cache. The reason might be that it was deleted already...");
            }
        }

		/*
		 * start all threads.
		 */
        try {

            // These three threads are started before any worker thread.
            if (packetProcessor != null) {
                packetProcessor.start();
            }
            if (datagramStatusListener != null) {
                datagramStatusListener.start();
            }
            if (queuesManager != null) {
                queuesManager.start();
            }

            // Threads are started in order. The first failure is logged, and the remaining threads
            // are not started.
            for (Iterator i = workerThreads.iterator(); i.hasNext(); ) {
                Thread t = (Thread) i.next();
                t.start();
            }
        } catch (Throwable t) {
            Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
    }

    @Override
	public void stop() throws InterruptedException {

        final boolean isBES = MDSMode.isBES();

        // Requires a prior successful initialize, since these fields are used without null checks;
        // a thread still alive after its join timeout is left running and stop continues.
        datagramStatusListener.interrupt();
        datagramStatusListener.join(isBES ? 1000 : 5000);

        packetProcessor.interrupt();
        packetProcessor.join(isBES ? 1000 : 5000);

        ImService[] services = ServiceRegistry.getAllServices();
        for (int i = 0; i < services.length; i++) {
            ImService service = services[i];
            // Every registered service is logged out with code 312 before the device queues are
            // flushed.
            service.serviceLogout(312);

        }
        Logger2.log("Start flushing device queues...");
        IMLayerSettings.getDeviceQueue().flush();
        Logger2.log("Done flushing device queues...");

        // Besides setting the flag, this shuts down the MINA executor pool built in
        // IMLayerSettings.
        IMLayerSettings.setLayerStopping(true);

        logAttribute.appendPair(LogTags.LAYER_KEY, LogTags.APP_TAG);
        logAttribute.appendPair(LogTags.EVENT_KEY, LogTags.STOPPED_KEY);
        Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
        if (MDSMode.isBES()) {
            // Report layer stop
            HealthMonitor.getInstance().connect("BBIM_LAYER_INIT_COMPLETE", 0, 0);
        }
        logAttribute.reset();

        if (RimPublicProperties.getInstance().getBooleanProperty("improxy.caching.active", false)) {
            File dirToDelete = new File(RimPublicProperties.getInstance().getProperty("improxy.caching.location.on.disk", "/tmp/IMSessions"));
            boolean res = IMProtocol.deleteRecursively(dirToDelete);
            if (res) {
                Logger2.log("Deleted the Groups Cache for all the services");
            } else {
                Logger2.log("Was not able to delete the Groups cache. The reason might be that it was deleted already...");
            }
        }

        // Workers are interrupted and joined one at a time, so three workers outside BES mode can
        // take up to 15 s in total.
        for (Iterator i = workerThreads.iterator(); i.hasNext(); ) {
            Thread t = (Thread) i.next();
            t.interrupt();
            t.join(isBES ? 1000 : 5000);
        }

        // The queue cleanup thread is stopped last of the threads, after all workers.
        queuesManager.interrupt();

        queuesManager.join(isBES ? 1000 : 5000);

        IdleTimeoutConnectionManager.shutdownAll();
    }

    /**
     * Deletes depth-first and returns false at the first child that fails, leaving the remaining
     * entries in place; a missing path also returns false because delete fails.
     */
    public static boolean deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    @Override
	public int getPriority() {
        // Reports the layer's priority as the numeric value of ServiceLevel.LEVEL5.
        return ServiceLevel.LEVEL5.getValue();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
