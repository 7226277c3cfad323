/*
 * Singleton IM service that drives an external connector process over Windows named pipes:
 * requests go out through a PipeClient pool and events arrive on an EventPipeListener thread.
 * handleEvent passes each event to the EndpointProxy registered under its user id as an EventTask
 * on a keyed thread pool. The configComplete id is the exception: it reports the connector's
 * configuration result and releases configurationLatch for isConfigurationDone. Atomic flags for
 * shutting down, started and restarting pipes are shared across these threads.
 */
package net.rim.protocol.im.service.ucma;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.InitializationLog;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.logging.LogLevel;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.LogoutSessionAction;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.admin.AdminService;
import net.rim.shared.service.log.LogService;

/**
 * UCMA (Unified Communications Managed API) Service Implementation
 */
public class UcmaService extends net.rim.protocol.im.service.ImService {

    // ==============================================
    // SINGLETON & CORE SERVICE PROPERTIES
    // ==============================================
    
    private static UcmaService instance = new UcmaService("ucma");
    
    public static final int MIN_PIPE_COUNT = 1;
    
    public static final int MAX_PIPE_COUNT = 7;
    
    /**
     * The local variable of the same name in stopBcsAndOcsConnector shadows this field, so that
     * method neither reads nor writes it.
     */
    public static String serviceName;
    
    // Service state flags
    private AtomicBoolean shuttingDown = new AtomicBoolean(false);
    /**
     * Together with shuttingDown this decides whether handleEvent drops events, which happens only
     * when both are true.
     */
    private AtomicBoolean started = new AtomicBoolean(false);
    /**
     * Starts true, and is set true again each time connectToEventChannel builds a new listener.
     */
    private AtomicBoolean restartingPipes = new AtomicBoolean(true);

    // ==============================================
    // PIPE COMMUNICATION INFRASTRUCTURE
    // ==============================================
    
    /** Request pipe path */
    private static final String RTC_REQUEST_PIPE_PATH = "\\\\.\\pipe\\OCSConnectorRtcRequestPipe";
    
    /** Event pipe path */
    private static final String EVENT_PIPE_PATH = "\\\\.\\pipe\\OCSConnectorEventPipe";
    
    /** Number of pipes to use in the pool */
    int rtcPipeCount;
    
    /** Request pipe client */
    PipeClient rtcRequestPipeClient = null;
    
    /** Event pipe listener */
    private EventPipeListener eventPipe = null;
    
    /** Thread running the event pipe listener */
    private Thread eventPipeThread;
    
    // ==============================================
    // USER & SESSION MANAGEMENT
    // ==============================================
    
    /** Endpoints of logged-in users, keyed by sipUri */
    private Map registeredUsers = Collections.synchronizedMap(new HashMap());

    // ==============================================
    // EXECUTOR INFRASTRUCTURE
    // ==============================================
    
    /** Thread pool executor for processing events */
    private net.rim.utility.jobpool.KeyedThreadPool eventExecutor;

    /** Scheduled executor for delayed requests */
    private ScheduledThreadPoolExecutor scheduledExecutor;
    
    // ==============================================
    // CONNECTION & SERVER PROPERTIES
    // ==============================================
    
    String improxyHost;
    
    int improxyPort;
    
    int eventChannelRetryInterval;
    
    int eventChannelMaxRetries;
    
    String serverName;
    
    int keepAliveCheckInterval;
    
    int keepAliveExtraTime;

    // Connector settings, read by ConfigLoader and sent to the connector by configure
    int hostSubtype;

    int transport;

    int listeningPort;

    int connectionPoolSize;

    boolean hostLoadBalanced;

    boolean autoProvision;

    int shutdownTimeout;

    int parentMonitorInterval;

    boolean terminateConversationsOnShutdown;

    boolean terminateConversationsOnLogout;

    boolean terminateSubscriptionsOnLogout;

    int statisticsInterval;

    /** Flag to turn heartbeat on or off */
    boolean heartbeatEnabled;
    
    boolean srpHeartbeatEnabled;
    
