/*
 * Takes a native credential handle from the JAAS Subject bound to the caller's access control
 * context, so NegoContext can hand it to SSPI.
 */
package net.rim.jgss.nego;

import java.security.AccessControlContext;
import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import net.rim.jgss.GSSCredentialBase;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;

public class NegoCredential extends GSSCredentialBase {
    byte[] credHandle;

    public NegoCredential(GSSName name, 
            int usage, 
            int lifetime) throws GSSException {

        // The caller must run under a Subject, for example inside Subject.doAs; otherwise
        // getSubject returns null and the principal loop fails.
        AccessControlContext acc = AccessController.getContext();
        Subject subject = Subject.getSubject(acc);

        for (Iterator iterator = subject.getPrincipals().iterator(); 
        iterator.hasNext();) {
            Principal principal = (Principal)iterator.next();
            principal.getName();
        }

        // Only the first private credential is used, cast to byte[]; if there is none, credHandle
        // stays null.
        for (Iterator iterator = subject.getPrivateCredentials().iterator(); 
        iterator.hasNext();) {
            credHandle = (byte[])iterator.next();
            break;
        }
    }

    public byte[] getCredHandle() {
        return credHandle;
    }
}
