package net.rim.protocol.im.service;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.im.pinfilter.Blacklist;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.shared.service.monitor.ServiceType;
import net.rim.utility.executor.TimeSpan;
import net.rim.utility.logging.attribute.PaneLogAttribute;

import org.apache.mina.filter.ssl.SSLFilter20;
import net.rim.shared.service.log.LogService;

/**
 * Defines an IM service available on the server.
 */
public abstract class ImService {

    /**
     * Evaluated once at class load and drives several defaults below.
     */
    public static final boolean RELAY_OR_SIMULATOR = MDSMode.isRELAY() || MDSMode.isSIMULATOR();

    // Create the session generating random number
    private static final Random random = new Random();
    /**
     * Replaced in the static block: 20000 on relay or simulator, otherwise 2000.
     */
    private static int DEFAULT_MAX_SESSIONS = 2000;
    public static int maxSessions = DEFAULT_MAX_SESSIONS;
    public static int minaThreadPoolSize = 64;
    public static int udpThreadPoolSize = 16;
    public static int threadPoolTimeout = 0;
    public static int idleTimeout = 110;
    static TimeSpan writeTimeout = new TimeSpan(5, TimeUnit.MINUTES);
    static int readBufferSizeKb = 1024;
    public static int loginPoolSize = 5;
    public static int scheduledPoolSize = 10;
    public static int channelManagerPoolSize = 16;
    public static int messagePoolSize = 100;
    public static int socketTimeout = 30000;
    public static int connectTimeout = 6000;    // in milliseconds.
    public static int workerTimeout = Integer.MAX_VALUE;
    /** Default retries of a service's requests to its server. */
    public static final int DEFAULT_RETRY_COUNT = 10;
    /** Default length of a service's job queue. */
    public static final int DEFAULT_QUEUE_LENGTH = 1000;
    static int sslAppBufferSizeKb = 4;
    static int sslNetBufferSizeKb = 4;
    static int sslNetPoolSize;
    static String sslFilterClass = SSLFilter20.class.getName();
    static boolean addFirstCodec = false;
    private static TimeSpan loginOldSessionTimeout = new TimeSpan(10, TimeUnit.SECONDS);

