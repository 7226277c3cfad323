package net.rim.ippp.push;

import java.net.HttpURLConnection;

import net.rim.web.server.service.push.PushDeliveryMethodException;
import net.rim.web.server.service.push.exception.PushServiceUnavailableException;
import net.rim.ippp.push.submit.PushProtocolBase;
import net.rim.ippp.push.submit.PushSubmission;
import net.rim.ippp.command.CommandResult;
import net.rim.ippp.mds.server.core.service.PushServiceException;
import net.rim.ippp.mds.server.core.service.Service2;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpRequest;

/**
 * Defines the members uniquely applicable to a push IPPP service, in addition to the defined
 * set of IPPP service attributes.
 */
public interface PushService2 extends Service2, ProtocolConstants {
    /**
     * Interface fields are implicitly public, static and final. Implementers of PushService2 use
     * them unqualified.
     */
    String PUSH_TYPE = "PUSH";
    /**
     * findAllByPushId appends this after "<destination> %". The resulting LIKE pattern matches
     * child push IDs that end in this suffix.
     */
    String DOMAIN_SUFFIX = "@pushgateway.example";
    String SEPARATOR = "$";

    /** Delivery confirmation types. */
    String TRANSPORT_TYPE = "TRANSPORT";
    String APPLICATION_PREFERRED_TYPE = "APPLICATION-PREFERRED";
    String APPLICATION_TYPE = "APPLICATION";

    PushProtocolBase process(PushSubmission request) throws PushServiceException;

    CommandResult sendRequest(String address, String location, String[] credentials, HttpRequest request)
        throws PushServiceException;

    boolean isRunning2();

    /**
     * Retrieves the push message database
     *
     * @return The push message database
     */
    PushMessageDatabase getDatabase();

    /**
     * Retrieves the push message cache
     *
     * @return The push message cache
     */
    PushMessageCache getCache();

    /**
     * Retrieves the delay thread.
     *
     * @return The delay thread
     */
    DelayedDeliveryThread getScheduler();

    /**
     * Retrieves the suspended delivery thread.
     *
     * @return The suspended delivery thread
     */
    SuspendedDeliveryThread getQueue();

    /**
     * Delivers a message of the given submission.
     */
    void deliver(PushSubmission submission, DeliveryRecord message) throws PushDeliveryMethodException;

    void reportFailure(DeliveryRecord message, Throwable e, boolean retry);

    void schedule(DeliveryRecord message);

    HttpURLConnection openConnection2(HttpRequest request, String destination, int defaultPort) throws PushServiceException;

    void start();

    void setEnabled(String type, boolean enabled);

    void stop() throws PushServiceUnavailableException;

    void flush();

    boolean isActive();
}
