package net.rim.protocol.iplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.common.IPLayerLogger;
import net.rim.protocol.iplayer.connection.IPLayerConnection;
import net.rim.protocol.iplayer.connection.LowerLayerConnection;
import net.rim.protocol.iplayer.connection.handler.device.pkcs10.DeviceCertificateAuthenticator;
import net.rim.protocol.iplayer.device.AsyncDeviceConnection;
import net.rim.protocol.iplayer.device.DeviceConnection;
import net.rim.protocol.iplayer.queue.ReceiveQueue;
import net.rim.protocol.iplayer.queue.SendQueue;
import net.rim.protocol.iplayer.thread.ConnectionsMonitor;
import net.rim.protocol.iplayer.thread.MonitorType;
import net.rim.protocol.iplayer.thread.ThreadManager;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.utility.transport.http.EnhancedHttpConnectionManager;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.mina.common.ExecutorThreadModel;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoConnectorConfig;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;

/**
 * Useful statics for the IPPP Layer.
 */
public class IPLayerRegistry {
    // Connections and their id queues, per monitor type
    private static Map pollingConnections = Collections.synchronizedMap(new HashMap());
    /**
     * Each map has a queue of ids kept in registration order; registerMonitor passes each pair to
     * the monitor of the matching type.
     */
    private static BlockingQueue pollingQueue = new LinkedBlockingQueue();
    private static Map eventConnections = Collections.synchronizedMap(new HashMap());
    private static BlockingQueue eventQueue = new LinkedBlockingQueue();

    // Major components of the layer
    private static IPLayerProtocol protocol;
    private static ThreadManager threadManager;
    private static ReceiveQueue receiveQueue;
    private static SendQueue sendQueue;

    // The layer's configuration properties
    private static Properties properties;

    // Layer flags, false by default
    private static boolean loggingEnabled;
    private static boolean loadTestEnabled;
    private static boolean layerStopping;

    // Default receiving queue limit
    private static long queueLimit = 2000;

    // Shared IoConnector instance
    private static IoConnector connector;

    // Shared IoConnector worker pool
    private static ExecutorService workerPool;

    // Shared HttpClient pool
    private static EnhancedHttpClient httpClient;
    private static EnhancedHttpClient httpClientSecure;

    // Device certificate authenticator, only in BES modes
    private static DeviceCertificateAuthenticator deviceHandler;

    public static final int DEFAULT_THREADS = 5;
    public static final String DEFAULT_THREADS_STRING = String.valueOf(DEFAULT_THREADS);
    public static final boolean FLAG_ENABLED = true;
    public static final boolean FLAG_SUPPORTED = true;

    static {
        // property to limit worker pool size
        int maxWorkerThreads = RimPublicProperties.getInstance().getIntProperty("improxy.mina.threadpool.size", 10);
        // one I/O processor per CPU plus one
        connector = new SocketConnector(Runtime.getRuntime().availableProcessors() + 1, Executors.newCachedThreadPool());

        // connect timeout
        ((IoConnectorConfig) connector.getDefaultConfig()).setConnectTimeout(
                RimPublicProperties.getInstance().getIntProperty("improxy.mina.worker.timeout", Integer.MAX_VALUE));

        // I/O thread model
        ((IoConnectorConfig) connector.getDefaultConfig()).setThreadModel(
                ExecutorThreadModel.getInstance("ipppIoThreadPool"));

        // Fixed-size worker pool for protocol handling
        workerPool = Executors.newFixedThreadPool(maxWorkerThreads);
        // ExecutorFilter hands later filter events to the fixed worker pool, at most
        // improxy.mina.threadpool.size threads (default 10), so protocol handling runs off the
        // connector's I/O threads. The connector uses one I/O processor per CPU plus one, e.g. 5
        // on a 4-CPU host. Its connect timeout is Integer.MAX_VALUE when the property is unset.
        connector.getFilterChain().addLast("ipppProtocolThreadPool", new ExecutorFilter(workerPool));

        // Only BES and HOMEBES modes get an authenticator. Elsewhere getDeviceHandler() returns
        // null and callers must check for it.
        if (MDSMode.isBES() || MDSMode.isHOMEBES()) {
            deviceHandler = new DeviceCertificateAuthenticator();
        } else {
            deviceHandler = null;
        }

        // Common shared HttpClient pools
        httpClient = createHttpClient(new EnhancedHttpConnectionManager(false));
        // Two separate pools, plain and secure, built with identical settings;
        // getHttpClient(boolean) picks between them.
        httpClientSecure = createHttpClient(new EnhancedHttpConnectionManager(true));
    }

