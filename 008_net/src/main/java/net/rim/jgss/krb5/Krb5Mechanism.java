/*
 * Provides a GssMechanism that hands all work to the platform GSSManager, passing OID as the
 * mechanism for contexts, credentials and names. getContextForInit consults initable first, which
 * here accepts every request, then asks the manager for a context. When createCredential gets no
 * name, it takes one from the principals of the Subject bound to the current access-control
 * context.
 */
package net.rim.jgss.krb5;

import java.security.AccessController;
import java.security.Principal;
import java.util.Collections;

import javax.security.auth.Subject;

import net.rim.ippp.gss.mech.GssMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSManager;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class Krb5Mechanism implements GssMechanism {
   /**
    * Set only in the static block and then copied into OID; a parse failure there is rethrown as
    * RuntimeException, so class loading fails instead of leaving OID null.
    */
   private static Oid oid;
   private GSSManager manager = GSSManager.getInstance();
   public static final Oid OID;

   public GSSContext getContextForInit(GSSName name, GSSCredential credential, int lifetime, short flags) throws GSSException {
      // initable returns true for every argument here, so this branch is reached only if a
      // subclass overrides it.
      if (!this.initable(credential, name, lifetime, flags)) {
         throw new GSSException(10);
      } else {
         return this.manager.createContext(name, OID, credential, lifetime);
      }
   }

   public boolean initable(GSSCredential credential, GSSName name, int lifetime, short flags) {
      return true;
   }

   public GSSCredential createCredential(GSSName name, int lifetime, int usage) throws GSSException {
      GSSName credentialName = name;
      if (name == null) {
         // Fall back to the last principal of the current subject.
         String principalName = null;
         Subject subject = Subject.getSubject(AccessController.getContext());

         // Each pass overwrites principalName, so with several principals the one iterated last
         // wins, in whatever order the Subject's set yields. With no Subject the empty set leaves
         // the name null.
         for(Principal principal : subject != null ? subject.getPrincipals() : Collections.<Principal>emptySet()) {
            principalName = principal.getName();
         }

         // With no principal found, credentialName stays null and the manager is asked for a
         // credential with a null name.
         if (principalName != null) {
            credentialName = this.manager.createName(principalName, GSSName.NT_USER_NAME, OID);
         }
      }

      GSSCredential credential = this.manager.createCredential(credentialName, lifetime, OID, usage);
      return credential;
   }

   public GSSName createName(byte[] nameBytes, Oid nameType) throws GSSException {
      return this.manager.createName(nameBytes, nameType, OID);
   }

   public Oid[] getNames() {
      Oid[] names = null;
      return names;
   }

   public Oid getMech() {
      return OID;
   }

   public short getServices() {
      return 0;
   }

   static {
      try {
         oid = new Oid("1.2.840.113554.1.2.2");
      } catch (GSSException e) {
         throw new RuntimeException(e.getMessage());
      }

      OID = oid;
   }
}
