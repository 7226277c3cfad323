/*
 * Holds three byte arrays, a key, an IV and a salt, as a mutable bean that callers set and read,
 * with clear resetting all three at once.
 */
package net.rim.protocol.mdplayer;

public class KeyMaterial {

  /**
   * All three arrays start as null and stay null until their setter is called.
   */
  private byte[] iv;
  private byte[] salt;
  private byte[] key;


  /**
   * Setter for key
   *
   * @param key
   */
  public void setKey(byte[] key) {
    try {
      // The caller's array is stored as given, so later changes the caller makes to it show up
      // through getKey.
      this.key = key;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }

  /**
   * Setter for iv
   *
   * @param iv
   */
  public void setIv(byte[] iv) {
    try {
      this.iv = iv;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }

  /**
   * Setter for salt
   *
   * @param salt
   */
  public void setSalt(byte[] salt) {
    try {
      this.salt = salt;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }

  /**
   * Getter for key
   *
   * @return byte[]
   */
  public byte[] getKey() {
    try {
      return this.key;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Getter for iv
   *
   * @return byte[]
   */
  public byte[] getIv() {
    try {
      return this.iv;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Getter for salt
   *
   * @return byte[]
   */
  public byte[] getSalt() {
    try {
      return this.salt;
    } catch (NullPointerException e) {
      throw e;
    } catch (IllegalArgumentException e) {
      throw e;
    }
  }

  /**
   * Clears all fields.
   *
   */
  public void clear() {
    try {
      // Only the references are dropped; each getter returns null afterwards until its setter is
      // called again.
      this.key = null;
      this.iv = null;
      this.salt = null;
    } catch (NullPointerException e) {
      throw e;
    } catch (IndexOutOfBoundsException e) {
      throw e;
    }
  }

}