    static {
        RimPublicProperties pubProperties = RimPublicProperties.getInstance();
        DEFAULT_MAX_SESSIONS = RELAY_OR_SIMULATOR ? 20000 : 2000;
        // A negative value disables the session limit (see checkMaxSessionsReached).
        maxSessions = pubProperties.getIntProperty("improxy.maxsessions", DEFAULT_MAX_SESSIONS);
        Logger2.log("MAX_SESSIONS: " + maxSessions);

        // Set the health monitor info.
        if (MDSMode.isBES()) {
            HealthMonitor.getInstance().connect(
                    "BBIM_SESSIONS_SIZE_STR",
                    2,
                    maxSessions);
        }

        minaThreadPoolSize =
                pubProperties.getIntProperty("improxy.mina.threadpool.size", minaThreadPoolSize);
        Logger2.log("MINA_THREAD_POOL_SIZE: " + minaThreadPoolSize);

        udpThreadPoolSize =
                pubProperties.getIntProperty("improxy.mina.udp.threadpool.size", udpThreadPoolSize);
        Logger2.log("MINA_UDP_THREAD_POOL_SIZE: " + udpThreadPoolSize);

        threadPoolTimeout =
                pubProperties.getIntProperty("improxy.mina.threadpool.timeout", threadPoolTimeout);
        Logger2.log("MINA_POOL_TIMEOUT: " + threadPoolTimeout);

        idleTimeout = pubProperties.getIntProperty("improxy.idle.keepalive", idleTimeout);
        Logger2.log("MINA_IDLE_TIMEOUT: " + idleTimeout);

        writeTimeout =
                pubProperties.getDurationProperty("improxy.mina.write.timeout", TimeUnit.SECONDS, writeTimeout);
        Logger2.log("MINA_WRITE_TIMEOUT: " + writeTimeout);

        workerTimeout = pubProperties.getIntProperty("improxy.mina.worker.timeout", workerTimeout);
        Logger2.log("MINA_WORKER_TIMEOUT: " + workerTimeout);

        // The relay/simulator default uses messagePoolSize before it is read from config below, so
        // it is always the built-in 100.
        loginPoolSize = pubProperties.getIntProperty(
                "improxy.ThreadPool.NumberOfThreads.Login",
                RELAY_OR_SIMULATOR ? messagePoolSize : loginPoolSize);
        Logger2.log("LOGIN_POOL_SIZE: " + loginPoolSize);

        channelManagerPoolSize =
                pubProperties.getIntProperty("improxy.ThreadPool.NumberOfThreads.P2P.ChannelManager", channelManagerPoolSize);
        Logger2.log("P2P_CHANNEL_MANAGER_THREAD_POOL_SIZE: " + channelManagerPoolSize);

        messagePoolSize = pubProperties.getIntProperty("improxy.ThreadPool.NumberOfThreads.Message", messagePoolSize);
        Logger2.log("MESSAGE_POOL_SIZE: " + messagePoolSize);

        scheduledPoolSize = pubProperties.getIntProperty("improxy.ThreadPool.Scheduled", scheduledPoolSize);
        Logger2.log("SCHEDULED_POOL_SIZE: " + scheduledPoolSize);

        socketTimeout = pubProperties.getIntProperty("improxy.socket.timeout", socketTimeout);
        Logger2.log("SOCKET_TIMEOUT: " + socketTimeout);

        connectTimeout = pubProperties.getIntProperty("improxy.connection.timeout", connectTimeout);
        Logger2.log("CONNECT_TIMEOUT: " + connectTimeout);

        addFirstCodec = pubProperties.getBooleanProperty("improxy.mina.addFirst.codec", addFirstCodec);
        Logger2.log("MINA_ADD_FIRST_CODEC: " + addFirstCodec);

        readBufferSizeKb = pubProperties.getIntProperty("improxy.mina.buffer.sizeKB", readBufferSizeKb);
        Logger2.log("MINA_READ_BUFFER_SIZE_KB: " + readBufferSizeKb);

        sslNetBufferSizeKb = pubProperties.getIntProperty("improxy.mina.ssl.netbuffer.sizeKB", sslNetBufferSizeKb);
        // The value is converted from KB to bytes, e.g. 4 becomes 4096. A value of 0 or below
        // leaves the system property unset.
        if (sslNetBufferSizeKb > 0) {
            System.setProperty("mina.sslfilter.netbuffer.size", Integer.toString(sslNetBufferSizeKb * 1024));
        }
        Logger2.log("MINA_SSL_NET_BUF_SIZE: " + sslNetBufferSizeKb + "Kb");

        sslAppBufferSizeKb = pubProperties.getIntProperty("improxy.mina.ssl.appbuffer.sizeKB", sslAppBufferSizeKb);
        if (sslAppBufferSizeKb > 0) {
            System.setProperty("mina.sslfilter.appbuffer.size", Integer.toString(sslAppBufferSizeKb * 1024));
        }
        Logger2.log("MINA_SSL_APP_BUF_SIZE: " + sslAppBufferSizeKb + "Kb");

        // The default is the sum of the three pools read above, e.g. 64 + 5 + 100 = 169 with no
        // overrides outside relay/simulator.
        sslNetPoolSize = pubProperties.getIntProperty("improxy.mina.ssl.netpool.size", minaThreadPoolSize + loginPoolSize + messagePoolSize);
        if (sslNetPoolSize > 0) {
            System.setProperty("mina.sslfilter.netbuffer.pool.size", Integer.toString(sslNetPoolSize));
        }
        Logger2.log("MINA_SSL_NET_BUF_POOL_SIZE: " + sslNetPoolSize);

        sslFilterClass = pubProperties.getProperty("improxy.mina.ssl.filter.class", sslFilterClass);
        Logger2.log("MINA_SSL_FILTER_CLASS: " + sslFilterClass);

        // A configured number is taken as milliseconds. The default is 10 seconds.
        loginOldSessionTimeout = pubProperties.getDurationProperty("improxy.login.oldsession.timeout", TimeUnit.MILLISECONDS, loginOldSessionTimeout);
        Logger2.log("LOGIN_OLDSESSION_TIMEOUT: " + loginOldSessionTimeout);
    }

    // Codes to be set in loginResponse.
    public static final int RESPONSE_CODE_1 = 1;
    public static final int RESPONSE_CODE_2 = 2;
    public static final int RESPONSE_CODE_3 = 3;
    public static final int RESPONSE_CODE_4 = 4;

    /**
     * The type of service.  For example, Sametime.
     */
    protected final String type;

