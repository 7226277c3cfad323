package net.rim.protocol.im.service.security;

import java.io.IOException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import net.rim.protocol.im.service.status.StatusCode;
import net.rim.web.utilities.base64.Base64;

/**
 * Represents a secure session.
 * 
 */
public class SecuritySession
{
    private final SecurityClient manager;
    private final SyncTransportListener callback;
    private final String username;
    private transient final String password;
    private final Lock lock;
    private Object refreshHandle;
    private boolean active;
    private SessionToken currentToken;
    private SessionToken previousToken;

    /**
     * Creates a new session.
     * 
     * @param username
     *            the caller's username.
     * @param password
     *            the caller's password.
     * @param manager
     *            the security manager.
     * @param callback
     *            the callback for reporting exceptions.
     */
    SecuritySession( String username, String password, SecurityClient manager, SyncTransportListener callback )
    {
        this.username = username;
        this.password = password;
        this.manager = manager;
        this.callback = callback;
        lock = new ReentrantLock();
        active = true;
    }

    /**
     * Writes security tokens to the specified writer.
     * 
     * @param writer
     *            the recipient of the tokens.
     * @throws SecurityVerificationException
     *             if an error occurs.
     */
    public void writeTokens( final SessionTokenWriter writer ) throws SecurityVerificationException
    {
        lock.lock();
        try
        {
            // This may re-authenticate over the network while the lock is held, which blocks other
            // callers of this session.
            ensureValid();
            currentToken.applyTo( writer );

        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Validates the specified token.
     * 
     * @param token
     *            the token to validate.
     * @return {@code true} if it is valid; {@code false} otherwise.
     * @throws SecurityVerificationException
     *             if an error occurs.
     */
    public boolean validate( final ContextToken token ) throws SecurityVerificationException
    {
        lock.lock();
        try
        {
            ensureValid();

            // The previous token stays acceptable until it expires, so messages signed just before
            // a refresh still validate.
            return currentToken.matches( token ) || ( ( previousToken != null ) && previousToken.matches( token ) );
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Destroys representation of this session held in memory.
     */
    public void destroy()
    {
        lock.lock();
        try
        {
            active = false;
            if( currentToken != null )
            {
                currentToken.destroy();
                currentToken = null;
            }
            if( previousToken != null )
            {
                previousToken.destroy();
                previousToken = null;
            }
            if( refreshHandle != null )
            {
                manager.cancelScheduled( refreshHandle );
            }
        }
        finally
        {
            lock.unlock();
        }
    }

    /**
     * Refreshes the current session.
     * 
     * @throws SecurityVerificationException
     *             if an error occurs.
     * @throws IOException
     *             if the policy or authentication request fails.
     */
    void refresh() throws SecurityVerificationException, IOException
    {
        lock.lock();
        try
        {
            // A destroyed session never re-authenticates, even from a refresh task that is already
            // running.
            if( !active )
            {
                return;
            }

            // Cancelled first so that only the schedule made at the end stays pending. A failure
            // below leaves nothing scheduled, and the next ensureValid refreshes lazily.
            manager.cancelScheduled( refreshHandle );

            final PolicyDocument policy = manager.getPolicy();

            final UserAuthRequest userRequest = manager.getConfig().getParser().newAuthRequest();
            userRequest.setUsername( username );
            userRequest.setPassword( password );
            final Object securityToken = policy.getSecurityToken();
            if( securityToken != null )
            {
                userRequest.setSecurityToken( securityToken );
            }
            else
            {
                // Without a policy token no auth request is sent, and the existing tokens are
                // kept.
                throw new SecurityVerificationException( new StatusCode( 304 ), "Security token not found in Policy document" );
            }
            callback.onAuthRequest( userRequest );
            UserAuthResponse userResponse = manager.requestAuth( userRequest, policy.getEndpoint() );
            callback.onAuthResponse( userResponse );
            // Only one redirect is followed. A redirect URL in the second response is ignored, and
            // that response's success flag decides.
            if( userResponse.getRedirectUrl() != null )
            {
                userResponse = manager.requestAuth( userRequest, userResponse.getRedirectUrl() );
                callback.onAuthResponse( userResponse );

            }

            // Any failure here leaves currentToken and previousToken untouched.
            if( !userResponse.isSuccess() )
            {
                if( userResponse.getErrorDetail() != null )
                {
                    throw new SecurityVerificationException( new StatusCode( 370, userResponse.getErrorDetail() ), "Permission denied." );
                }
                else
                {
                    throw new SecurityVerificationException( new StatusCode( 102 ), "Authentication failed" );
                }
            }

            final SessionToken token = new SessionToken( Base64.encode( userResponse.getToken() ), userResponse.getSessionExpiry(), manager.getConfig().isSecure() );
            // Rotation keeps one generation back: the old previous token is wiped, current becomes
            // previous, then the new token becomes current.
            if( previousToken != null )
            {
                previousToken.destroy();
                previousToken = null;
            }

            previousToken = currentToken;
            currentToken = token;

            // scheduleExpiry returns null when the token expires within the configured margin;
            // then no refresh is scheduled.
            refreshHandle = manager.scheduleExpiry( new SessionRefreshTask( this ), currentToken.getExpiry() );
        }
        finally
        {
            lock.unlock();
        }
    }

    // Drops an expired previous token and refreshes the session when the current token is missing or expired.
    private void ensureValid() throws SecurityVerificationException
    {
        if( ( previousToken != null ) && previousToken.getExpiry().isPast() )
        {
            previousToken.destroy();
            previousToken = null;
        }

        // The caller holds the lock, and refresh acquires it again, which works only because the
        // lock is reentrant.
        if( ( currentToken == null ) || currentToken.getExpiry().isPast() )
        {
            try
            {
                refresh();
            }
            catch( final IOException ex )
            {
                throw new SecurityVerificationException( new StatusCode( 107 ), "Security session expired", ex ); //$NON-NLS-1$
            }

            // Checked again because refresh returns silently for a destroyed session and may yield
            // a token already past its expiry.
            if( ( currentToken == null ) || currentToken.getExpiry().isPast() )
            {
                throw new SecurityVerificationException( new StatusCode( 107 ), "Security session expired" ); //$NON-NLS-1$
            }
        }
    }
}
