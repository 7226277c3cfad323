package net.rim.protocol.iplayer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.proxy.server.protocol.ip.thread.HttpClientTimeoutThread;
import net.rim.ippp.proxy.server.protocol.ip.thread.DatagramPacketSender;
import net.rim.ippp.proxy.server.protocol.ip.logging.ProxyLogger;
import net.rim.ippp.proxy.server.protocol.ip.queue.SendingQueueManager;
import net.rim.ippp.proxy.server.protocol.ip.queue.ReceivingQueueManager;
import net.rim.ippp.proxy.server.gateway.core.connection.ServerContext;
import net.rim.ippp.proxy.server.common.io.nio.selector.SelectorThread;

/**
 * Shares the IP layer objects with the servers, serverContexts and connectionHandlers.
 */

public class IPLayerSharedData {
    /**
     * All state is static and shared by the whole layer. Fields filled by setters stay null until
     * the layer sets them.
     */
    private static SelectorThread selectorThread;
    private static Hashtable connections;
    private static List connectionKeys;
    private static IPLayerProtocol ipLayerProtocol;
    private static DatagramPacketSender datagramPacketSender;
    private static ReceivingQueueManager receivingQueueManager;
    private static SendingQueueManager sendingQueueManager;
    private static Properties properties;
    private static boolean loggingOn;
    private static boolean loadTesting;
    private static boolean layerStopping;
    /**
     * Limit used until setNumberOfActiveQueues changes it.
     */
    private static long numberOfActiveQueues = 2000L;

    private static String lastUnacceptHeader = null;
    /**
     * null means no unaccept header is configured; disallowType then filters nothing.
     */
    private static Set<String> unacceptTypes = null;
    private static String lastKeepAcceptHeader = null;
    private static Set<String> keepAcceptTypes = null;
    /**
     * Guards the parsed type sets and the header strings they were built from.
     */
    private static Object lock = new Object();
    private static HttpClientTimeoutThread httpClientTimeoutThread;

    /**
     * Gets the singleton instance of the SelectorThread, creating and starting it on first use.
     *
     * @return SelectorThread
     */
    public synchronized static SelectorThread getSelectorThread() throws IOException {
        // Created lazily under the class lock, so at most one selector thread is started. It joins
        // the layer's thread group when the protocol and its group exist, and the default group
        // otherwise.
        if (selectorThread == null) {
            if (getIPLayerProtocol() != null && getIPLayerProtocol().threadGroup != null) {
                selectorThread = new SelectorThread(getIPLayerProtocol().threadGroup, "SelectorThread");
            } else {
                selectorThread = new SelectorThread("SelectorThread");
            }
            selectorThread.start();
        }
        return selectorThread;
    }

    /**
     * Contains the serverContextID and serverContext pairs for connections.
     * Key = serverContextID (String)
     * Element = ServerContext serverContext
     */
    public synchronized static Hashtable getConnections() {
        if (connections == null) {
            connections = new Hashtable();
        }
        return connections;
    }

    /**
     * Adds a serverContextID and serverContext pair to the connections hashtable
     * Key = serverContextID (String)
     * Element = ServerContext serverContext
     */
    public static void addConnection(String serverContextId, ServerContext serverContext) {
        // connections and connectionKeys are created only by getConnections() and
        // getConnectionKeys(), so both must have been called before this.
        connections.put(serverContextId, serverContext);
        synchronized (connectionKeys) {
            connectionKeys.add(serverContextId);
            // Wakes any thread waiting on the key list.
            connectionKeys.notifyAll(); // notify that key has been added.
        }
    }

    /**
     * Contains keys in the order they were added to use for looping through connections.
     */
    public synchronized static List getConnectionKeys() {
        if (connectionKeys == null) {
            // Keeps insertion order, which the Hashtable does not, so callers can walk connections
            // in the order they were added.
            connectionKeys = new ArrayList();
        }
        return connectionKeys;
    }

    /**
     * Gets datagram packet sender.
     *
     * @return DatagramPacketSender datagram packet sender
     */
    public static DatagramPacketSender getDatagramPacketSender() {
        return datagramPacketSender;
    }

    /**
     * Gets ip layer protocol.
     *
     * @return IPLayerProtocol ip layer protocol
     */
    public static IPLayerProtocol getIPLayerProtocol() {
        return ipLayerProtocol;
    }

    /**
     * Get properties
     * @return properties
     */
    public static Properties getProperties() {
        return properties;
    }