    /**
     * The version of technology in use.
     */
    protected final String version;

    /**
     * The login response to send back to the user.
     */
    protected int loginResponse;

    /**
     * The IM service's active sessions.
     * <p/>
     * Key = deviceIdentification String and Value = ImServiceSession
     */
    protected final Map sessions;

    /**
     * Each instance loads its own blacklist at construction. A load failure is logged and
     * construction still completes.
     */
    private final Blacklist pinFilter;

    /**
     * Construct an IMService with null version
     *
     * @param type the type of service, for example Sametime
     */
    public ImService(String type) {
        this(type, null);
    }

    /**
     * Construct an IM Service with the supplied type and version.
     *
     * @param type    the type of services, such as ICQ
     * @param version the version of the technology in use
     */
    public ImService(String type, String version) {
        this.type = type;
        this.version = version;
        // Iterating this map requires synchronizing on it, as sessionsLogout and
        // performTaskOnSessions do.
        sessions = Collections.synchronizedMap(new HashMap());

        pinFilter = new Blacklist();
        pinFilter.configure(RimPublicProperties.getInstance().getMDSConfiguration());
        try {
            pinFilter.reload();
        } catch (IOException e) {
            if (Logger2.isLoggingEnabled(LogService.LEVEL_ERROR)) {
                Logger2.log(LogService.LEVEL_ERROR, "Failed to load PIN blacklist");
                Logger2.log(LogService.LEVEL_ERROR, e);
            }
        }
    }


    /**
     * Get the type of IM technology that this Service provides, such as Sametime.
     *
     * @return The String name of the IMService
     */
    public String getType() {
        // Property keys use the raw type, not this upper-cased form.
        return type.toUpperCase();
    }

    /**
     * Callback to create and initialize an instance of ImServiceSession subclass.
     *
     * @param layer      the lower layer identifier.
     * @param deviceId   the deviceIdentification String or PIN of the device making the request
     * @param packetProc the packet processor
     * @return Implementation of ImServiceSession.
     */
    protected abstract ImServiceSession createSessionCallback(String layer, String deviceId, PacketProcessorThread packetProc, int localPort);

    /**
     * Generates a pseudo random five letter upper-case String.
     *
     * @return a pseudo random five letter String
     */
    public static String generateConversationId() {
        // Get a five letter session identification
        synchronized (random) {
            StringBuilder sb = new StringBuilder(5);
            for (int i = 0; i < 5; i++) {
                sb.append((char) ('A' + random.nextInt(26)));
            }
            return sb.toString();
        }
    }

    /**
     * An existing session for the same device is logged out first, with loginOldSessionTimeout;
     * failures are only logged. The new session then replaces the map entry. If the callback
     * returns null, the old entry is not removed here.
     */
    public ImServiceSession newSession(String layer, String deviceId, PacketProcessorThread packetProc, int localPort) {
        ImServiceSession previousSession = (ImServiceSession) sessions.get(deviceId);
        if (null != previousSession) {
            try {
                previousSession.onLogout("Device re-login", loginOldSessionTimeout);
            } catch (Exception e) {
                if (Logger2.isEnabled(LogService.LEVEL_DEBUG)) {
                    final PaneLogAttribute attr = new PaneLogAttribute();
                    attr.appendPair(LogTags.DEVICE_PIN, deviceId);
                    attr.appendInt(LogTags.PORT, localPort);
                    attr.appendPair(LogTags.ERROR_MSG, "Encountered error while closing old session");
                    attr.appendThrowable(LogTags.EXCEPTION, e);
                    Logger2.log(LogService.LEVEL_DEBUG, attr);
                    Logger2.log(LogService.LEVEL_ALL, e);
                }
            }
        }

        ImServiceSession sess = createSessionCallback(layer, deviceId, packetProc, localPort);
        if (sess != null) {
            Logger2.log(LogService.LEVEL_DEBUG, "LAYER = BBIM, EVENT = AddSession: " + deviceId);
            sessions.put(deviceId, sess);
        }
        Logger2.log(LogService.LEVEL_DEBUG, "LAYER = BBIM, EVENT = ActiveSessions: " + sessions.size());
        StatisticsLogger.logInstantValue("ImSessions", (long) sessions.size());
        return sess;
    }

    public abstract void serviceLogin();

    public abstract boolean isLoggedIn();