    /**
     * Builds a client on the given manager from the image-fetch properties. With defaults this
     * gives 40 connections per host, 80 in total, a 3500 ms connect timeout and a 30000 ms socket
     * timeout.
     */
    public static EnhancedHttpClient createHttpClient(EnhancedHttpConnectionManager httpConnectionManager) {
        HttpConnectionManagerParams params = httpConnectionManager.getParams();
        int maxConnections = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagefetch.jobpool.maxthread", 40);
        params.setDefaultMaxConnectionsPerHost(maxConnections);
        // The total is twice the per-host limit, so with the default 40, two hosts can each reach
        // their cap at the same time.
        params.setMaxTotalConnections(2 * maxConnections);

        int connectionTimeout = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagefetch.connection.timeout", 3500);
        int socketTimeout = RimPublicProperties.getInstance().getIntProperty("application.handler.http.imagefetch.sotimeout", 30000);
        params.setConnectionTimeout(connectionTimeout);
        params.setSoTimeout(socketTimeout);
        EnhancedHttpClient httpClient = new EnhancedHttpClient(httpConnectionManager);

        HttpClientParams clientParams = httpClient.getParams();
        // Waits at most 10000 ms for a free pooled connection before the request fails.
        clientParams.setConnectionManagerTimeout(10000);
        clientParams.setBooleanParameter(HttpClientParams.ALLOW_CIRCULAR_REDIRECTS, true);
        // Circular redirects are accepted, but at most 3 redirects are followed.
        clientParams.setIntParameter(HttpClientParams.MAX_REDIRECTS, 3);

        // Zero retries, and no retry of requests already sent: a failed request goes back to the
        // caller and is not repeated.
        DefaultHttpMethodRetryHandler retryHandler = new DefaultHttpMethodRetryHandler(0, false);
        clientParams.setParameter(HttpClientParams.RETRY_HANDLER, retryHandler);

        if (RimPublicProperties.getInstance().getBooleanProperty("application.handler.http.CookieSingleHeader", true)) {
            clientParams.setParameter(HttpClientParams.SINGLE_COOKIE_HEADER, Boolean.TRUE);
        }

        // Authentication schemes in order of preference. Basic is used only when the server offers
        // none of the others.
        List order = new ArrayList(4);
        order.add("Negotiate");
        order.add("Kerberos");
        order.add("NTLM");
        order.add("Basic");
        clientParams.setParameter("http.auth.scheme-priority", order);
        return httpClient;
    }

    /**
     * Get the shared connector.
     * @return the connector
     */
    public static IoConnector getConnector() {
        return connector;
    }

    /**
     * Check to see if a connection is registered with the IPPP Layer.
     * @param connectionId The connection to check for
     * @return true if the connection is registered
     */
    public static boolean hasConnection(String connectionId) {
        // Checks the polling map first, then the event-driven map.
        boolean isPollingConnection = pollingConnections.containsKey(connectionId);
        if (!isPollingConnection) {
            isPollingConnection = eventConnections.containsKey(connectionId);
        }
        return isPollingConnection;
    }

    /**
     * Retrieve an existing connection.
     * @param connectionId Existing connection to get
     * @return Existing connection 
     */
    public static IPLayerConnection getConnection(String connectionId) {
        IPLayerConnection connection = (IPLayerConnection) pollingConnections.get(connectionId);
        if (connection == null) {
            connection = (IPLayerConnection) eventConnections.get(connectionId);
        }
        return connection;
    }

