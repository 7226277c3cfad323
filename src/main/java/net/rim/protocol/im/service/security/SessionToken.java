/*
 * Holds one session token with its expiry and, once it is learned from an incoming ContextToken, a
 * context id that replaces the raw token on output. destroy clears all three fields, after which
 * getExpiry returns null.
 */
package net.rim.protocol.im.service.security;

import net.rim.protocol.im.service.soap.Timestamp2;

final class SessionToken
{
    private Timestamp2 expiry;
    private transient String token;
    private transient String contextId;
    private final boolean contextRequired;

    SessionToken( final String token, final Timestamp2 expiry, final boolean contextRequired )
    {
        this.token = token;
        this.expiry = expiry;
        this.contextRequired = contextRequired;
    }

    public void applyTo( final SessionTokenWriter writer )
    {
        // Writes the raw token until a context id has been captured, then writes only the id.
        if( contextId == null )
        {
            writer.writeToken( token );
        }
        else
        {
            writer.writeContextId( contextId );
        }

        // Always use the current time for the timestamp.
        writer.writeExpiry( Timestamp2.now() );
    }

    public boolean matches( final ContextToken token )
    {
        boolean result;
        // Example with context required: stored token abc and an incoming token abc with context
        // c1 give true and store c1, and later tokens match on c1 alone. Without context required,
        // every token matches and any non-null id is kept.
        if( contextRequired )
        {
            if( contextId == null )
            {
                result = this.token.equals( token.getToken() );
                if( result && ( token.getContextId() != null ) )
                {
                    contextId = token.getContextId();
                }
            }
            else
            {
                result = contextId.equals( token.getContextId() );
            }
        }
        else
        {
            result = true;
            final String contextId = token.getContextId();
            if( contextId != null )
            {
                this.contextId = contextId;
            }
        }

        return result;
    }

    public Timestamp2 getExpiry()
    {
        return expiry;
    }

    public void destroy()
    {
        token = null;
        contextId = null;
        expiry = null;
    }
}
