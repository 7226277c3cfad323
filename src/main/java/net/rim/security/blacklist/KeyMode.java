/*
 * Marks a key as a stored definition or a lookup.
 */
package net.rim.security.blacklist;

enum KeyMode {
   DEFINITION,
   LOOKUP;

   public static KeyMode fromName(String name) {
      return Enum.valueOf(KeyMode.class, name);
   }
}
