/*
 * Declares the push service contract. Submissions enter through submit and reach a device through
 * deliver; failures come back through onDeliveryError, and cancelPush withdraws a queued push.
 * Implementations expose their dispatcher, scheduler and connection pool, answer commands through
 * handleCommand, and open outbound HTTP connections for a request and destination. The constants
 * give the service's registration name, a domain suffix and property names for choosing transport
 * and application.
 */
package net.rim.web.server.service.push;

import java.net.HttpURLConnection;

import net.rim.shared.command.CommandResult;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.service.Service;
import net.rim.shared.service.ServiceException;
import net.rim.web.retrieval.ProtocolConstants;
import net.rim.web.retrieval.protocol.HttpRequest;
import net.rim.web.server.service.push.command.PushSubmitResult;
import net.rim.web.server.service.push.command.PushSubmission;

/**
 * Push Service interface definition.
 */
public interface PushService extends Service, ProtocolConstants
{
    public static final String SERVICE_NAME = "PUSH";

    public static final String PPG_DOMAIN = "@ppg.example";

    public static final String TRANSPORT_NAME = "TRANSPORT";
    public static final String APPLICATION_PREFERRED = "APPLICATION-PREFERRED";
    public static final String APPLICATION_NAME = "APPLICATION";

    /**
     * Handles a submitted push request.
     */
    public PushSubmitResult submit(PushSubmission rpp) throws ServiceException;

    public CommandResult handleCommand(String id, String type, String[] args, HttpRequest request)
        throws ServiceException;

    public boolean isRunning();

    public PushDispatcher getDispatcher();
    public PushScheduler getScheduler();
    public PushConnectionPool getConnectionPool();

    /**
     * deliver receives the original submission, the per-device notification and the device
     * storage, and throws PushDeliveryMethodException when the delivery method cannot be used.
     */
    public void deliver(PushSubmission rpp, CoverageNotification push,
                        DeviceStorage deviceStorage) throws PushDeliveryMethodException;

    public void onDeliveryError(CoverageNotification push, Throwable t, boolean retry);

    /**
     * Handles a push queue object cancelation.
     */
    public void cancelPush(CoverageNotification notification);

    /**
     * Open an HttpURLConnection for the given request and destination.
     */
    public HttpURLConnection openConnection(HttpRequest request, String destinationString, int destinationAddress)
        throws ServiceException;

    public void shutdown();

    public void setLogging(String id, boolean logging);
}