    /**
     * Gets receiving queue manager
     *
     * @return ReceivingQueueManager
     */
    public static ReceivingQueueManager getReceivingQueueManager() {
        return receivingQueueManager;
    }

    /**
     * Gets sending queue manager
     *
     * @return SendingQueueManager - Sending queue manager
     */
    public static SendingQueueManager getSendingQueueManager() {
        return sendingQueueManager;
    }

    /**
     * Is layer stopping
     *
     * @return boolean is stopping
     */
    public static boolean isLayerStopping() {
        return layerStopping;
    }

    /**
     * Is load testing
     * @return boolean load testing
     */
    public static boolean isLoadTesting() {
        return loadTesting;
    }

    /**
     * Is logging on
     * @return boolean logging on
     */
    public static boolean isLoggingOn() {
        return loggingOn;
    }

    /**
     * Sets datagram packet sender
     *
     * @param sender datagram packet sender
     */
    public synchronized static void setDatagramPacketSender(DatagramPacketSender sender) {
        datagramPacketSender = sender;
    }

    /**
     * Sets ip layer protocol
     *
     * @param ipLayerProtocol ip layer protocol
     */
    public synchronized static void setIPLayerProtocol(IPLayerProtocol ipLayerProtocol) {
        IPLayerSharedData.ipLayerProtocol = ipLayerProtocol;
    }

    /**
     * Sets layer stopping
     * @param isStopping layer is stopping
     */
    public static void setLayerStopping(boolean isStopping) {
        layerStopping = isStopping;
        // Forwarded only if the selector thread already exists. A thread created later does not
        // get this value here.
        if (selectorThread != null)
            selectorThread.setStopped(layerStopping);
    }

    public static void setLoadTesting(boolean load) {
        loadTesting = load;
    }

    /**
     * Sets whether logging is on.
     *
     * @param logging
     */
    public static void setLoggingOn(boolean logging) {
        loggingOn = logging;
    }

    /**
     * Sets properties.
     *
     * @param properties
     */
    public static void setProperties(Properties properties) {
        IPLayerSharedData.properties = properties;
    }

    /**
     * Sets Receiving Queue Manager.
     *
     * @param rcvQueueManager receiving queue manager
     */
    public static void setReceivingQueueManager(ReceivingQueueManager rcvQueueManager) {
        receivingQueueManager = rcvQueueManager;
    }

    /**
     * Sets Sending Queue Manager.
     *
     * @param ssQueueManager sending queue manager
     */
    public static void setSendingQueueManager(SendingQueueManager ssQueueManager) {
        sendingQueueManager = ssQueueManager;
    }

    /**
     * Gets number of active queues.
     * @return long number of active queues
     */
    public static long getNumberOfActiveQueues() {
        return numberOfActiveQueues;
    }

    /**
     * Sets number of active queues
     *
     * @param queues
     */
    public static void setNumberOfActiveQueues(long queues) {
        if (numberOfActiveQueues != queues) {
            // Logs only when the limit actually changes; repeating the same value is silent.
            ProxyLogger.log(3, "IPPP: " + ProxyLogger.getResource("RECV_QUEUE_LIMIT") + queues);
        }
        numberOfActiveQueues = queues;
    }

    /**
     * Returns true if any accept restrictions have been defined in the configuration
     *
     * @return true if any accept restrictions have been defined
     */
    public static boolean areUnacceptedTypes() {
        // Also true for an empty header: "".split(",") yields one empty element, so the set holds
        // "" instead of being null.
        return unacceptTypes != null;
    }