    boolean immediateHeartbeatEnabled;
    
    int nativeSyncCount;
    
    int nativeSyncInterval;

    /** Heartbeat interval; heartbeat is only started when positive */
    int heartbeatIntervalSeconds;
    
    boolean loadEndpointsAtStartup;
    
    boolean alternateMode;
    
    boolean sendSelfName;

    int idleCheckInterval;

    // ==============================================
    // HEARTBEAT & MONITORING
    // ==============================================
    
    /** Heartbeat task */
    private HeartbeatTask heartbeatTask;

    /** Status of heartbeat thread */
    boolean heartbeatRunning;
    
    /** The heartbeat thread */
    private Thread heartbeatThread;

    /** Whether shutdown was initiated by this process */
    private boolean selfKillTriggered = false;

    /** Client connection type */
    private net.rim.shared.service.monitor.ServiceType connectionType = net.rim.shared.service.monitor.ServiceType.OCS_2007_R2;
    
    /** Maintain a static latch so that we can indicate if BBCS-OCSConnector configuration is complete */
    static CountDownLatch configurationLatch;
    
    /** Flag to indicate whether BBCS-OCSConnector configuration has been done */
    static boolean configurationDone;

    /** AdminService listener */
    private ConfigWatcher configListener = new ConfigWatcher(this);

    /**
     * Sizes the event pool from improxy.eventExecutor.threadPool.size, falling back to
     * improxy.ThreadPool.NumberOfThreads.Message and then to 100; with neither property set the
     * pool gets 100 threads.
     */
    private UcmaService(String label) {
        super(label);
        
        RimPublicProperties properties = RimPublicProperties.getInstance();
        int poolSize = properties.getIntProperty(
            "improxy.eventExecutor.threadPool.size", 
            properties.getIntProperty("improxy.ThreadPool.NumberOfThreads.Message", 100));
            
        eventExecutor = new net.rim.utility.jobpool.KeyedThreadPool(
            poolSize, new net.rim.ippp.threading.NamedThreadFactory("UcmaServiceInOrderEventHandler-"));
            
        Logger2.log(LogService.LEVEL_INFO, 
            UcmaLogHelper.formatLogMessage("Event executor thread pool size = " + poolSize));
        
        // The scheduled pool size comes from the base class's scheduledPoolSize.
        scheduledExecutor = new ScheduledThreadPoolExecutor(
            net.rim.protocol.im.service.ImService.scheduledPoolSize,
            new net.rim.ippp.threading.NamedThreadFactory("UcmaServiceScheduledRequestExecutor-"));

        // ConfigLoader runs on its own thread and the constructor does not wait for it, so the
        // connection and connector settings may still be unset when the constructor returns.
        new Thread(new ConfigLoader(this)).start();
        
        // A failed subscription is only logged; the service is still built, but admin changes to
        // the verbose level then reach no ConfigWatcher.
        try {
            AdminService adminService = (AdminService) IPProxyServiceApplication.getServiceBroker()
                .acquireService("Admin");
            adminService.subscribe("improxy.log.verbose.level", configListener, false);
        } catch (RuntimeException ex) {
            if (Logger2.isEnabled(LogService.LEVEL_ERROR)) {
                Logger2.log(LogService.LEVEL_ERROR, "Failed to register configuration listener.");
                Logger2.log(LogService.LEVEL_ERROR, ex);
            }
        }
    }

    /**
     * Retrieves the singleton instance of this service.
     */
    public static synchronized UcmaService getInstance() {
        if (instance == null) {
            instance = new UcmaService("ucma");
        }
        // isLoggedIn always returns true, so serviceLogin is never called from here.
        if (!instance.isLoggedIn()) {
            instance.serviceLogin();
        }
        return instance;
    }

