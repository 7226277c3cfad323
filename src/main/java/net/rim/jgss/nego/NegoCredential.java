/*
 * Captures the first private credential of the Subject bound to the current access control
 * context, cast to a byte array, which NegoContext later passes to the SSPI calls. The name, type
 * and lifetime arguments are not stored. If the Subject holds no private credentials,
 * credentialBytes stays null.
 */
package net.rim.jgss.nego;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

import net.rim.jgss.GSSCredentialBase;

import org.ietf.jgss.GSSName;

public class NegoCredential extends GSSCredentialBase {

    byte[] credentialBytes;

    public NegoCredential(GSSName metaName, int type, int lifetime) {

        Subject subject = Subject.getSubject(AccessController.getContext());
        Set principals = subject.getPrincipals();

        Iterator principalsIt = principals.iterator();
        while (principalsIt.hasNext()) {

            Principal principal = (Principal) principalsIt.next();
            principal.getName();
        }

        Iterator credentialsIt = subject.getPrivateCredentials().iterator();

        if (credentialsIt.hasNext()) {
            credentialBytes = (byte[]) credentialsIt.next();
        }

    }

    public byte[] getCredentialBytes() {
        return credentialBytes;
    }

}
