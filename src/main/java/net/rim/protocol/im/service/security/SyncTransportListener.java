/*
 * Declares one callback for success, three for failures split by kind, and two that observe each
 * authentication request and response.
 */
package net.rim.protocol.im.service.security;

import java.io.IOException;

import net.rim.protocol.im.service.binding.BindingMessage;

/**
 * Receives the outcome of opening a security session, and each authentication message
 * exchanged on the way.
 */
public interface SyncTransportListener
{
    void onSessionOpened( SecuritySession session );

    /** The credentials or the policy were refused. */
    void onSecurityFailure( SecurityVerificationException cause );

    /** The policy or authentication server could not be reached. */
    void onException( IOException cause );

    /**
     * Takes failures given as a general Exception, rather than as either of the narrower types.
     */
    void onFailure( Exception cause );

    void onAuthRequest( BindingMessage request );

    void onAuthResponse( BindingMessage response );
}
