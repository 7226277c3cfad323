/*
 * Holds the IM layer's process-wide static state. This includes the owning IMProtocol, its
 * properties and the logging and control flags. It also holds the packet sender, device queue and
 * packet processor that IMProtocol.initialize publishes through the setters. A static initializer
 * runs once per class load and builds a MINA socket connector with an executor filter, plus an
 * HttpClient on an IdleTimeoutConnectionManager, both configured from RimPublicProperties. The
 * selector thread is built lazily on first request, so it joins the IM thread group only if
 * setProtocol and initialize have already run. setLayerStopping(true) shuts down the connector
 * filter's executor pool.
 */
package net.rim.protocol.im;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;
import net.rim.protocol.im.queue.MessageQueueManager;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.protocol.im.threads.PacketSender;
import net.rim.utility.transport.http.EnhancedHttpClient;
import net.rim.utility.transport.http.IdleTimeoutConnectionManager;
import net.rim.utility.transport.tcp.nio.SelectorThread;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.mina.common.ExecutorThreadModel;
import org.apache.mina.common.IoConnector;
import org.apache.mina.common.IoConnectorConfig;
import org.apache.mina.filter.executor.ExecutorFilter;
import org.apache.mina.transport.socket.nio.SocketConnector;

public class IMLayerSettings {

    private static IMProtocol protocol;
    private static Properties properties;
    private static boolean logging = true;
    private static boolean srpControl = false;
    private static boolean logPackets;
    private static boolean layerStopping;
    private static PacketSender statusListener;
    private static MessageQueueManager deviceQueue;
    private static PacketProcessorThread packetProcessor;
    /**
     * Default of 50 is replaced by IMProtocol.initialize, which falls back to 100 when its
     * property is missing or not a number.
     */
    public static int loopTimeout = 50;
    public static int loopAttempts = 30;
    public static long flowControlTimeout = 3600000L;
    /**
     * 60 shifted left by 10 is 60 * 1024 = 61440, the same value initialize computes from its
     * default "60".
     */
    public static long packetSize = 60L << 10;

    private static EnhancedHttpClient httpClient;

    static IoConnector connector = null;

    private static ExecutorService threadPool;

    private static SelectorThread selectorThread;

