package net.rim.web.server.service.push;

import push.protocol.session.SessionInfo;
import push.protocol.session.SessionRequest;

/**
 * Contract implemented by PushServiceImpl, which PushServiceFactory builds once and shares. The
 * four constants are delivery-type tokens such as "APPLICATION-PREFERRED"; compare them with
 * equals, not ==. Through ProtocolConstants every implementer also inherits that interface's
 * constants. logFailure differs from logError only by its adminOnly flag.
 */
public interface PushService extends net.rim.shared.service.Service, net.rim.web.retrieval.ProtocolConstants {

    //* delivery type: push
    public static final String PUSH_TYPE = "PUSH";

    //* delivery type: transport
    public static final String TRANSPORT_TYPE = "TRANSPORT";

    //* delivery type: application preferred
    public final static String APPLICATION_PREFERRED_TYPE = "APPLICATION-PREFERRED";

    //* delivery type: application
    public final static String APPLICATION_TYPE = "APPLICATION";

    /**
     * [ SERVICE-SPECIFIC ]
     * Handles the protocol request to open a push session.
     *
     * @param openRequest the session request.
     * @return an object containing info about the session
     * @throws ServiceException
     */
    public SessionInfo openSession(SessionRequest openRequest) throws net.rim.shared.service.ServiceException;

    /**
     * [ SERVICE-SPECIFIC ]
     * Handles protocol requests to the mobile pushing service.
     *
     * @param docType the push request.
     * @param request the HTTP request.
     * @throws ServiceException
     */
    public void handleRequest(net.rim.web.server.service.push.PushRequest docType, net.rim.web.retrieval.protocol.HttpRequest request) throws net.rim.shared.service.ServiceException;

    /**
     * [ SERVICE-SPECIFIC ]
     * Gets the status of the service
     *
     * @return true - if the service is running else false.
     */
    public boolean isRunning();

    /**
     * [ SERVICE-SPECIFIC ]
     * Gets the service stats
     *
     * @return the stats for this service.
     */
    public net.rim.web.server.service.push.PushServiceStats getStats();

    /**
     * [ SERVICE-SPECIFIC ]
     * Gets the service manager.
     *
     * @return the service manager.
     */
    public net.rim.web.server.service.push.PushServiceManager getManager();

    /**
     * Generic method, logs the specified error message for this service.
     *
     * @param facility the message identifier.
     * @param cause the error that occurred.
     * @param msg the error message.
     */
    public void logError(String facility, Throwable cause, String msg);

    /**
     * Generic method, logs the specified failure message for this service.
     *
     * @param facility the message identifier.
     * @param cause the error that occurred.
     * @param msg the error message.
     */
    public void logFailure(String facility, Throwable cause, String msg, boolean adminOnly);

    /**
     * Performs a clean halt of this service.
     */
    public void stop();
}
