/*
 * Computes an HMAC incrementally over a caller-supplied MessageDigest. The constructor builds a
 * 64-byte key pad XORed with ipad and primes the digest with it. Each update call feeds data, and
 * doFinal runs the outer hash and then primes the digest again for the next message. keyPad is
 * flipped in place between its inner and outer forms, so its state depends on where a call is in
 * that cycle.
 */
package net.rim.crypto.mac;

import java.security.MessageDigest;

/**
 * HMAC over the message digest supplied by the caller.
 * <p>
 * A sample usage of this class to sign some data:
 * <p>
 * <pre>
 *  Hmac hmac = new Hmac(authKey, MessageDigest.getInstance(&quot;MD5&quot;));
 *  hmac.update(data);
 *  byte[] authenticator = hmac.doFinal();
 * </pre>
 */
public class Hmac {
//   HMAC using the key, K, is:
//   
//     Hash(K XOR opad, Hash(K XOR ipad, data))
//   
//     where:
//   
//   - Hash() is the supplied digest
//   
//   - K is the hmac key (hashed first if longer than 64 bytes) padded
//     with 0x00 to 64 bytes
//   
//   - opad is the byte 0x5c repeated 64 times
//   
//   - ipad is the byte 0x36 repeated 64 times

  private static final byte INNER_PAD = (byte) 0x36;
  private static final byte OUTER_PAD = (byte) 0x5c;
  protected byte[] keyPad;
  protected MessageDigest digest;
  
  public Hmac(byte[] key, MessageDigest digest) {
    this.digest = digest;
    
    // if the key is too long, hash it.
    if (key.length > 64) {
      this.digest.update(key);
      // digest() also resets the digest.
      byte[] hashedKey = digest.digest();
      keyPad = new byte[64];
      System.arraycopy(hashedKey, 0, keyPad, 0, hashedKey.length);
    } else {
      // A new byte array is zero-filled, so a 20-byte key leaves bytes 20..63 at 0x00.
      keyPad = new byte[64];
      System.arraycopy(key, 0, keyPad, 0, key.length);
    }
  
    // xor padded key with INNER_PAD
    for (int i = 0; i < 64; ++i) {
      keyPad[i] ^= INNER_PAD;
    }

    // Primes the digest with the inner pad so update calls can follow at once.
    reset();
  }

  /**
   * Switches the key pad from inner to outer padding and starts the outer
   * hash over the inner hash.
   */
  protected void finish() {
    // xor padded key with OUTER_PAD and INNER_PAD to turn the inner
    // padding into outer padding.
    for (int i = 0; i < 64; ++i) {
      // keyPad holds K^0x36 here; XORing it with 0x5c^0x36 leaves K^0x5c.
      keyPad[i] ^= OUTER_PAD ^ INNER_PAD;
    }

    // compute the inner hash
    byte[] innerHash = digest.digest();

    // finalize computation of outer hash
    digest.reset();
    digest.update(keyPad);
    digest.update(innerHash);
  }

  public byte[] doFinal() {
    finish();
    byte[] result = digest.digest();

    // Restore modified key to initial state
    for (int i = 0; i < 64; ++i) {
      // This must come before reset, which primes the digest with keyPad; otherwise the next
      // message would start with the outer pad.
      keyPad[i] ^= OUTER_PAD ^ INNER_PAD;
    }
    
    reset();
    
    return result;
  }

  public void reset() {
    digest.reset();
    digest.update(keyPad);
  }

  public void update(byte[] input) {
    digest.update(input);
  }

  public void update(byte[] input, int offset, int length) {
    digest.update(input, offset, length);
  }
}
