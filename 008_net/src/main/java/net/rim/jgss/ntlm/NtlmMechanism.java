/*
 * Implements a GssMechanism built on NtlmName, NtlmCredential and NtlmContext. createName and
 * createCredential construct those types directly, and getContextForInit accepts only an
 * NtlmCredential, pairing it with the name and lifetime in a new NtlmContext. Unlike the checked
 * name in createCredential, context creation casts the name without verifying its type.
 */
package net.rim.jgss.ntlm;

import net.rim.ippp.gss.mech.GssMechanism;
import net.rim.ippp.gss.ntlm.NtlmContext;
import net.rim.ippp.gss.ntlm.NtlmCredential;
import net.rim.ippp.gss.ntlm.NtlmName;

import org.ietf.jgss.GSSContext;
import org.ietf.jgss.GSSCredential;
import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NtlmMechanism implements GssMechanism {
   private static Oid oid;
   public static final Oid OID;
   /**
    * Same value that getServices returns.
    */
   public static final short SERVICES = 0;

   public GSSContext getContextForInit(GSSName name, GSSCredential credential, int lifetime, short flags) throws GSSException {
      if (!this.initable(credential, name, lifetime, flags)) {
         throw new GSSException(10);
      } else {
         if (!(name instanceof NtlmName)) {
            ;
         }

         // A credential that is not an NtlmCredential, null included, is rejected with major code
         // 9.
         if (!(credential instanceof NtlmCredential)) {
            throw new GSSException(9);
         } else {
            NtlmCredential ntlmCredential = (NtlmCredential)credential;
            // A name of another type fails here with ClassCastException; a null name passes
            // through.
            NtlmName ntlmName = (NtlmName)name;
            NtlmContext context = new NtlmContext(ntlmName, ntlmCredential, lifetime);
            return context;
         }
      }
   }

   public boolean initable(GSSCredential credential, GSSName name, int lifetime, short flags) {
      return true;
   }

   public GSSCredential createCredential(GSSName name, int lifetime, int usage) throws GSSException {
      NtlmName ntlmName;
      if (name == null) {
         ntlmName = null;
      } else {
         if (!(name instanceof NtlmName)) {
            throw new GSSException(3, 0, "must be a container name implementation");
         }

         ntlmName = (NtlmName)name;
      }

      Object credential;
      // A GSSException from the constructor is swallowed and null returned, so callers must check
      // the result for null rather than expect an exception.
      try {
         credential = new NtlmCredential(ntlmName, lifetime, usage);
      } catch (GSSException e) {
         credential = null;
      }

      return (GSSCredential)credential;
   }

   public GSSName createName(byte[] nameBytes, Oid nameType) throws GSSException {
      return new NtlmName(nameBytes, nameType);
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
         oid = new Oid("1.3.6.1.4.1.311.2.2.10");
      } catch (GSSException e) {
         // A parse failure aborts class initialisation instead of leaving OID null.
         throw new RuntimeException(e.getMessage());
      }

      OID = oid;
   }
}