    /**
     * Returns true if the session limit is disabled or not exceeded.
     */
    public boolean checkMaxSessionsReached() {
        // Uses <=, so with a limit of 2000 the check still passes at exactly 2000 sessions.
        return maxSessions < 0 || (sessions.size() <= maxSessions);
    }

    /**
     * Logs out all sessions with the server.
     */
    public void sessionsLogout() {
        sessionsLogout(303);
    }

    public void sessionsLogout(int loginResponse) {
        sessionsLogout(loginResponse, null);
    }

    public void sessionsLogout(int loginResponse, String layer) {
        Logger2.log(LogService.LEVEL_INFO, Logger2.getResource("IM_SERVER_LOGOUT_STARTED"));

        // Logout runs on a snapshot first. The map entries are removed afterwards.
        performTaskOnSessions(new LogoutSessionAction(loginResponse, layer));

        if (layer == null) {
            synchronized (sessions) {
                // No additional actions with sessions. Safe to just clean them all out
                sessions.clear();
            }
        } else {
            // Remove only session specific to the logged out layer.
            final Collection keysToRemove = new ArrayList();
            synchronized (sessions) {
                for (Iterator it = sessions.keySet().iterator(); it.hasNext(); ) {
                    final String deviceId = (String) it.next();
                    final ImServiceSession curSession = (ImServiceSession) sessions.get(deviceId);
                    // Assumes every session has a server listener.
                    if (layer.equals(curSession.getServerListener().getLowerLayerId())) {
                        keysToRemove.add(curSession);
                    }
                }
                for (Iterator it = keysToRemove.iterator(); it.hasNext(); ) {
                    final ImServiceSession curSession = (ImServiceSession) it.next();
                    sessions.remove(curSession.getDeviceIdentificationString());
                }
            }
        }
        Logger2.log(LogService.LEVEL_INFO, Logger2.getResource("IM_SERVER_LOGOUT_SESSIONS"));
    }

    public void serviceLogout() {
        serviceLogout(303);
    }

    /**
     * Logs out all sessions and also calls the service specific logout.
     */
    public void serviceLogout(int loginResponse) {
        // Sessions are logged out before the service-specific logout.
        sessionsLogout(loginResponse);
        logout(); // service specific logout.
        Logger2.log(LogService.LEVEL_INFO, Logger2.getResource("IM_SERVER_LOGOUT_FINISHED"));
    }

    /**
     * Get IMServiceSession instance from IMService given its deviceIdentification string
     *
     * @param deviceIdentificationString deviceIdentificationString
     * @return an instance of IMServiceSession or null
     */
    public ImServiceSession getSession(String deviceIdentificationString) {
        return (ImServiceSession) sessions.get(deviceIdentificationString);
    }

    /**
     * Delete IMServiceSession instance from IMService and return it.
     *
     * @param deviceIdentificationString deviceIdentificationString
     * @return an instance of IMServiceSession or null
     */
    public ImServiceSession removeSession(String deviceIdentificationString) {
        ImServiceSession removedSession = (ImServiceSession) sessions.remove(deviceIdentificationString);
        if (removedSession != null) {
            Logger2.log(LogService.LEVEL_DEBUG, "LAYER = BBIM, EVENT = RemoveSession: " + deviceIdentificationString);
            Logger2.log(LogService.LEVEL_DEBUG, "LAYER = BBIM, EVENT = ActiveSessions: " + sessions.size());
            StatisticsLogger.logInstantValue("ImSessions", (long) sessions.size());
        }
        return removedSession;
    }

    /**
     * Delete IMServiceSession instance from IMService if the given session is the active
     * session within the service or current logged in session for the device in service.
     *
     * @param deviceIdentificationString deviceIdentificationString
     * @param previousSession            ImService session
     * @return true if the session was removed, false if a new session replaced it.
     */
    public boolean removeSession(String deviceIdentificationString, ImServiceSession previousSession) {
        // Identity check: a stale session cannot remove a newer one that replaced it. If there is
        // no entry and previousSession is null, this still returns true.
        synchronized (sessions) {
            final ImServiceSession curSession = (ImServiceSession) sessions.get(deviceIdentificationString);
            if (previousSession == curSession) {
                sessions.remove(deviceIdentificationString);
                Logger2.log(LogService.LEVEL_DEBUG, "LAYER = BBIM, EVENT = RemoveSession: " + deviceIdentificationString);
                Logger2.log(LogService.LEVEL_DEBUG, "LAYER = BBIM, EVENT = ActiveSessions: " + sessions.size());
                StatisticsLogger.logInstantValue("ImSessions", (long) sessions.size());
                return true;
            }
            return false;
        }
    }