    /**
     * A connection whose handler has neither monitor type is not registered at all. For
     * EVENT_DRIVEN, the connection is also added to its device connection's event monitor, which
     * requires an AsyncDeviceConnection.
     */
    public static void registerConnection(String connectionId, IPLayerConnection connection) {
        if (connection.getConnectionHandler().getMonitorType() == MonitorType.POLLING) {
            // Registering an id again replaces its map entry but adds a second entry to the queue.
            pollingConnections.put(connectionId, connection);
            pollingQueue.add(connectionId);
        } else if (connection.getConnectionHandler().getMonitorType() == MonitorType.EVENT_DRIVEN) {
            eventConnections.put(connectionId, connection);
            eventQueue.add(connectionId);
            DeviceConnection monitor = connection.getDeviceConnection();
            if ((monitor == null)
                    || (monitor instanceof AsyncDeviceConnection)) {
                ((AsyncDeviceConnection) monitor).getEventMonitor().addConnection(connection);
            } else {
                throw new RuntimeException("EVENT_DRIVEN monitors must be given connections containing asynchronous device connections");
            }
        }
    }

    /**
     * Removes from the maps only, polling map first. A polling id stays in pollingQueue;
     * unregisterConnection clears both queues. Returns null for an unknown id.
     */
    public static IPLayerConnection removeConnection(String connectionId) {
        IPLayerConnection connection = (IPLayerConnection) pollingConnections.remove(connectionId);
        if (connection == null) {
            // Event-driven removal also detaches the connection from its device's event monitor.
            eventQueue.remove(connectionId);
            connection = (IPLayerConnection) eventConnections.remove(connectionId);
            if (connection != null) {
                DeviceConnection monitor = connection.getDeviceConnection();
                if ((monitor == null)
                        || (monitor instanceof AsyncDeviceConnection)) {
                    ((AsyncDeviceConnection) monitor).getEventMonitor().removeConnection(connection);
                } else {
                    throw new RuntimeException("EVENT_DRIVEN monitors must be given connections containing asynchronous device connections");
                }
            }
        }
        return connection;
    }

    /**
     * Remove a connection from the IPPP Layer.
     * @param connectionId
     * @return the removed connection
     */
    public static IPLayerConnection unregisterConnection(String connectionId) {
        // Removes a connectionId from the queues, then the connection from its map
        pollingQueue.remove(connectionId);
        eventQueue.remove(connectionId);
        return removeConnection(connectionId);
    }

    /**
     * @return the threadManager 
     */
    public static ThreadManager getThreadManager() {
        return threadManager;
    }

    /**
     * @return the protocol of this layer
     */
    public static IPLayerProtocol getProtocol() {
        return protocol;
    }

    /**
     * Get the IPPP layer configuration properties.
     * @return the configuration properties
     */
    public static Properties getProperties() {
        return properties;
    }

    /**
     * @return the receive queue 
     */
    public static ReceiveQueue getReceiveQueue() {
        return receiveQueue;
    }

    /**
     * @return the send queue 
     */
    public static SendQueue getSendQueue() {
        return sendQueue;
    }

    /**
     * @return whether the layer is stopping
     */
    public static boolean isLayerStopping() {
        return layerStopping;
    }

    /**
     * Determine if layer is set to running in loadtest mode.
     *
     * @return load test mode or not
     */
    public static boolean isLoadTestEnabled() {
        return loadTestEnabled;
    }

    /**
     * Determine if layer is set to do more logging.
     *
     * @return logging enabled or not
     */
    public static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Sets the Thread Manager component.
     * @param aThreadManager
     */
    public static synchronized void setThreadManager(ThreadManager aThreadManager) {
        threadManager = aThreadManager;
    }

    /**
     * Sets the Protocol implementation.
     * @param aProtocol
     */
    public static synchronized void setProtocol(IPLayerProtocol aProtocol) {
        protocol = aProtocol;
    }

    /**
     * Marks the layer as stopping or not.
     * @param aStopping
     */
    public static void setLayerStopping(boolean aStopping) {
        layerStopping = aStopping;
    }

    /**
     * Set load test mode.
     *
     * @param aEnabled true sets load test mode
     */
    public static void setLoadTestEnabled(boolean aEnabled) {
        loadTestEnabled = aEnabled;
    }

    /**
     * Enable/disable logging.
     * @param aEnabled
     */
    public static void setLoggingEnabled(boolean aEnabled) {
        loggingEnabled = aEnabled;
    }

    /**
     * Sets the layer configuration properties.
     * @param aProperties
     */
    public static void setProperties(Properties aProperties) {
        properties = aProperties;
    }

    /**
     * @param aReceiveQueue the receive queue to set
     */
    public static void setReceiveQueue(ReceiveQueue aReceiveQueue) {
        receiveQueue = aReceiveQueue;
    }

