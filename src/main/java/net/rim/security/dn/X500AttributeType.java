/*
 * Lists the X500 attribute types known to DistinguishedName, each with an OID and one or more
 * keywords, the first of which is the one written out.
 */
package net.rim.security.dn;

public enum X500AttributeType {
   COMMON_NAME("2.5.4.3", new String[]{"CN"}),
   SURNAME("2.5.4.4", new String[]{"SN"}),
   COUNTRY("2.5.4.6", new String[]{"C"}),
   LOCALITY("2.5.4.7", new String[]{"L"}),
   STATE("2.5.4.8", new String[]{"ST"}),
   STREET("2.5.4.9", new String[]{"STREET"}),
   ORGANIZATION("2.5.4.10", new String[]{"O"}),
   ORGANIZATIONAL_UNIT("2.5.4.11", new String[]{"OU"}),
   TITLE("2.5.4.12", new String[]{"T"}),
   DOMAIN_COMPONENT("0.9.2342.19200300.100.1.25", new String[]{"DC"}),
   USER_ID("0.9.2342.19200300.100.1.1", new String[]{"UID"}),
   /**
    * Only EMAILADDRESS is returned by getKeyword; the other spellings are only held in the array.
    */
   EMAIL("1.2.840.113549.1.9.1", new String[]{"EMAILADDRESS", "E", "EA", "MAIL", "EMAIL", "EMail", "emailAddress", "EmailAddress"});

   private final String oid;
   private final String[] keywords;

   /**
    * Takes the constant name, such as EMAIL, not a keyword or OID; Enum.valueOf throws
    * IllegalArgumentException for any other name.
    */
   public static X500AttributeType fromName(String name) {
      return Enum.valueOf(X500AttributeType.class, name);
   }

   private X500AttributeType(String oid, String... keywords) {
      // At least one keyword is required because getKeyword reads index 0.
      if (keywords != null && keywords.length != 0) {
         this.oid = oid;
         this.keywords = keywords;
      } else {
         throw new IllegalArgumentException("DN part must have at least one keyword");
      }
   }

   String getOid() {
      return this.oid;
   }

   String getKeyword() {
      return this.keywords[0];
   }

   String[] getKeywords() {
      return this.keywords;
   }
}
