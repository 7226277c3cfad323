/*
 * Builds a GSS credential whose token is the first private credential of the Subject bound to the
 * caller's access control context. The constructor captures that value once, and getToken hands it
 * back, or null when the Subject holds no private credentials.
 */
package net.rim.jgss.nego;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;

import torbeto.mirrim.gateway.StubGssCredential;

/**
 * GSS credential whose token is taken from the first private credential of
 * the subject in the current access control context.
 */
public class NegoCredential extends StubGssCredential
{
    byte[] token;

    public NegoCredential(GSSName name, int lifetime, int usage) throws GSSException
    {

        AccessControlContext ctx = AccessController.getContext();
        // Subject.getSubject gives null unless this runs inside Subject.doAs or a similar call, so
        // the caller has to bind a Subject before constructing.
        Subject subj = Subject.getSubject(ctx);
        Set privPrinciples = subj.getPrincipals();
        Iterator it = privPrinciples.iterator();
        while (it.hasNext())
        {
            Principal p = (Principal) it.next();
            p.getName();
        }
        
        it = subj.getPrivateCredentials().iterator();
        if (it.hasNext())
        {
            // The cast needs that first element to be a byte array; which element comes first
            // follows the set's iterator order.
            token = (byte[])it.next();
        }
    }

    public byte[] getToken()
    {
        return token;
    }
    
}
