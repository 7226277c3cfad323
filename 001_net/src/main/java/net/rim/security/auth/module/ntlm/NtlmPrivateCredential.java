/*
 * Turns password bytes into two hashes at construction and exposes them through getters. The NT
 * hash is a digest from Md4Hasher over the password widened to two bytes per character. The LM
 * hash upper-cases the password and fits it into 14 bytes. It splits those into two 7-byte halves
 * and turns each half into a parity-corrected 8-byte DES key. Each key encrypts the same fixed
 * 8-byte block. Both fields are 21 bytes with the last five zeroed, and both are transient.
 */
package net.rim.security.auth.module.ntlm;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.security.auth.login.LoginException;

import net.rim.ippp.platform.core.security.Md4Hasher;
import net.rim.ippp.platform.core.security.auth.PrivateCredentialBase;
import net.rim.shared.SharedLogger;

public class NtlmPrivateCredential extends PrivateCredentialBase {

  private transient byte ntHash[];
  private transient byte lmHash[];

  public NtlmPrivateCredential(byte[] secret) throws LoginException {
    computeNtHash(secret);
    computeLmHash(secret);
  }

  public byte[] getNtHash() {
    return ntHash;
  }

  public byte[] getLmHash() {
    return lmHash;
  }

  /**
   * Each password byte becomes a low byte followed by a zero byte, so "ab" becomes 61 00 62 00.
   * After the digest is written, bytes 16 to 20 are cleared.
   */
  private void computeNtHash(byte[] secret) {
    int n = secret.length;
    byte[] unicodePassword = new byte[2 * n];
    for (int i=0; i<n; i++) {
      unicodePassword[2*i] = secret[i];
      unicodePassword[2*i+1] = (byte)0;
    }

    ntHash = new byte[21];
    Md4Hasher md4 = new Md4Hasher();
    md4.update(unicodePassword, 0, 2*n);
    md4.digest(ntHash, true);

    for (int i=16; i<21; i++) {
      ntHash[i] = 0;
    }
  }

  /**
   * Passwords longer than 14 bytes are cut to 14, and shorter ones keep zeros in the remaining
   * bytes. Upper-casing goes through a String in the default charset, so the copy is capped at 14
   * bytes even if the upper-case form changes length.
   */
  private void computeLmHash(byte[] secret) throws LoginException {
    byte[] unicodePassword = new byte[14];

    int i;
    int n = secret.length;
    if (n > 14) {
      n = 14;
    }
    byte[] tmp = (new String(secret)).toUpperCase().getBytes();
    System.arraycopy(tmp, 0, unicodePassword, 0, Math.min(tmp.length, 14));
    for (i=n; i<14; i++) {
      unicodePassword[i] = (byte)0;
    }

    // DES/ECB/NoPadding needs exactly one 8-byte block, so this input must stay 8 bytes long.
    byte magic[] = { 75, 71, 83, 33, 64, 35, 36, 37 };
    lmHash = new byte[16+5];
    try {
      // The first key comes from bytes 0 to 6 and the second from bytes 7 to 13. digest1 therefore
      // fills lmHash bytes 0 to 7, and digest2 fills bytes 8 to 15.
      DESKeySpec dks = firstKeySpec(unicodePassword);
      SecretKeyFactory kf = SecretKeyFactory.getInstance("DES");
      Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, kf.generateSecret(dks));
      byte[] digest1 = cipher.doFinal(magic);

      dks = makeDesKeySpec(unicodePassword, 7);
      kf = SecretKeyFactory.getInstance("DES");
      cipher = Cipher.getInstance("DES/ECB/NoPadding");
      cipher.init(Cipher.ENCRYPT_MODE, kf.generateSecret(dks));
      byte[] digest2 = cipher.doFinal(magic);

      System.arraycopy(digest1, 0, lmHash, 0, digest1.length);
      System.arraycopy(digest2, 0, lmHash, 8, digest2.length);
    } catch (NoSuchAlgorithmException e) {
      throw new LoginException(SharedLogger.getResource("NO_SUCH_ALGORITHM_EXCEPTION") + ": " + e.getMessage());
    } catch (NoSuchPaddingException e) {
      throw new LoginException(SharedLogger.getResource("NO_SUCH_PADDING_EXCEPTION") + ": " + e.getMessage());
    } catch (InvalidKeySpecException e) {
      throw new LoginException(SharedLogger.getResource("INVALID_KEY_SPEC_EXCEPTION") + ": " + e.getMessage());
    } catch (InvalidKeyException e) {
      throw new LoginException(SharedLogger.getResource("INVALID_KEY_EXCEPTION") + ": " + e.getMessage());
    } catch (BadPaddingException e) {
      throw new LoginException(SharedLogger.getResource("BAD_PADDING_EXCEPTION") + ": " + e.getMessage());
    } catch (IllegalBlockSizeException e) {
      throw new LoginException(SharedLogger.getResource("ILLEGAL_BLOCK_SIZE_EXCEPTION") + ": " + e.getMessage());
    } catch (NullPointerException e) {
      throw new LoginException(SharedLogger.getResource("NULL_POINTER_EXCEPTION") + ": " + e.getMessage());
    }

