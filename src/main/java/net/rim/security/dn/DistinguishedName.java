/*
 * Wraps an LdapName built from an X500 principal, writing attribute types with the keywords of
 * X500AttributeType, and compares names as sets of RDNs.
 */
package net.rim.security.dn;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class DistinguishedName {
   /**
    * Maps each known OID to its first keyword; built once in the static block.
    */
   private static final Map keywordsByOid;
   private final LdapName ldapName;

   public DistinguishedName() {
      this.ldapName = new LdapName(new ArrayList());
   }

   public DistinguishedName(String name) throws InvalidNameException {
      // Goes through X500Principal so a string name gets the same keyword mapping as a certificate
      // principal.
      this(new X500Principal(name));
   }

   public DistinguishedName(X500Principal principal) throws InvalidNameException {
      // Passing the map to getName makes listed OIDs come out as keywords such as CN instead of
      // dotted numbers, so names from different sources compare alike.
      String name = principal.getName("RFC2253", keywordsByOid);
      this.ldapName = new LdapName(name);
   }

   public void addRdn(X500AttributeType type, String value) throws InvalidNameException {
      Rdn rdn = new Rdn(type.getKeyword(), value);
      this.ldapName.add(rdn);
   }

   @Override
   public int hashCode() {
      return this.ldapName.hashCode();
   }

   // RDN order is ignored when comparing
   @Override
   public boolean equals(Object other) {
      if (!(other instanceof DistinguishedName)) {
         return false;
      } else {
         DistinguishedName otherName = (DistinguishedName)other;
         List rdns = this.ldapName.getRdns();
         List otherRdns = otherName.ldapName.getRdns();
         // Example: CN=a,O=b equals O=b,CN=a; equal size plus containsAll means both hold the same
         // RDNs.
         return rdns.size() == otherRdns.size() && rdns.containsAll(otherRdns);
      }
   }

   @Override
   public String toString() {
      return this.ldapName.toString();
   }

   static {
      EnumSet types = EnumSet.allOf(X500AttributeType.class);
      HashMap map = new HashMap();
      Iterator iterator = types.iterator();

      while(iterator.hasNext()) {
         X500AttributeType type = (X500AttributeType)iterator.next();
         map.put(type.getOid(), type.getKeyword());
      }

      keywordsByOid = Collections.unmodifiableMap(map);
   }
}
