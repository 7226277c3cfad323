/*
 * Keeps two byte-array keys behind plain getters and setters. clear only drops both references,
 * after which both getters return null.
 */
package net.rim.ippp.session;

public class SessionKeys {
  public SessionKeys() {
  }

  private byte[] firstKey;
  private byte[] secondKey;

  public byte[] getSecondKey() {
    return secondKey;
  }

  public byte[] getFirstKey() {
    return firstKey;
  }

  public void clear() {
    firstKey = null;
    secondKey = null;
  }

  public void setSecondKey(byte[] aSecondKey) {
    secondKey = aSecondKey;
  }

  public void setFirstKey(byte[] aFirstKey) {
    firstKey = aFirstKey;
  }
}
