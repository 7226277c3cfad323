/*
 * Builds a credential whose token comes from the Subject bound to the caller's access control
 * context, and returns that token unchanged through getToken.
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

import torbeto.mirrim.protocol.StubGssCredential;

public class NegoCredential extends StubGssCredential {

    byte [] token;

    public NegoCredential(GSSName name, int lifetime, int usage)
        throws GSSException {
        // Get the Authenticated Subject from AccessController
        AccessControlContext acc = AccessController.getContext();
        // Needs a Subject bound to the current access control context, since the calls below
        // dereference it.
        Subject subject = Subject.getSubject(acc);
        Set principals = subject.getPrincipals();
        for (Iterator i = principals.iterator(); i.hasNext() ;) {
            Principal pr = (Principal)i.next();
            pr.getName();
        }

        Set credentials = subject.getPrivateCredentials();

        // only the first private credential is used as token
        for (Iterator i = credentials.iterator(); i.hasNext() ;) {
            // Takes the first element in the set's iteration order, which must be a byte array;
            // with no private credentials, token stays null.
            token = (byte[])i.next();
            break;
        }
    }

    public byte[] getToken()
    {
        return token;
    }
}