    /**
     * @param aSendQueue the send queue to set
     */
    public static void setSendQueue(SendQueue aSendQueue) {
        sendQueue = aSendQueue;
    }

    /**
     * @return the queueLimit
     */
    public static long getQueueLimit() {
        return queueLimit;
    }

    /**
     * @param aQueueLimit the queueLimit to set
     */
    public static void setQueueLimit(long aQueueLimit) {
        // Logs only when the limit actually changes; setting the same value again is silent.
        if (queueLimit != aQueueLimit) {
            IPLayerLogger.log(3, IPLayerLogger.getResource("RECV_QUEUE_LIMIT") + aQueueLimit);
        }
        queueLimit = aQueueLimit;
    }

    /**
     * gracefully permanently close all connections associated with the given lower layer
     *
     * @param aLowerLayerId
     */
    public static void disconnectLowerLayer(String aLowerLayerId) {
        Set ids;
        ids = pollingConnections.keySet();
        // Iterating a synchronizedMap's key set requires holding the map's own lock. Calls that
        // register or remove polling connections wait until the loop ends.
        synchronized (pollingConnections) {
            Iterator i = ids.iterator();
            while (i.hasNext()) {
                String id = (String) i.next();
                IPLayerConnection conn = (IPLayerConnection) pollingConnections.get(id);

                // Only polling connections that are LowerLayerConnections are checked, and
                // aLowerLayerId must not be null.
                if (conn instanceof LowerLayerConnection) {
                    LowerLayerConnection localConn = (LowerLayerConnection) conn;

                    if (aLowerLayerId.equals(localConn.getLowerLayerId())) {
                        try {
                            localConn.setResponseRequired(true);
                            localConn.updateActivityTime();
                            // this is a PERMANENT disconnection - the device is closed
                            localConn.disconnect();
                        } catch (Throwable t) {
                            // A failure on one connection is logged, and the loop carries on with
                            // the next one.
                            IPLayerLogger.log(2, "IPPP: trouble disconnecting connectionId " + id + " deviceId=" + localConn.getDeviceConnection().getDeviceIdentificationString());
                            IPLayerLogger.logStackTraceOfThrowable(1, t);
                        }

                    }
                }
            }
        }
    }

    /**
     * Get the ApacheCommons HttpClient object for the layer.
     * @return the normal HttpClient
     */
    public static EnhancedHttpClient getHttpClient() {
        return getHttpClient(false);
    }

    /**
     * Get the ApacheCommons HttpClient object for the layer.
     * @param secure false uses a normal HttpClient, true uses a secure HttpClient.
     * @return the HttpClient
     */
    public static EnhancedHttpClient getHttpClient(boolean secure) {
        return secure ? httpClientSecure : httpClient;
    }

    /**
     * Get the IPPP Layer device certificate authenticator.
     * @return the authenticator, or null outside BES modes
     */
    public static DeviceCertificateAuthenticator getDeviceHandler() {
        return deviceHandler;
    }

    public static void registerMonitor(ConnectionsMonitor monitor) {
        if (monitor.getMonitorType() == MonitorType.POLLING) {
            // Each monitor type gets its own map and queue pair from the registry.
            monitor.setConnections(pollingConnections);
            monitor.setConnectionQueue(pollingQueue);

        } else if (monitor.getMonitorType() == MonitorType.EVENT_DRIVEN) {
            monitor.setConnections(eventConnections);
            monitor.setConnectionQueue(eventQueue);
        } else {
            throw new RuntimeException("Unknown ConnectionsMonitor type in registerConnectionsMonitor()");
        }
    }

    public static void cancelAllPushes(PushCanceller pushCanceller) {
        // The size is read before the lock is taken, so the logged count can differ from the
        // number of connections actually cancelled.
        IPLayerLogger.log(4, "Canceling all current pushes - total connections = " + pollingConnections.size());

        // The canceller runs under the map's lock, once per polling connection. Event-driven
        // connections are not cancelled here.
        synchronized (pollingConnections) {
            Iterator i = pollingConnections.keySet().iterator();
            while (i.hasNext()) {
                String id = (String) i.next();
                IPLayerConnection conn = (IPLayerConnection) pollingConnections.get(id);
                pushCanceller.cancel(conn);
            }
        }


    }
}