    /**
     * Perform a specific task on all the sessions running over this IMService
     *
     * @param task SessionAction instance
     */
    public void performTaskOnSessions(SessionAction task) {
        // The task runs on a copy outside the lock. Tasks can therefore add or remove sessions
        // without a ConcurrentModificationException and do not block other map users. Sessions
        // removed meanwhile still receive the task.
        final Collection copyOfValues = new ArrayList();
        synchronized (sessions) {
            copyOfValues.addAll(sessions.values());
        }
        for (Iterator it = copyOfValues.iterator(); it.hasNext(); ) {
            ImServiceSession session = (ImServiceSession) it.next();
            task.execute(session);
        }
    }

    /**
     * Returns the login response.
     *
     * @return The login response to be sent to the device.
     */
    public int getLoginResponse() {
        return loginResponse;
    }

    /**
     * Gets the sessions table for this IMService instance
     *
     * @return Map instance for iterating sessions of this IMService
     */
    public Map getSessions() {
        // Returns the live synchronized map, not a copy. Callers that iterate it must lock on it.
        return sessions;
    }

    public int activeSessionsCount() {
        return sessions.size();
    }

    /**
     * Log out any nonstandard objects.
     */
    protected void logout() {
    }

    /**
     * Called after the service has been loaded.<br>
     * By default, does nothing for IMService subclasses.
     */
    public void setServerVersion() {
    }

    public ServiceType getConnectionType() {
        return ServiceType.IM;
    }

    public Blacklist getPinFilter() {
        return pinFilter;
    }

    public String getProperty(String key) {
        // If MDS has the service specific property set, use it, else use the plain key.
        String prop = ServiceRegistry.buildPropertyKey(type, version, key);
        RimPublicProperties rpp = RimPublicProperties.getInstance();
        if (rpp.getMDSConfiguration().getMDSProperty(prop) == null) {
            prop = key;
        }
        return rpp.getProperty(prop);
    }

    public String getProperty(String key, String def) {
        String prop = ServiceRegistry.buildPropertyKey(type, version, key);
        RimPublicProperties rpp = RimPublicProperties.getInstance();
        // If MDS has the service specific property set, use it, else use the plain key.
        if (rpp.getMDSConfiguration().getMDSProperty(prop) == null) prop = key;
        return rpp.getProperty(prop, def);
    }

    public int getIntProperty(String key, int def) {
        String prop = ServiceRegistry.buildPropertyKey(type, version, key);
        RimPublicProperties rpp = RimPublicProperties.getInstance();
        // If MDS has the service specific property set, use it, else use the plain key.
        if (rpp.getMDSConfiguration().getMDSProperty(prop) == null) prop = key;
        return rpp.getIntProperty(prop, def);
    }

    public long getLongProperty(String key, long def) {
        String prop = ServiceRegistry.buildPropertyKey(type, version, key);
        RimPublicProperties rpp = RimPublicProperties.getInstance();
        // If MDS has the service specific property set, use it, else use the plain key.
        if (rpp.getMDSConfiguration().getMDSProperty(prop) == null) prop = key;
        return rpp.getLongProperty(prop, def);
    }

    public boolean getBooleanProperty(String key, boolean def) {
        String prop = ServiceRegistry.buildPropertyKey(type, version, key);
        RimPublicProperties rpp = RimPublicProperties.getInstance();
        // If MDS has the service specific property set, use it, else use the plain key.
        if (rpp.getMDSConfiguration().getMDSProperty(prop) == null) prop = key;
        return rpp.getBooleanProperty(prop, def);
    }

    public TimeSpan getDurationProperty(String key, TimeUnit unit, TimeSpan def) {
        String prop = ServiceRegistry.buildPropertyKey(type, version, key);
        RimPublicProperties rpp = RimPublicProperties.getInstance();
        // If MDS has the service specific property set, use it, else use the plain key.
        if (rpp.getMDSConfiguration().getMDSProperty(prop) == null) prop = key;
        return rpp.getDurationProperty(prop, unit, def);
    }

    /**
     * Returns service specific system properties; none by default.
     *
     * @return null
     */
    public Map getSystemProperties() {
        // Callers must handle null.
        return null;
    }
}
