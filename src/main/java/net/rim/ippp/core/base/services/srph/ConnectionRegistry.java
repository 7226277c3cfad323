/*
 * Static registry shared by the SRPH service threads. It holds the protocol, the configuration,
 * the stop and logging flags, the outbound dispatcher, the flow-control status handler, and a map
 * from content id to each client's sender thread. SrphServerThread fills in the dispatcher and
 * status handler, and the protocol must be set before that because OutboundDispatcher reads it
 * when built. Client handlers register their sender under the content id after the handshake and
 * remove it when their connection fails, while the server, handler and sender loops poll the
 * stopping flag to end.
 */
package net.rim.ippp.core.base.services.srph;

import java.util.Hashtable;
import java.util.Properties;

import net.rim.ippp.server.core.protocols.srph.flowcontrol.FlowControlSender;
import net.rim.ippp.core.base.services.srph.threads.ClientSenderThread;
import net.rim.ippp.core.base.services.srph.threads.OutboundDispatcher;
import net.rim.protocol.srph.SRPHprotocol;

/**
 * This class hold global variables needed for GME service to operate.
 */
public class ConnectionRegistry {
    private static SRPHprotocol protocol;
    private static Properties config;
    private static boolean stopping;
    private static boolean logging;
    private static OutboundDispatcher sender;
    private static FlowControlSender statusHandler;
    /**
     * Hashtable keyed by content id string with ClientSenderThread values; Hashtable synchronizes
     * each call and rejects null keys and values with NullPointerException.
     */
    private static Hashtable clients;

    static {
        clients = new Hashtable();
    }

    public static void setProtocol(SRPHprotocol prot) {
        protocol = prot;
    }

    /**
     * Get the SRPH protocol instance.
     * 
     * @return SRPH protocol instance.
     */
    public static SRPHprotocol getProtocol() {
        return protocol;
    }

    /**
     * Retrieve a flag whether server is stopping.
     * 
     * @return flag whether server is stopping.
     */
    public static boolean isStopping() {
        return stopping;
    }

    /**
     * Retrieve a flag whether logs are being created.
     * 
     * @return a flag whether logs are being created.
     */
    public static boolean isLogging() {
        return logging;
    }

    /**
     * Set a flag whether logs should be created.
     * 
     * @param logging
     *            a flag whether logs should be created.
     */
    public static void setLogging(boolean logging) {
        ConnectionRegistry.logging = logging;
    }

    /**
     * Update the stopping flag.
     * 
     * @param s
     *            new value; true if server is stopping, false if not.
     */
    public static void setStopping(boolean s) {
        // Setting this to true makes the polling loops exit at their next check; nothing here
        // interrupts a blocked read or accept.
        stopping = s;
    }

    /**
     * Service configuration.
     * 
     * @return config properties.
     */
    public static Properties getConfig() {
        return config;
    }

    /**
     * Set the service configuration.
     */
    public static void setConfig(Properties props) {
        config = props;
    }

    /**
     * Get the OutboundDispatcher instance.
     * 
     * @return OutboundDispatcher instance.
     */
    public static OutboundDispatcher getSender() {
        return sender;
    }

    /**
     * Set the OutboundDispatcher instance.
     * 
     * @param v
     *            OutboundDispatcher instance.
     */
    public static synchronized void setSender(OutboundDispatcher v) {
        sender = v;
    }

    /**
     * Get the acknowledgement instance.
     * 
     * @return instance.
     */
    public static FlowControlSender getStatusHandler() {
        return statusHandler;
    }

    /**
     * Set acknowledgement instance.
     * 
     * @param sa
     *            acknowledgement instance.
     */
    public static void setStatusHandler(FlowControlSender sa) {
        statusHandler = sa;
    }

    /**
     * Register a client in the registry.
     * 
     * @param clientId
     *            identifier of the client
     * @param sender
     *            thread reference, sending data to the client
     */
    public static void registerClient(String clientId,
            ClientSenderThread sender) {
        // A second registration under the same id replaces the earlier reference, and the replaced
        // thread is not stopped here.
        clients.put(clientId, sender);
    }

    /**
     * Get the ClientSenderThread instance to which the packet should be sent to.
     * 
     * @param clientId
     *            identifier of the client.
     * @return thread sending data to the client
     */
    public static ClientSenderThread getClient(String clientId) {
        // Returns null when no sender is registered for the id.
        return (ClientSenderThread) clients.get(clientId);
    }

    /**
     * Unregister client from the registry.
     * 
     * @param clientId
     *            identifier of the client.
     */
    public static void unregisterClient(String clientId) {
        // Removes only the map entry; stopping the thread is up to the caller, as
        // SrphClientHandler does with stopSending.
        clients.remove(clientId);
    }
}
