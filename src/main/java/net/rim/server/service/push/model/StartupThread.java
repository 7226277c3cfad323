/*
 * Runs the push service's startup on its own thread. In relay mode it first waits, checking about
 * once a second, until the "SRP Protocol" connection exists and is in BUSY_STATE. It then starts,
 * in this order, the connector, the storage service, the storage status listeners and the
 * transport. The thread writes the service's shared state and relayConnected fields and holds
 * lock2's write lock while it waits. Each step's failure is logged and the next step still runs.
 */
package net.rim.server.service.push.model;

import java.util.concurrent.TimeUnit;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.server.service.push.handler.PushException;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.srp.ConnectionState;
import net.rim.shared.srp.SrpConnection;
import net.rim.shared.srp.SrpRegistry;
import net.rim.utility.cache.base.CacheException;

/**
 * Provides background startup of <code>MessageSource</code> objects
 */
class StartupThread extends Thread
{
    final DataPushService service;

    /**
     * Constructs a <code>StartupThread</code> for the specified
     * <code>DataPushService</code>
     *
     * @param service a <code>DataPushService</code> upon which to invoke startup
     */
    StartupThread(DataPushService service)
    {
        this.service = service;
    }

    /**
     * Starts all <code>MessageSource</code> objects for which resources are available.
     */
    @Override
    public void run()
    {
        SharedLogger.log(LogService.LEVEL_DEBUG, "DataPushService is starting...");

        // Set first, so other code can tell that startup is under way before the relay wait
        // begins.
        service.state = ServiceState.STARTING;

        // Push requires Relay on MDS DC, Relay block mode
        // or Relay stream mode.
        if (MDSMode.isRELAY())
        {
            // The write lock is held for the whole wait and always released in finally, including
            // on interrupt.
            service.lock2.writeLock().lock();
            try
            {
                // If there's no suitable DuplexConnection, wait functionally forever.
                SrpConnection srpConnection = SrpRegistry.findConnection("SRP Protocol");
                // The loop ends only when a connection is found and its state is BUSY_STATE; a
                // null connection or null state keeps it waiting.
                while ((srpConnection == null)
                        || (srpConnection.getState() == null)
                        || (srpConnection.getState() != ConnectionState.BUSY_STATE))
                {
                    SharedLogger.log(LogService.LEVEL_DEBUG, "Relay connection not established. DataPushService waiting...");
                    try
                    {
                        // Waits for a signal or at most one second, then looks the connection up
                        // again, since it may have been replaced or created meanwhile.
                        service.capacityAvailable.await(1, TimeUnit.SECONDS);
                        srpConnection = SrpRegistry.findConnection("SRP Protocol");
                    }
                    catch (InterruptedException e)
                    {
                        SharedLogger.log(LogService.LEVEL_ERROR, e.getMessage());
                        // On interrupt, startup stops here: state stays STARTING, relayConnected
                        // stays false, and nothing else is started.
                        return;
                    }
                }
            }
            finally
            {
                service.lock2.writeLock().unlock();
            }
        }

        // Also set when not in relay mode, where no wait takes place.
        service.relayConnected = true;

        // Start the JMS connector (result transport)
        try
        {
            // start() may throw PushException without declaring it
            if (false)
            {
                // Never runs; it lets the catch clause below compile.
                throw (PushException) null;
            }
            service.connector.start();
            SharedLogger.log(LogService.LEVEL_DEBUG, "The DataPush JMS Transport Sender has started");
        }
        catch (PushException ex)
        {
            // A failed connector start is only logged, and startup goes on to storage.
            service.logTransportError(ex);
        }

        try
        {
            service.storage.start();
            SharedLogger.log(LogService.LEVEL_DEBUG, "The DataPush Storage Service has started");
        }
        catch (ServiceException2 ex)
        {
            service.logStorageError(ex);
        }

        try
        {
            // The service is registered for five statuses: CONFIRMED, FAILED, EXPIRED, RETRY and
            // PORT_CLOSED. If one registration throws, the ones after it are skipped.
            service.storage.registerListener(service.getServiceName(),
                    PushDeliveryStatus.CONFIRMED, service);
            service.storage.registerListener(service.getServiceName(),
                    PushDeliveryStatus.FAILED, service);
            service.storage.registerListener(service.getServiceName(),
                    PushDeliveryStatus.EXPIRED, service);
            service.storage.registerListener(service.getServiceName(),
                    PushDeliveryStatus.RETRY, service);
            service.storage.registerListener(service.getServiceName(),
                    PushDeliveryStatus.PORT_CLOSED, service);
        }
        catch (CacheException ex)
        {
            service.logCacheError(ex);
        }

        // Start the JMS transport
        try
        {
            // start() may throw PushException without declaring it
            if (false)
            {
                throw (PushException) null;
            }
            // Started last, after the connector, storage and listeners have been set up.
            service.transport.start();
            SharedLogger.log(LogService.LEVEL_DEBUG, "The DataPush JMS Transport Receiver has started");
        }
        catch (PushException ex)
        {
            service.logTransportError(ex);
        }

        // Set even when earlier steps failed, since each of those failures was only logged.
        service.state = ServiceState.STARTED;

        SharedLogger.log(LogService.LEVEL_DEBUG, "The DataPush JMS Transport has started and is ready for new push messages.");
        SharedLogger.log(LogService.LEVEL_DEBUG, "DataPushService has started.");
    }
}
