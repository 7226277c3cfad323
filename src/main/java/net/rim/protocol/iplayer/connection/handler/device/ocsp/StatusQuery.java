package net.rim.protocol.iplayer.connection.handler.device.ocsp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.connection.handler.device.ocsp.certstatus.CertStatusLogger;

/**
 * Class used to process the received client request
 * and to write the response message.
 */
class StatusQuery
{
    public StatusQuery()
    {
    }

    /**
     * @param stream
     *            to read from
     * @return true if the read succeeded
     */
    public boolean readFrom(DataInputStream stream)
    {
        try
        {
            // Wire layout is the shared pool, then one unsigned count byte, then that many
            // provider requests that all decode against that pool.
            requestCodec = new ByteArrayPool();
            requestCodec.read(stream);
            int numProviders = stream.readByte() & 0xff;
            // A request naming zero providers is treated as a failed read.
            if (numProviders == 0)
            {
                return false;
            }
            while (numProviders-- > 0)
            {
                ProviderRequest request = new ProviderRequest(requestCodec);
                request.readFrom(stream);
                requests.addElement(request);
            }
        } catch (IOException ioe)
        {
            // On a partial read the requests already decoded stay in the list.
            return false;
        }
        return true;
    }

    /**
     * @param stream
     *            to write to
     * @return true if the write succeeded
     */
    public boolean writeTo(DataOutputStream stream)
    {
        try
        {
            int numResponses = responseTable.groupByProvider();
            // With no responses, nothing at all is written to the stream.
            if (numResponses == 0)
            {
                return false;
            }
            // The pool is written before the responses because their value tables refer to it by
            // index.
            ByteArrayPool pool = responseTable.getResults();
            pool.write(stream);
            // Only the low 8 bits are written, so the response count must stay within 255.
            stream.writeByte(numResponses);
            Enumeration responses = responseTable.getProviderStatuses();
            if (responses != null)
            {
                while (responses.hasMoreElements())
                {
                    ProviderRequest response = (ProviderRequest) responses.nextElement();
                    response.writeTo(stream);
                }
            }
        } catch (IOException t)
        {
            CertStatusLogger.logStackTraceOfThrowable(t);
            return false;
        }
        return true;
    }

    /**
     * Execute the client requests by calling the appropriate providers.
     * After this method has been called, the results can be read using writeTo(stream).
     * 
     * @return true if query succeeded
     */
    public boolean execute()
    {
        CertStatusLogger.log(LogHelper.getResource("EV_BEGINNING_QUERY") + " " + requests.size() + " " + LogHelper.getResource("EV_PROVIDERS"));
        responseTable = new StatusCollector();
        boolean providerInvoked = false;
        // Unknown provider IDs are skipped. Reaching the thread cap stops further starts, but the
        // query still waits for workers already running.
        Enumeration providerSubqueries = requests.elements();
        while (providerSubqueries.hasMoreElements())
        {
            ProviderRequest request = (ProviderRequest) providerSubqueries.nextElement();
            ProxyStatusProvider provider = ProxyStatusProvider.getProvider(request.getProviderId());
            if (provider == null)
            {
                continue;
            }
            if (!startProvider(provider, request, responseTable))
            {
                break;
            }
            providerInvoked = true;
        }
        // If no provider was started, the method returns without waiting.
        if (!providerInvoked)
        {
            return false;
        }
        awaitCompletion();
        return true;
    }

    /**
     * Start a provider on the client request.
     * 
     * @return true if a new thread was started
     */
    private boolean startProvider(ProxyStatusProvider provider, ProviderRequest request, StatusCollector results)
    {
        synchronized (lock)
        {
            // threadCount is never lowered in this class, so MAX_THREADS limits the total threads
            // started by one query, not just concurrent ones.
            if (threadCount >= MAX_THREADS)
            {
                CertStatusLogger.log(LogHelper.getResource("EV_STATUS_THREADS_CAPPED") + " " + MAX_THREADS + " " + LogHelper.getResource("EV_SIMULTANEOUS_THREADS"));
                return false;
            }
            // Each worker records into its own fresh response without a pool. Only StatusCollector
            // is shared between workers.
            ProviderRequest response = new ProviderRequest(provider.getProviderId(), null);
            ProviderWorker worker = new ProviderWorker(this, provider, request, response, results);
            // Both counters are raised under the lock before start(). A worker that finishes at
            // once blocks on the lock, so it cannot drop activeThreads to zero before it has been
            // counted.
            ++activeThreads;
            ++threadCount;
            worker.start();
        }
        return true;
    }

    /**
     * Wait until all the threads are done.
     */
    private void awaitCompletion()
    {
        synchronized (lock)
        {
            // If every worker has already finished, there is no wait. Otherwise the last worker's
            // notifyAll under the same lock ends it. The count is tested again after any wakeup
            // or interrupt, so the results are not read while workers still run.
            while (activeThreads > 0)
            {
                try
                {
                    lock.wait();
                } catch (InterruptedException ie)
                {
                }
            }
        }
    }

    private ByteArrayPool requestCodec = null;
    private Vector requests = new Vector();
    private StatusCollector responseTable = null;
    Object lock = new Object();
    int activeThreads = 0;
    private int threadCount = 0;

    /** Maximum number of provider threads started per query. */
    private static final int MAX_THREADS = 10;
}
