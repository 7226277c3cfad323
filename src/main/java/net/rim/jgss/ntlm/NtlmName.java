/*
 * Holds an NTLM principal name split at '@' into the user and domain that the initiator writes
 * into its type 3 message, and canonicalizes only for the NTLM mechanism OID.
 */
package net.rim.jgss.ntlm;

import java.util.StringTokenizer;

import net.rim.jgss.StubGssName;

import org.ietf.jgss.GSSException;
import org.ietf.jgss.GSSName;
import org.ietf.jgss.Oid;

public class NtlmName extends StubGssName {
   private String fullName;
   private Oid mechanism;
   private Oid nameType;
   private String name;
   private String domain;

   public String getDomain() {
      return this.domain;
   }

   public String getPrincipalName() {
      return this.name;
   }

   public NtlmName(byte[] nameBytes, Oid mechanism) {
      // The bytes are decoded with the platform's default charset.
      this((new String(nameBytes)), mechanism);
   }

   public NtlmName(String fullName, Oid mechanism) {
      this(fullName, mechanism, (Oid)null);
   }

   // Splits "user@domain"; the domain is empty when none is given.
   public NtlmName(String fullName, Oid mechanism, Oid nameType) {
      this.fullName = fullName;
      // StringTokenizer skips empty tokens: "a@b@c" gives name a and domain b, "@x" gives name x
      // and an empty domain, and an empty string or "@" alone throws NoSuchElementException.
      StringTokenizer tokenizer = new StringTokenizer(this.fullName, "@");
      this.name = tokenizer.nextToken();
      if(tokenizer.hasMoreTokens()) {
         this.domain = tokenizer.nextToken();
      } else {
         this.domain = "";
      }

      this.mechanism = mechanism;
      this.nameType = nameType;
   }

   @Override
   public GSSName canonicalize(Oid mech) throws GSSException {
      // Any other or null mechanism fails with code 2, GSSException.BAD_MECH.
      if(mech != null && mech.equals(NtlmMechanism.MECH_OID)) {
         return this;
      } else {
         throw new GSSException(2);
      }
   }
}
