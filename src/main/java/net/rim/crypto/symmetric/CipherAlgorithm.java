/*
 * Block ciphers Transformation supports; fromName needs the exact constant name.
 */
package net.rim.crypto.symmetric;

public enum CipherAlgorithm {
  DES, DES3, RIJNDAEL;
  
  public static CipherAlgorithm fromName(String aName) {
    return Enum.valueOf(CipherAlgorithm.class, aName);
  }
}
