/*
 * Runs one status provider on one request in its own thread, for a StatusQuery. The provider fills
 * a private response object, and that object is merged into the shared StatusCollector only when
 * the provider returns true. Afterwards the worker lowers the query's active-thread count under
 * the query's lock and wakes the waiting query once the count reaches zero.
 */
package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.certstatus.CertStatusLogger;

/**
 * Class used to call ProxyStatusProvider#processStatusRequest(...)
 * in a thread.
 */
class ProviderWorker extends Thread 
{
    public ProviderWorker(StatusQuery query, ProxyStatusProvider provider, ProviderRequest request, ProviderRequest response, StatusCollector results)
    {
        super();
        owner = query;
        this.provider = provider;
        this.request = request;
        this.response = response;
        this.results = results;
    }

    @Override
    public void run()
    {
        CertStatusLogger.log(LogHelper.getResource("EV_STATUS_PROVIDER_STARTED") + provider.toString());
        try
        {
            boolean ok = provider.processStatusRequest(request, response);
            if (ok)
            {
                results.applyProviderStatus(response);
            }
        } catch (Throwable t)
        {
            CertStatusLogger.logStackTraceOfThrowable(t);
        }
        // This is reached even when the provider throws, so awaitCompletion is not left waiting on
        // a worker that failed.
        synchronized (owner.lock)
        {
            if (--owner.activeThreads == 0)
            {
                owner.lock.notifyAll();
            }
        }
    }

    private ProxyStatusProvider provider;
    private ProviderRequest request;
    private ProviderRequest response;
    private StatusCollector results;
    final StatusQuery owner;
}
