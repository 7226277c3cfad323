/*
 * Supplies a GssMechanism whose names, credentials and contexts are its own NegoName,
 * NegoCredential and NegoContext objects, built directly rather than through a GSSManager.
 * createCredential wraps an optional NegoName, and getContextForInit then requires that kind of
 * credential before building a context from the name, credential and lifetime.
 */
package net.rim.jgss.nego;

import net.rim.ippp.gss.mech.GssMechanism;
import net.rim.ippp.nego.NegoContext;
import net.rim.ippp.nego.NegoCredential;
import net.rim.ippp.nego.NegoName;
import net.rim.security.os.nt.NtSspi;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NegoMechanism implements GssMechanism {
   private static Oid oid;
   public static final Oid OID;

   public static NtSspi getNtSspi() {
      NtSspi sspi = null;
      return sspi;
   }

   public GSSContext getContextForInit(GSSName name, GSSCredential credential, int lifetime, short flags) throws GSSException {
      // initable accepts every request, so in practice only the credential type check below can
      // fail.
      if (!this.initable(credential, name, lifetime, flags)) {
         throw new GSSException(10);
      } else if (!(credential instanceof NegoCredential)) {
         // Any credential that is not a NegoCredential, null included, is rejected with major code
         // 9 before a cast is tried.
         throw new GSSException(9);
      } else {
         NegoCredential negoCredential = (NegoCredential)credential;
         // The name is cast without a check: a null name passes through, while a name of another
         // type raises ClassCastException.
         NegoName negoName = (NegoName)name;
         NegoContext context = new NegoContext(negoName, negoCredential, lifetime);
         return context;
      }
   }

   public boolean initable(GSSCredential credential, GSSName name, int lifetime, short flags) {
      return true;
   }

   public GSSCredential createCredential(GSSName name, int lifetime, int usage) throws GSSException {
      NegoName negoName;
      // A null name is allowed and handed to NegoCredential as null; any other GSSName must be a
      // NegoName or major code 3 is thrown.
      if (name == null) {
         negoName = null;
      } else {
         if (!(name instanceof NegoName)) {
            throw new GSSException(3, 0, "must be a container name implementation");
         }

         negoName = (NegoName)name;
      }

      return new NegoCredential(negoName, lifetime, usage);
   }

   public GSSName createName(byte[] nameBytes, Oid nameType) throws GSSException {
      return new NegoName(nameBytes, nameType);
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
         oid = new Oid("1.3.6.1.4.1.88888.1.3");
      } catch (GSSException e) {
         // the OID stays null if it cannot be parsed
      }

      // getMech returns this value, which is null when parsing failed.
      OID = oid;
   }
}
