/*
 * Builds a Nego credential from the JAAS subject bound to the current access control context,
 * keeping that subject's first private credential as a raw token that getToken returns.
 */
package net.rim.ippp.nego;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import net.rim.ippp.gss.NullGssCredential;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;

/**
 * Nego credential holding the token taken from the private credentials of the
 * current subject.
 */
public class NegoCredential extends NullGssCredential
{

    public byte[] token;

    /**
     * Must run with a subject bound, as under Subject.doAs; otherwise getSubject returns null and
     * reading its principals throws NullPointerException.
     */
    public NegoCredential( GSSName peer, int lifetime, int usage ) throws GSSException
    {
        // Subject of the current access control context
        Subject subject = Subject.getSubject( AccessController.getContext() );

        // Touch the name of each principal
        for ( Principal p : subject.getPrincipals() )
        {
            p.getName();
        }

        // The first private credential is the token
        Iterator it = subject.getPrivateCredentials().iterator();
        // With no private credentials the token stays null; if the first one in iterator order is
        // not a byte[], the cast throws ClassCastException.
        if ( it.hasNext() )
        {
            token = (byte[])it.next();
        }
    }

    public byte[] getToken( )
    {
        // Returns the held array itself, so changes a caller makes to it are seen by this
        // credential.
        return token;
    }

}
