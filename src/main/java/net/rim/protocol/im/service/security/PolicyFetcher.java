/*
 * Caches the policy document fetched by HTTP GET from the configured endpoint and renews it.
 * getPolicy returns the cached copy until it expires, while a RefreshPolicyTask scheduled after
 * each fetch calls fetchPolicy with force set, ahead of expiry. One lock serialises all fetches,
 * so concurrent callers never send parallel requests.
 */
package net.rim.protocol.im.service.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;

class PolicyFetcher
{
    private final Lock lock;
    private PolicyDocument policy;
    private Object refreshHandle;

    final SecurityClient manager;

    PolicyFetcher( final SecurityClient manager )
    {
        this.manager = manager;
        lock = new ReentrantLock();
    }

    PolicyDocument getPolicy() throws IOException
    {
        return fetchPolicy( false );
    }

    PolicyDocument fetchPolicy( boolean force ) throws IOException
    {
        lock.lock();
        try
        {
            // Requests only when forced, when nothing is cached, or once the cached expiry has
            // passed; otherwise no request is made.
            if( force || ( policy == null ) || policy.getExpiry().isPast() )
            {
                final GetMethod getMethod = new GetMethod( manager.getConfig().getEndpointUrl() );
                try
                {
                    manager.httpClient.executeMethod( getMethod );

                    // A non-200 status throws before parsing, which keeps the old policy and its
                    // pending refresh.
                    if( getMethod.getStatusCode() != HttpStatus.SC_OK )
                    {
                        throw new IOException( "Unexpected status code: " + getMethod.getStatusCode() + " - " + getMethod.getStatusText() ); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    final InputStream response = getMethod.getResponseBodyAsStream();

                    policy = manager.getConfig().getParser().parsePolicy( response );
                    // Cancelling first keeps at most one refresh pending. A null handle from a
                    // too-short delay schedules nothing, so the next getPolicy after expiry
                    // refetches.
                    manager.cancelScheduled( refreshHandle );
                    refreshHandle = manager.scheduleExpiry( createRefreshTask(), policy.getExpiry() );
                }
                finally
                {
                    if( getMethod != null )
                    {
                        getMethod.releaseConnection();
                    }
                }
            }

            return policy;
        }
        finally
        {
            lock.unlock();
        }
    }

    private Runnable createRefreshTask()
    {
        return new RefreshPolicyTask( this );
    }
}
