/*
 * A GSSMechanism that creates NegoName names, NegoCredential credentials and NegoContext initiator
 * contexts under an OID built once in the static initializer. getContextForInit accepts only
 * credentials of the type that createCredential returns.
 */
package net.rim.jgss.nego;

import net.rim.jgss.spi.GSSMechanism;
import net.rim.security.os.nt.NtSspi;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NegoMechanism implements GSSMechanism {
   static final Oid negoMechOid;
   private static Oid negoOid;

   public GSSContext getContextForInit(GSSName name, GSSCredential credential, int lifetime, short services) throws GSSException {
      // initable returns true here, so the else branch is reached only if initable is overridden.
      if(this.initable(credential, name, lifetime, services)) {
         // A null credential also fails instanceof and raises code 9; a name that is not a
         // NegoName fails the cast below, while a null name passes through.
         if(!(credential instanceof NegoCredential)) {
            throw new GSSException(9);
         } else {
            return new NegoContext((NegoName)name, (NegoCredential)credential, lifetime);
         }
      } else {
         throw new GSSException(10);
      }
   }

   public boolean initable(GSSCredential credential, GSSName name, int lifetime, short services) {
      return true;
   }

   public GSSCredential createCredential(GSSName name, int lifetime, int usage) throws GSSException {
      NegoName negoName;
      // A null name is allowed and passed on as null; a name from another mechanism is refused
      // with code 3 before any credential is built.
      if(name == null) {
         negoName = null;
      } else {
         if(!(name instanceof NegoName)) {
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
      return null;
   }

   public Oid getMech() {
      return negoMechOid;
   }

   public short getServices() {
      return 0;
   }

   public static NtSspi getNtSspi() {
      return null;
   }

   static {
      try {
         negoOid = new Oid("1.3.6.1.4.1.88888.1.3");
      } catch (GSSException e) {
         ;
      }

      // negoMechOid is final, so it is assigned exactly once here, after the parse attempt.
      negoMechOid = negoOid;
   }
}
