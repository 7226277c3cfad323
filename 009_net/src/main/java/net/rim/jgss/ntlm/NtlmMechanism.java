/*
 * A GSSMechanism that creates NtlmName names, NtlmCredential credentials and NtlmContext initiator
 * contexts under an OID parsed once in the static initializer. Contexts can be made only from
 * credentials of the type that createCredential returns.
 */
package net.rim.jgss.ntlm;

import net.rim.jgss.spi.GSSMechanism;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NtlmMechanism implements GSSMechanism {
   static final Oid ntlmMechOid;
   /**
    * getServices returns the same value as this constant.
    */
   static final short DEFAULT_SERVICES = 0;
   private static Oid ntlmOid;

   public GSSContext getContextForInit(GSSName name, GSSCredential credential, int lifetime, short services) throws GSSException {
      if(this.initable(credential, name, lifetime, services)) {
         if(!(name instanceof NtlmName)) {
            ;
         }

         // A null credential fails instanceof and raises code 9; a non-NtlmName name throws
         // ClassCastException in the cast below, while null passes through.
         if(!(credential instanceof NtlmCredential)) {
            throw new GSSException(9);
         } else {
            return new NtlmContext((NtlmName)name, (NtlmCredential)credential, lifetime);
         }
      } else {
         throw new GSSException(10);
      }
   }

   public boolean initable(GSSCredential credential, GSSName name, int lifetime, short services) {
      return true;
   }

   public GSSCredential createCredential(GSSName name, int lifetime, int usage) throws GSSException {
      NtlmName ntlmName;
      // A null name yields a credential with a null name; a name from another mechanism is refused
      // with code 3.
      if(name == null) {
         ntlmName = null;
      } else {
         if(!(name instanceof NtlmName)) {
            throw new GSSException(3, 0, "must be a container name implementation");
         }
         ntlmName = (NtlmName)name;
      }

      return new NtlmCredential(ntlmName, lifetime, usage);
   }

   public GSSName createName(byte[] nameBytes, Oid nameType) throws GSSException {
      return new NtlmName(nameBytes, nameType);
   }

   public Oid[] getNames() {
      return null;
   }

   public Oid getMech() {
      return ntlmMechOid;
   }

   public short getServices() {
      return 0;
   }

   static {
      // A parse failure is rethrown unchecked, so class initialization fails instead of leaving
      // ntlmMechOid unset.
      try {
         ntlmOid = new Oid("1.3.6.1.4.1.311.2.2.10");
      } catch (GSSException e) {
         throw new RuntimeException(e.getMessage());
      }

      ntlmMechOid = ntlmOid;
   }
}