    for (i=16; i<21; i++) {
      lmHash[i] = 0;
    }
  }

  private DESKeySpec firstKeySpec(byte[] middleKey) {
    return makeDesKeySpec(middleKey, 0);
  }

  // takes 7 bytes (as binary in middleKey, starting at offset) and generates
  // an 8-byte DES key
  private DESKeySpec makeDesKeySpec(byte[] middleKey, int offset) {
    // Each output byte carries seven key bits in its high bits and leaves the low bit for parity.
    // Byte 0 takes bits 7 to 1 of the first input byte, and byte 1 takes that byte's bit 0 plus
    // bits 7 to 2 of the next, and so on. Example: inputs 01 00 00 00 00 00 00 give 01 80 00 00 00
    // 00 00 00 before parity and 01 80 01 01 01 01 01 01 after it.
    byte[] temp = new byte[8];

    temp[0] = (byte)(middleKey[offset+0]);
    temp[1] = (byte)((((middleKey[offset+0] & 0xFF) << 7) | 
        ((middleKey[offset+1]  & 0xFF)>>> 1)));
    temp[2] = (byte)((((middleKey[offset+1] & 0xFF) << 6) | 
        ((middleKey[offset+2]  & 0xFF)>>> 2)));
    temp[3] = (byte)((((middleKey[offset+2] & 0xFF) << 5) | 
        ((middleKey[offset+3]  & 0xFF)>>> 3)));
    temp[4] = (byte)((((middleKey[offset+3] & 0xFF) << 4) | 
        ((middleKey[offset+4]  & 0xFF)>>> 4)));
    temp[5] = (byte)((((middleKey[offset+4] & 0xFF) << 3) | 
        ((middleKey[offset+5]  & 0xFF)>>> 5)));
    temp[6] = (byte)((((middleKey[offset+5] & 0xFF) << 2) | 
        ((middleKey[offset+6]  & 0xFF)>>> 6)));
    temp[7] = (byte)((middleKey[offset+6] & 0xFF) << 1);

    addOddParity(temp);

    try {
      return new DESKeySpec(temp);
    }
    catch (InvalidKeyException ike) {
      return null;
    }
  }

  //
  // Sets the least significant bit of each byte so that each byte
  // has odd parity.
  //
  private void addOddParity(byte[] data) {
    applyOddParity(data,0,data.length);
  }

  //
  // Apply odd parity to the given range of the byte array.
  //
  // PRE: (null!=data && offset+length <= data.length)
  // POST: The least significant bit in each byte in the byte array
  //       is changed so that each byte in the array has odd parity.
  //
  private void applyOddParity(byte[] data, int offset, int length) {
    // A range that runs past the array throws before any byte is changed. A zero length changes
    // nothing.
    if (data == null || offset < 0 || length < 0 || (offset + length) > data.length) {
      throw new IllegalArgumentException();
    }
    
    for (int i = 0; i < length; i++) {
      // Bit 0 is first forced to 1. The XOR folds then leave the XOR of all eight bits in bit 0 of
      // b ^ (b >> 1), and the AND with that value or 0xFE clears bit 0 exactly when the number of
      // set bits is even. Example: 0x80 becomes 0x81, which has two set bits, so bit 0 is cleared
      // back to 0x80. Sign extension from >> only touches high bits, which 0xFE keeps unchanged.
      data[offset] = (byte) (data[offset] | (byte) 0x01);
      byte b = (byte) (data[offset] ^ (byte)(data[offset] >> (byte) 4));
      b = (byte) (b ^ (byte) (b >> (byte) 2));
      data[offset] = (byte) (data[offset] & ((byte) (b ^ (byte) (b >> (byte)  1))|(byte) 0xFE));
      offset++;
    }
  }

}