    static {
        RimPublicProperties properties = RimPublicProperties.getInstance();

        // Size of the thread pool used by the protocol filter
        final int minaThreadPoolSize = properties.getIntProperty("improxy.mina.threadpool.size", 10);

        // The same improxy.socket.timeout value also becomes the HTTP socket timeout further down.
        final int networkTimeout = properties.getIntProperty("improxy.socket.timeout", ImService.socketTimeout);

        // One more than the processor count is passed to SocketConnector as its I/O processor
        // count, for example 4 cores give 5.
        final int numberProcessors = Runtime.getRuntime().availableProcessors();

        // create MINA connector
        connector = new SocketConnector(numberProcessors + 1, Executors.newCachedThreadPool());
        IoConnectorConfig config = (IoConnectorConfig) connector.getDefaultConfig();
        // The timeout is divided by 1000 with integer division, so 2500 becomes 2 and any value
        // under 1000 becomes 0.
        config.setConnectTimeout(networkTimeout / 1000);

        // set thread model
        config.setThreadModel(ExecutorThreadModel.getInstance("imIoThreadPool"));

        // The default of Integer.MAX_VALUE means the worker timeout is always set unless
        // configured to 0 or less, which leaves MINA's own default in place.
        int maxIdleTime = properties.getIntProperty("improxy.mina.worker.timeout", Integer.MAX_VALUE);

        // worker timeout is only applied when > 0
        if (maxIdleTime > 0) {
            ((SocketConnector) connector).setWorkerTimeout(maxIdleTime);
        }

        // Fixed pool of improxy.mina.threadpool.size threads (default 10); setLayerStopping(true)
        // shuts down this exact pool.
        threadPool = Executors.newFixedThreadPool(minaThreadPoolSize);
        // addFirst puts the executor at the head of the filter chain, so every later filter and
        // the session handler run on threadPool threads rather than on MINA's I/O processor
        // threads.
        connector.getFilterChain().addFirst("imProtocolThreadPool", new ExecutorFilter(threadPool));

        // create the connection manager
        IdleTimeoutConnectionManager connManager;

        if (properties.getBooleanProperty("improxy.host.loadbalanced", false)) {
            connManager = new IdleTimeoutConnectionManager(true);
        } else {
            connManager = new IdleTimeoutConnectionManager();
        }

        HttpConnectionManagerParams params = connManager.getParams();
        // One value caps both per-host and total connections, so a single host may use the whole
        // pool of 2000 by default.
        final int defaultConnectionsPerHost = properties.getIntProperty("improxy.httpclient.maxconnections", 2000);

        params.setDefaultMaxConnectionsPerHost(defaultConnectionsPerHost);
        params.setMaxTotalConnections(defaultConnectionsPerHost);
        params.setConnectionTimeout(properties.getIntProperty("improxy.connection.timeout", ImService.connectTimeout));
        params.setSoTimeout(properties.getIntProperty("improxy.socket.timeout", ImService.socketTimeout));

        IMLayerSettings.httpClient = new EnhancedHttpClient(connManager);

        final HttpClientParams clientParams = IMLayerSettings.httpClient.getParams();

        // The client waits up to 10000 ms for a free pooled connection before the request fails.
        clientParams.setConnectionManagerTimeout(10000);
        // Zero retries and no retry of already-sent requests, so each HTTP failure reaches the
        // caller at once.
        clientParams.setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler(0, false));
    }

    public static IoConnector getConnector() {
        return connector;
    }

    /**
     * The selector thread the tcpchannel device connection handlers register their channels with,
     * created and started on the first call. It joins the IM layer's thread group when that layer
     * runs; a layer without it (YHO) gets one without a group.
     */
    public static synchronized SelectorThread getSelectorThread() throws IOException {
        // Synchronized on the class together with setProtocol, so only one selector thread is ever
        // created and started.
        if (selectorThread == null) {
            // threadGroup is a package-private IMProtocol field that stays null until initialize
            // assigns it.
            if (protocol != null && protocol.threadGroup != null) {
                selectorThread = new SelectorThread(protocol.threadGroup, "SelectorThread");
            } else {
                selectorThread = new SelectorThread("SelectorThread");
            }
            selectorThread.start();
        }
        return selectorThread;
    }

    public static IMProtocol getProtocol() {
        return protocol;
    }

    public static Properties getProperties() {
        return properties;
    }

    public static boolean isLayerStopping() {
        return layerStopping;
    }

    public static boolean isLogging() {
        return logging;
    }

    public static boolean isLogPackets() {
        return logPackets;
    }

    public static synchronized void setProtocol(IMProtocol p) {
        protocol = p;
    }

    /**
     * An ExecutorService cannot be restarted after shutdown, so passing false later, as
     * IMProtocol.start does, clears only the flag.
     */
    public static void setLayerStopping(boolean layerStopping) {
        IMLayerSettings.layerStopping = layerStopping;
        if (layerStopping) {
            threadPool.shutdown();
        }
    }

    /**
     * The flag is also forwarded to TranscoderLogger, so the HTTP transcoder's logging follows the
     * IM layer setting.
     */
    public static void setLogging(boolean b) {
        logging = b;
        TranscoderLogger.setLoging(logging);
    }

    public static void setLogPackets(boolean logPackets) {
        IMLayerSettings.logPackets = logPackets;
    }

    public static void setProperties(Properties properties) {
        IMLayerSettings.properties = properties;
    }


    public static PacketSender getStatusListener() {
        return statusListener;
    }

    public static MessageQueueManager getDeviceQueue() {
        return deviceQueue;
    }

    public static PacketProcessorThread getPacketProcessor() {
        return packetProcessor;
    }

    public static synchronized void setStatusListener(PacketSender statusListener) {
        IMLayerSettings.statusListener = statusListener;
    }

    public static void setDeviceQueue(MessageQueueManager deviceQueue) {
        IMLayerSettings.deviceQueue = deviceQueue;
    }

    public static void setPacketProcessor(PacketProcessorThread packetProcessor) {
        IMLayerSettings.packetProcessor = packetProcessor;
    }

    public static boolean isSRPControl() {
        return srpControl;
    }

    public static void setSrpControl(boolean b) {
        srpControl = b;
    }

    public static EnhancedHttpClient getHttpClient() {
        return IMLayerSettings.httpClient;
    }
}