    /**
     * Sets the server version based on configuration
     */
    @Override
    public void setServerVersion() {
        // Subtype 3, which is also the default, selects OCS_2007_R2 and 4 selects CS_2010. Any
        // other value leaves connectionType as it was, initially OCS_2007_R2, and only logs an
        // unknown version.
        int subType = RimPublicProperties.getInstance().getIntProperty("improxy.host.subtype", 3);
        
        if (subType == 3) {
            connectionType = net.rim.shared.service.monitor.ServiceType.OCS_2007_R2;
            Logger2.appendTopLine("OCS 2007R2");
        } else if (subType == 4) {
            connectionType = net.rim.shared.service.monitor.ServiceType.CS_2010;
            Logger2.appendTopLine("CS 2010");
        } else {
            Logger2.appendTopLine("CS UNKNOWN");
        }
    }

    @Override
    protected net.rim.protocol.im.service.ImServiceSession createSessionCallback(
        String sipUri, String authToken,
        net.rim.protocol.im.threads.PacketProcessorThread thread, int type) {
        // Every session is an EndpointProxy, which performTaskOnSessions relies on when it casts
        // sessions back.
        return new EndpointProxy(sipUri, authToken, thread);
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public void serviceLogin() {
        // No-op
    }

    /**
     * Stops the event pipe listener
     */
    private void stopEventPipe() {
        // Does nothing if there is no listener or it already reports shutdown. The thread is
        // interrupted only after the listener is asked to stop, and any failure in either step is
        // ignored.
        if (eventPipe != null && !eventPipe.isShutdown()) {
            try {
                eventPipe.shutdown();
                if (eventPipeThread != null && eventPipeThread.isAlive()) {
                    eventPipeThread.interrupt();
                }
            } catch (Throwable t) {
                // Ignore
            }
        }
    }

    /**
     * Connects to the event channel
     */
    final void connectToEventChannel() {
        // The old listener is stopped before the field is overwritten, because afterwards this
        // class holds no reference to it.
        stopEventPipe();
        setRestartingPipesFlag(true);
        eventPipe = new EventPipeListener(EVENT_PIPE_PATH);
        eventPipeThread = new Thread(eventPipe);
        eventPipeThread.start();
    }

    /**
     * Connects to the RTC request pipes
     */
    final void connectToRtcRequestPipes() {
        // The old client's pool is shut down before the replacement is built. rtcPipeCount is read
        // at this point, so it must be set before the call.
        if (rtcRequestPipeClient != null) {
            rtcRequestPipeClient.shutdown();
        }
        rtcRequestPipeClient = new PipeClient(RTC_REQUEST_PIPE_PATH, rtcPipeCount);
    }

    public String getImproxyhost() {
        return improxyHost;
    }

    /**
     * Shuts down the service, the OCSConnector and the event channel
     */
    @Override
    public synchronized void serviceLogout(int reason) {
        // Set first, so that handleEvent drops events while the rest of the shutdown runs,
        // provided started is also true.
        shuttingDown.set(true);
        EndpointProxy.getLoginCheckExecutor().shutdownNow();

        StatisticsLogger.logConnectionEvents(
            net.rim.shared.service.monitor.ServiceType.IM, 
            RimPublicProperties.getInstance().getProperty("improxy.host"),
            net.rim.shared.service.monitor.OperationResult.DISCONNECTED, 0, null);
            
        Logger2.log(LogService.LEVEL_DEBUG, 
            UcmaLogHelper.formatLogMessage("Service quiescing and shutting down"));
        
        stopSendingHeartbeat();
        
        // When stopBcsAndOcsConnector has already run, the connector process is not asked to shut
        // down again.
        if (!selfKillTriggered) {
            OcsConnectorProcess.getInstance().shutdown(1);
        }
        
        Logger2.log(LogService.LEVEL_DEBUG, 
            UcmaLogHelper.formatLogMessage("Shutting down eventChannel"));
        
        // eventPipe is used without a null check, so connectToEventChannel must have run before
        // logout.
        eventPipe.setShutdown(true);
        super.serviceLogout(reason);
    }

    public boolean isShuttingDown() {
        return shuttingDown.get();
    }

    public void setShuttingDownFlag(boolean flag) {
        shuttingDown.set(flag);
        if (flag) {
            stopSendingHeartbeat();
        }
    }

    public boolean isStarted() {
        return started.get();
    }

    public void setStartedFlag(boolean flag) {
        started.set(flag);
    }

    public boolean isRestartingPipes() {
        return restartingPipes.get();
    }

    public void setRestartingPipesFlag(boolean flag) {
        restartingPipes.set(flag);
    }

    PipeClient getRtcRequestPipeClient() {
        return rtcRequestPipeClient;
    }

    /**
     * Registers a logged-in user's endpoint for event dispatch
     */
    void registerLoggedInUser(String userId, EndpointProxy endpoint) {
        // A second registration under the same id replaces the earlier endpoint.
        registeredUsers.put(userId, endpoint);
        Logger2.log(LogService.LEVEL_DEBUG, 
            UcmaLogHelper.formatLogMessage("Registered " + userId));
    }

    /**
     * Removes a logged-out user's endpoint
     */
    void deregisterLoggedOutUser(String userId) {
        // Removing an id that was never registered changes nothing beyond the log line.
        registeredUsers.remove(userId);
        Logger2.log(LogService.LEVEL_DEBUG, 
            UcmaLogHelper.formatLogMessage("Deregistered " + userId));
    }

    /**
     * Handles incoming event from OCSConnector
     */
    void handleEvent(org.json.JSONObject event, String userId) {
        // Events are dropped only when both flags are set; before startup completes, events still
        // flow even during a shutdown.
        if (isShuttingDown() && isStarted()) {
            return;
        }
        
        // The configComplete id is matched ignoring case and is not a registered user. A missing
        // errorCode reads as 0, which counts as success.
        if (userId.equalsIgnoreCase("configComplete")) {
            configurationComplete(event.optInt("errorCode"), event.optString("description", null));
        } else {
            // Events for ids not registered through registerLoggedInUser are logged and discarded.
            EndpointProxy endpoint = (EndpointProxy) registeredUsers.get(userId);
            if (endpoint == null) {
                Logger2.log(LogService.LEVEL_ERROR,
                    UcmaLogHelper.formatLogMessage(
                        "Received event for non-registered sipUri " + userId + 
                        "event = " + event));
            } else {
                // The task runs later on the keyed pool, not on the calling thread.
                eventExecutor.enqueue(new EventTask(this, endpoint, event));
            }
        }
    }

    /**
     * Schedules a one-shot request; the delay is always taken in seconds
     */
    ScheduledFuture scheduleRequest(Runnable task, long delay, TimeUnit unit) {
        return scheduledExecutor.schedule(task, delay, TimeUnit.SECONDS);
    }

    /**
     * Performs given task on all active sessions
     */
    @Override
    public void performTaskOnSessions(net.rim.protocol.im.service.SessionAction action) {
        // Nothing runs until the started flag has been set.
        if (!getInstance().isStarted()) {
            return;
        }
        
        // SRP.UID is a comma-separated list; e.g. "a,b" counts 2 and goes to the base class, while
        // an absent property counts as 1.
        String uidList = RimPublicProperties.getInstance().getProperty("SRP.UID");
        int sessionCount = 1;
        
        if (uidList != null) {
            sessionCount = new StringTokenizer(uidList, ",").countTokens();
        }
        
        // This path applies only to a logout with a single configured UID. It starts an
        // OcsRestartTask in mode 2 unless already shutting down, then logs out each session
        // itself.
        if (sessionCount == 1 && action instanceof LogoutSessionAction) {
            if (!isShuttingDown()) {
                new Thread(new OcsRestartTask(this, 2)).start();
            }
            
            LogoutSessionAction logoutAction = (LogoutSessionAction) action;
            Collection sessions = new ArrayList();
            
            // Sessions are copied while the map's lock is held, so the per-session calls below run
            // without holding it.
            synchronized (this.sessions) {
                sessions.addAll(this.sessions.values());
            }
            
            Iterator iter = sessions.iterator();
            while (iter.hasNext()) {
                net.rim.protocol.im.service.ImServiceSession session = 
                    (net.rim.protocol.im.service.ImServiceSession) iter.next();
                try {
                    session.getServerListener().sendStatus(logoutAction.sessionId, session.getUserId());
                } catch (Throwable t) {
                    if (Logger2.isEnabled(LogService.LEVEL_DEBUG)) {
                        Logger2.log(LogService.LEVEL_DEBUG,
                            "Failed to logout IM session: " + t.toString());
                        Logger2.logIfEnabled(LogService.LEVEL_ALL, t);
                    }
                } finally {
                    // Resources are released in finally, so a session whose status send fails is
                    // still cleaned up.
                    EndpointProxy endpoint = (EndpointProxy) session;
                    endpoint.releaseResources();
                }
            }
        } else {
            super.performTaskOnSessions(action);
        }
    }

    /**
     * Updates last heartbeat ACK timestamp
     */
    public void handleHeartbeat() {
        // Stores the ack time on the current HeartbeatTask, which must already have been created
        // by startSendingHeartbeat.
        heartbeatTask.setLastAckTime(System.currentTimeMillis());
        if (Logger2.isEnabled(LogService.LEVEL_DEBUG) && 
            LogLevel.isAtLeast(LogLevel.ULTRA)) {
            Logger2.log(LogService.LEVEL_DEBUG,
                UcmaLogHelper.formatLogMessage("Heartbeat received"));
        }
    }

    /**
     * Starts heartbeat sending thread
     */
    public void startSendingHeartbeat() {
        // Each call that passes this check builds a new HeartbeatTask and a new thread to run it.
        if (heartbeatEnabled && heartbeatIntervalSeconds > 0) {
            heartbeatRunning = true;
            heartbeatTask = new HeartbeatTask(this);
            heartbeatThread = new Thread(heartbeatTask);
            heartbeatThread.start();
            Logger2.log(LogService.LEVEL_INFO,
                UcmaLogHelper.formatLogMessage(
                    "Heartbeat started. If DEBUG_LEVEL is turned on and verbose level " +
                    "is set to the highest level, heartbeat msg will be logged"));
        }
    }

    /**
     * Stops heartbeat sending thread
     */
    public void stopSendingHeartbeat() {
        // The flag is cleared before the interrupt. If no heartbeat thread was ever started, the
        // resulting NullPointerException is caught and ignored.
        heartbeatRunning = false;
        try {
            heartbeatThread.interrupt();
        } catch (Exception e) {
            // Ignore
        }
    }

    /**
     * Checks whether BBCS-OCSConnector configuration is complete
     */
    final boolean isConfigurationDone() {
        // Waits on configurationLatch for improxy.OCSConnector.configuration.timeout seconds, 30
        // by default. A timeout and an interrupt both leave completed false and take the logging
        // path in finally.
        boolean completed = false;
        int timeout = RimPublicProperties.getInstance().getIntProperty(
            "improxy.OCSConnector.configuration.timeout", 30);
        
        Logger2.log(LogService.LEVEL_ALL, 
            "OCSConnector configuration timout set to " + timeout + " seconds");
        
        try {
            // configurationLatch must have been created before this call.
            completed = configurationLatch.await(timeout, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Thread was interrupted
        } finally {
            if (!completed) {
                String timeoutMsg = "BlackBerry OCSConnector configuration timeout";
                Logger2.log(LogService.LEVEL_INFO,
                    UcmaLogHelper.formatLogMessage(timeoutMsg));
                    
                StatisticsLogger.logConnectionEvents(
                    net.rim.shared.service.monitor.ServiceType.IM, 
                    RimPublicProperties.getInstance().getProperty("improxy.host"),
                    net.rim.shared.service.monitor.OperationResult.DISCONNECTED, 
                    7, timeoutMsg);
                    
                InitializationLog.getInstance().log(timeoutMsg);
            }
        }
        
        return completed;
    }

    /**
     * Called when BBCS-OCSConnector configuration is complete
     */
    public void configurationComplete(int errorCode, String errorDescription) {
        // A nonzero code leaves configurationDone false. The latch is counted down in both cases,
        // so a waiting isConfigurationDone returns true, and success must be read from
        // configurationDone.
        if (errorCode != 0) {
            StatisticsLogger.logConnectionEvents(
                net.rim.shared.service.monitor.ServiceType.IM, 
                RimPublicProperties.getInstance().getProperty("improxy.host"),
                net.rim.shared.service.monitor.OperationResult.DISCONNECTED, 
                errorCode, errorDescription);
                
            Logger2.log(LogService.LEVEL_INFO,
                UcmaLogHelper.formatLogMessage("BlackBerry OCSConnector configuration complete with error=" + 
                errorCode + ",  " + errorDescription));
                
            InitializationLog.getInstance().log(
                "OCSConnector configuration complete with error=" + errorCode + ",  desc=" + 
                (errorDescription != null ? errorDescription : ""));
        } else {
            configurationDone = true;
            StatisticsLogger.logConnectionEvents(
                net.rim.shared.service.monitor.ServiceType.IM, 
                RimPublicProperties.getInstance().getProperty("improxy.host"),
                net.rim.shared.service.monitor.OperationResult.SUCCESS, 
                0, null);
                
            Logger2.log(LogService.LEVEL_INFO,
                UcmaLogHelper.formatLogMessage("BlackBerry OCSConnector configuration complete"));
        }
        
        // The null check lets a configComplete event arrive before any latch has been created.
        if (configurationLatch != null) {
            configurationLatch.countDown();
        }
    }

    /**
     * Stops BCS and OCSConnector processes
     */
    public void stopBcsAndOcsConnector() {
        // The flag is set before the command runs, so even a failed exec blocks later attempts and
        // makes serviceLogout skip the connector shutdown.
        if (!selfKillTriggered) {
            selfKillTriggered = true;
            try {
                String command = null;
                String serviceName = System.getProperty("Native.ServiceName");
                
                if (serviceName != null) {
                    // Only the part after the last backslash is used; e.g. A\Svc gives net stop
                    // "Svc", and a name without a backslash is used whole because lastIndexOf
                    // returns -1.
                    int slashIndex = serviceName.lastIndexOf('\\');
                    String serviceShortName = serviceName.substring(slashIndex + 1);
                    command = "net stop \"" + serviceShortName + "\"";
                } else {
                    command = "net stop \"BlackBerry Collaboration Service\"";
                }
                
                String stopMessage = "Terminating BCS process using command: ";
                InitializationLog.getInstance().log(stopMessage + command);
                Logger2.log(LogService.LEVEL_DEBUG,
                    UcmaLogHelper.formatLogMessage(stopMessage + command));
                    
                // The command is started but not waited on, so this method returns before the
                // service has stopped.
                Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                Logger2.log(LogService.LEVEL_ERROR, e);
            }
        }
    }

    public boolean isSelfKillTriggered() {
        return selfKillTriggered;
    }

    /**
     * Recreates the child process on a separate thread
     */
    public void reCreateChild(int restartMode) {
        // Each call starts its own thread and passes restartMode unchanged to OcsRestartTask.
        new Thread(new OcsRestartTask(this, restartMode)).start();
    }

    @Override
    public net.rim.shared.service.monitor.ServiceType getConnectionType() {
        return connectionType;
    }

    /**
     * Replaces the first underscore with a space and removes the second one
     */
    public String removeUnderscores(String input) {
        // Example: A_B_C becomes A BC; with only one underscore, only the space replacement
        // happens.
        return input.replaceFirst("_", " ").replaceFirst("_", "");
    }

    /**
     * Updates selected properties through a new configuration watcher
     */
    public void updateSelectedProperties() {
        ConfigWatcher watcher = new ConfigWatcher(this);
        watcher.updateSelectedProperties();
    }

    /**
     * Updates log level
     */
    public void updateLogLevel(int level) {
        // If the log service cannot be acquired, the level is left unchanged and no error is
        // reported.
        LogService logService = null;
        try {
            logService = (LogService) IPProxyServiceApplication.getServiceBroker()
                .acquireService("LOG");
        } catch (Exception e) {
            // Ignore
        }
        if (logService != null) {
            logService.setLevel(level);
        }
    }
}
