package net.rim.protocol.im.service.security;

import net.rim.protocol.im.service.soap.Timestamp2;

/**
 * Provides a writer for <code>SessionToken</code> instances.
 * 
 */
public interface SessionTokenWriter extends SecurityHeader
{
    /**
     * Writes the expiry of the token.
     * 
     * @param timestamp
     *            the expiry date.
     */
    void writeExpiry( Timestamp2 timestamp );

    /**
     * Writes a session token.
     * 
     * @param token
     *            the token.
     */
    void writeToken( String token );

    /**
     * Writes a security context identifier.
     * 
     * @param contextId
     *            the identifier.
     */
    void writeContextId( String contextId );
}
