package net.rim.web.server.service.push;

import java.net.HttpURLConnection;

import net.rim.shared.command.CommandData;
import net.rim.shared.service.ManagedService;
import net.rim.shared.service.ServiceException2;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.push2.PushCommand;
import net.rim.web.server.service.push2.PushStatusCommand;
import net.rim.web.server.service.push.exception.DeliveryException;
import net.rim.web.server.service.push.exception.PushNotReadyException;

/**
 * This interface is implemented by PushService objects.
 */
public interface PushService extends ManagedService, ProtocolConstants
{
    /** The name of the service ("PUSH"). */
    public static final String serviceName = "PUSH";

    /** 
     * Domain appended to pushIds that carry a destination.
     */
    public static final String PUSH_DOMAIN = "@ppg.gateway.example";

    /** 
     * Prefix marking a destination as internal.
     */
    public static final String DEVICE_PREFIX = "$";

    /** Destination type "TRANSPORT". */
    public static final String TRANSPORT_TYPE = "TRANSPORT";

    /** Destination type "APPLICATION-PREFERRED". */
    public static final String APPLICATION_PREFERRED_TYPE = "APPLICATION-PREFERRED";

    /** Destination type "APPLICATION". */
    public static final String APPLICATION_TYPE = "APPLICATION";

    /**
     * Handles a push session.
     * @param cmd A PushCommand object
     * @return A PushStatusCommand object
     */
    public PushStatusCommand createSession(PushCommand cmd);
    
    /**
     * Sends a request.
     * @param protocol The protocol associated with the request
     * @param srpId The SRP ID of the MDS Server
     * @param args Additional request values
     * @param request The client request
     */
    public CommandData sendRequest(String protocol, String srpId, String[] args, HttpRequest request) throws ServiceException2;

    /**
     * Get persistent message store.
     * @return PushDatabase
     */
    public PushDatabase getDataAccess();

    /** 
     * Gets the in-memory message store. 
     * @return PushMessageStore
     */
    public PushMessageStore getMessageStore();

    /** 
     * Gets the delayed delivery thread. 
     * @return DelayedDeliveryThread
     */
    public DelayedDeliveryThread getDelayedThread();

    /** 
     * Gets the suspended delivery thread. 
     * @return SuspendedDeliveryThread
     */
    public SuspendedDeliveryThread getSuspendedThread();

    /** 
     * Delivers the message to its destination.
     * @param cmd 
     * @param msg 
     */
    public void deliver(PushCommand cmd, PushMessage2 msg) throws DeliveryException;

    /** 
     * Handles a failed delivery of the message.
     * @param pushMessage 
     * @param requeue Whether or not to requeue the message
     */
    public void handleFailure(PushMessage2 pushMessage, Throwable t, boolean requeue);

    /**
     * Persists the message to the push database. 
     */
    public void persistMessage(PushMessage2 tmpMessage);

    /**
     * Opens a connection for the request.
     * @param req The request
     * @param srpId The SRP ID of the MDS Server
     * @return The opened connection
     */
    public HttpURLConnection openConnection2(HttpRequest req, String srpId) throws ServiceException2;

    /** 
     * Sets the suspension status of a specific MDS Server.
     * @param id The SRP ID of the MDS Server
     * @param isSuspended Whether the MDS Server is suspended
     */
    public void setSuspended(String id, boolean isSuspended);

    /** 
     * Checks whether the delivery queues are over their limit.
     */
    public void checkQueueLimit() throws PushNotReadyException;

    /**
     * Tallies the number of push messages delivered for the purpose of enforcing push flow control.
     */
    public void countDelivery();

    /** 
     * Determines if the system is configured for push delivery.
     * @return True if push is properly configured, false if not
     */
    public boolean isReady();

    /**
     * Registers devices.
     * @param addresses The addresses to register
     */
    public void registerDevice(String addresses);

}
