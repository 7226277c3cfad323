/*
 * Builds a credential whose token comes from the Subject bound to the current access-control
 * context; the name, lifetime and usage arguments are not stored.
 */
package net.rim.jgss.nego;

import java.security.AccessController;
import java.security.Principal;
import java.util.Iterator;

import javax.security.auth.Subject;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;

import support.common.util.CredentialBase;

public class NegoCredential extends CredentialBase {
   byte[] token;

   public NegoCredential(GSSName name, int lifetime, int usage) throws GSSException {
      Subject subject = Subject.getSubject(AccessController.getContext());

      for(Principal principal : subject.getPrincipals()) {
         principal.getName();
      }

      // the first private credential of the current subject holds the token
      Iterator iterator = subject.getPrivateCredentials().iterator();
      // With no private credentials the token stays null and getToken returns null, and a first
      // credential that is not a byte array makes the cast throw ClassCastException.
      if(iterator.hasNext()) {
         this.token = (byte[])iterator.next();
      }

   }

   public byte[] getToken() {
      return this.token;
   }
}
