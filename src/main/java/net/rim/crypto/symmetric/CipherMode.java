/*
 * Cipher modes Transformation maps to JCE names; fromName needs exact constant names.
 */
package net.rim.crypto.symmetric;

public enum CipherMode {
  CBC, CFB, ECB, PCBC, OFB;
  
  public static CipherMode fromName(String aName) {
    return Enum.valueOf(CipherMode.class, aName);
  }
}
