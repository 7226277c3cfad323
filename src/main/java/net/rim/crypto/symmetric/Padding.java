/*
 * Padding schemes Transformation maps to JCE names; fromName needs exact constant names.
 */
package net.rim.crypto.symmetric;

public enum Padding {
  NO, PKCS5, SSL3;
  
  public static Padding fromName(String aName) {
    return Enum.valueOf(Padding.class, aName);
  }
}