    /**
     * Reloads the unaccepted and kept accept types from RimPublicProperties when the
     * configured headers have changed.
     */
    public static void updateUnacceptTypes() {
        synchronized (lock) {
            RimPublicProperties properties = RimPublicProperties.getInstance();
            // An absent property clears both the cached text and the set, which turns filtering
            // off.
            if (properties.getProperty("application.handler.http.unacceptHeader") == null) {
                lastUnacceptHeader = null;
                unacceptTypes = null;
            } else {
                // Re-parses only when the text differs from the last parsed one. equals(null) is
                // false, so the first call always parses.
                if (!properties.getProperty("application.handler.http.unacceptHeader").equals(lastUnacceptHeader)) {

                    lastUnacceptHeader = properties.getProperty("application.handler.http.unacceptHeader");
                    String[] elements = lastUnacceptHeader.split(",");
                    unacceptTypes = new HashSet(elements.length);
                    for (int i = 0; i < elements.length; ++i) {
                        String mediaTypeRange = elements[i];
                        int pos = mediaTypeRange.indexOf(';');
                        if (pos != -1) {
                            mediaTypeRange = mediaTypeRange.substring(0, pos);
                        }
                        unacceptTypes.add(mediaTypeRange.trim());
                    }
                }
            }

            // The keep list is handled the same way. Its exact types are exempt from wildcard
            // rejection.
            if (properties.getProperty("application.handler.http.keepAcceptHeader") == null) {
                lastKeepAcceptHeader = null;
                keepAcceptTypes = null;
            } else {
                if (!properties.getProperty("application.handler.http.keepAcceptHeader").equals(lastKeepAcceptHeader)) {

                    lastKeepAcceptHeader = properties.getProperty("application.handler.http.keepAcceptHeader");
                    String[] elements = lastKeepAcceptHeader.split(",");
                    keepAcceptTypes = new HashSet(elements.length);
                    for (int i = 0; i < elements.length; ++i) {
                        String mediaTypeRange = elements[i];
                        int pos = mediaTypeRange.indexOf(';');
                        if (pos != -1) {
                            mediaTypeRange = mediaTypeRange.substring(0, pos);
                        }
                        keepAcceptTypes.add(mediaTypeRange.trim());
                    }
                }

            }

        }
    }

    /**
     * If content type (in the header) supplied is not acceptable by filter the function returns true and false otherwise.
     *
     * @param contentType content type to be checked
     * @return true if the current content type should be filtered out and false otherwise
     */
    public static boolean disallowType(String contentType) {
        boolean retVal = false;
        if (unacceptTypes != null) {
            int pos = contentType.indexOf(';');
            String mediaType, mediaTypeRange;
            if (pos == -1) {
                mediaType = contentType.trim();
            } else {
                mediaType = contentType.substring(0, pos).trim();
            }
            mediaTypeRange = getMediaRange(mediaType);
            synchronized (lock) {
                if (unacceptTypes.contains(mediaType) == true) {
                    retVal = true;
                } else {
                    if ((keepAcceptTypes != null) && (keepAcceptTypes.contains(mediaType))) {

                        // keep mediaType

                    } else {
                        if (unacceptTypes.contains(mediaTypeRange + "/*")) {
                            retVal = true;
                        }
                    }
                }
            }
        }
        return retVal;
    }

    /**
     * Returns the configured maximum number of kilobytes to send for the supplied content type,
     * falling back to its media range ("type/*"); -1 is returned if no such property is found.
     *
     * @param contentType
     * @return int maximum number of kilobytes to send for the supplied content type, or -1 if none is configured.
     */
    public static int getMaxKBytes(String contentType) {
        int iMaxKByteStringInt;
        int result = -1;
        if (contentType != null) {
            int pos;
            contentType = contentType.trim();
            pos = contentType.indexOf(';');
            if (pos != -1) {
                contentType = contentType.substring(0, pos);
            }
            iMaxKByteStringInt = RimPublicProperties.getInstance().getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend." + contentType, -1);
            if (iMaxKByteStringInt == -1) {
                try {
                    String mediaTypeRange = contentType;
                    mediaTypeRange = getMediaRange(mediaTypeRange);
                    mediaTypeRange = mediaTypeRange + "/*";
                    iMaxKByteStringInt = RimPublicProperties.getInstance().getIntProperty("IPPP.connection.MaxNumberOfKBytesToSend." + mediaTypeRange, -1);
                } catch (Exception stringOutOfBound) {
                }
            }
            if (iMaxKByteStringInt != -1) {
                result = iMaxKByteStringInt;
            }
        }
        return result;
    }

    /**
     * Returns the media range for contentType
     *
     * @param contentType
     * @return the media range for contentType
     */
    private static String getMediaRange(String contentType) {
        int pos;
        String retVal = contentType;
        // Text before the first '/', or the whole string if there is none. For example,
        // "image/png" gives "image" and "text" stays "text".
        pos = contentType.indexOf('/');
        if (pos != -1) {
            retVal = contentType.substring(0, pos);
        }
        return retVal;
    }

    /**
     * Sets the thread that times out HTTP client connections.
     * @param httpClientTimeoutThread
     */
    public static void setHttpClientTimeoutThread(HttpClientTimeoutThread httpClientTimeoutThread) {
        IPLayerSharedData.httpClientTimeoutThread = httpClientTimeoutThread;
    }

    public static HttpClientTimeoutThread getHttpClientTimeoutThread() {
        return httpClientTimeoutThread;
    }

}
