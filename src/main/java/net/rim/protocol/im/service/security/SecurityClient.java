/*
 * Handles the HTTP side of security sessions: it opens sessions, posts authentication requests,
 * returns the cached policy and schedules delayed refresh tasks. One scheduled executor is shared
 * by policy and session refreshes, and close shuts it down. PolicyFetcher reads config and
 * httpClient directly, and the handle returned by scheduleExpiry is later passed to
 * cancelScheduled.
 */
package net.rim.protocol.im.service.security;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.service.logging.MspLogger;
import net.rim.protocol.im.service.soap.Timestamp2;
import net.rim.protocol.im.service.status.StatusCode;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import net.rim.shared.service.log.LogService;

/**
 * Provides a client to the security manager.
 * 
 */
public class SecurityClient
{
    final SecurityConfig config;
    final HttpClient httpClient;

    private final ScheduledExecutorService executor;
    private final PolicyFetcher policyFetcher;

    public SecurityClient( final SecurityConfig config )
    {
        this.config = config;
        // Core pool size comes from the retry count, which is 10 unless set on the config before
        // this constructor runs.
        executor = new ScheduledThreadPoolExecutor( config.getRetryCount() );
        policyFetcher = new PolicyFetcher( this );

        httpClient = IMLayerSettings.getHttpClient();
    }

    /**
     * Starts a security session.
     * 
     * @param username
     *            the username.
     * @param password
     *            the password.
     * @param callback
     *            the callback invoked once the session is ready.
     */
    public void openSession( final String username, final String password, final SyncTransportListener callback )
    {
        try
        {
            // The session authenticates synchronously here. onSessionOpened runs only after
            // refresh succeeds, and an exception thrown by onSessionOpened itself also falls into
            // the catches below.
            final SecuritySession session = new SecuritySession( username, password, this, callback );
            session.refresh();
            callback.onSessionOpened( session );
        }
        catch( SecurityVerificationException ex )
        {
            // Failures are routed by type: verification errors go here, I/O errors go to
            // onException, and anything else goes to onFailure.
            callback.onSecurityFailure( ex );
        }
        catch( IOException ex )
        {
            callback.onException( ex );
        }
        catch( Exception ex )
        {
            callback.onFailure( ex );
        }
    }

    public PolicyDocument getPolicy() throws IOException
    {
        return policyFetcher.getPolicy();
    }

    public void close()
    {
        // Interrupts running refresh tasks and drops pending ones. Any later schedule call on this
        // executor is rejected.
        executor.shutdownNow();
    }

    UserAuthResponse requestAuth( final UserAuthRequest request, final String authEndpoint ) throws SecurityVerificationException, IOException
    {
        final PostMethod postMethod = new PostMethod( authEndpoint );
        try
        {
            // A payload that cannot be produced becomes a verification failure with status 300
            // before any request is sent.
            postMethod.setRequestEntity( new ByteArrayRequestEntity( request.getPayload() ) );
        }
        catch( Exception ex )
        {
            throw new SecurityVerificationException( new StatusCode( 300 ), "Failed to serialize UserAuthRequest", ex ); //$NON-NLS-1$
        }

        try
        {
            httpClient.executeMethod( postMethod );

            if( postMethod.getStatusCode() != HttpStatus.SC_OK )
            {
                throw new IOException( "Unexpected status code: " + postMethod.getStatusCode() + " - " + postMethod.getStatusText() ); //$NON-NLS-1$ //$NON-NLS-2$
            }

            final InputStream response = postMethod.getResponseBodyAsStream();

            return config.getParser().parseAuthResponse( response );
        }
        finally
        {
            // Releases the connection after parsing or on any exception, so the response stream
            // must be fully read inside the try.
            if( postMethod != null )
            {
                postMethod.releaseConnection();
            }
        }
    }

    SecurityConfig getConfig()
    {
        return config;
    }

    Object scheduleExpiry( final Runnable task, final Timestamp2 expiryDate )
    {
        // The delay is expiry minus now minus the margin. A token that expires in 2 hours, with
        // the default 3600000 ms margin, fires after 1 hour; one that expires in 30 minutes gives
        // a negative delay.
        final long notificationTime = expiryDate.getDate().getTime() - System.currentTimeMillis() - config.getExpiryMarginMs();
        if( notificationTime <= 0 )
        {
            if( MspLogger.isEnabled( LogService.LEVEL_DEBUG ) )
            {
                MspLogger.log( LogService.LEVEL_DEBUG, "Could not schedule security expire task: delay is too short. expireData=" //$NON-NLS-1$
                    + expiryDate.format2() );
            }
            // Null means nothing was scheduled. cancelScheduled accepts null, and callers catch up
            // on their next expiry check.
            return null;
        }
        return executor.schedule( task, notificationTime, TimeUnit.MILLISECONDS );
    }

    void cancelScheduled( final Object refreshHandle )
    {
        // A handle must be null or the ScheduledFuture returned by scheduleExpiry; cancel(true)
        // also interrupts a task that is already running.
        if( refreshHandle == null )
        {
            return;
        }

        ( (ScheduledFuture)refreshHandle ).cancel( true );
    }
}
