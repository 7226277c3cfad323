/*
 * Wraps one DESede key and uses it in two ways: ECB for short passwords converted between String
 * and bytes, and CBC for messages. In CBC, each message's IV is the first 8 bytes of an HMAC-SHA1,
 * under the same key, of the decimal packet sequence number. The cipher, the MAC and the current
 * mode are shared state. Every public operation is synchronized and calls setMode first when the
 * requested mode differs, which rebuilds the cipher. Encryption zero-pads input to the 8-byte
 * block size and decryption strips trailing zero bytes. Every failure surfaces as a
 * SecurityException whose message ends with the device suffix.
 */
package net.rim.crypto.symmetric.msp;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DESedeEncrypter {

  /**
   * Stays null when the byte-array constructor rejects its input; setMode then refuses to build a
   * cipher.
   */
  private SecretKey key;
  /**
   * Built by setMode for the current mode and re-initialised on every process call, so one
   * instance serves both encryption and decryption.
   */
  private Cipher cipher;
  /**
   * Created only when switching to CBC and cleared when switching to ECB.
   */
  private Mac mac;
  /**
   * Starts as null, so the first public call always goes through setMode.
   */
  private Mode mode;
  /**
   * Appended to every exception message; it stays empty when no device id is given.
   */
  private String deviceSuffix = "";

  /**
   * Create an encrypter object using the specified key and the specified
   * concatenated DeviceID. The DeviceID is appended to error messages.
   * 
   * @param key the secret key
   * @param concatenatedDeviceId DeviceID in string format.
   */
  public DESedeEncrypter(SecretKey key, String concatenatedDeviceId) {
    // A null device id keeps the empty suffix.
    this(key);
    if (concatenatedDeviceId != null)
      deviceSuffix = "; DEVICEID = " + concatenatedDeviceId;
  }

  /**
   * Create an encrypter object using the specified 16 byte key. 
   * @param key a byte array containing a valid 3DES 128 bit Key.
   */
  public DESedeEncrypter(byte[] key) {
    // Only a 16-byte key is accepted. Any other length, or null, returns here with the key left
    // null, so the first encrypt or decrypt fails in setMode with "Null 3DES Key found".
    int keyLenght3DES = 16;

    if (key == null || key.length != keyLenght3DES)
      return;

    // For key bytes k0..k15 the 24-byte key becomes k0..k15 followed by k0..k7, so the third
    // 8-byte DES key equals the first.
    try {
      // the SecretKeySpec only accepts keys of length 24 ( 192 bits )
      byte[] temp3DESKey = new byte[24];
      // copy the original 128 bits (16 bytes) key first
      System.arraycopy(key, 0, temp3DESKey, 0, 16);
      // copy the first 64 bits (8 bytes) to the second part ( 64 bits ) of the
      // temp key
      System.arraycopy(key, 0, temp3DESKey, 16, 8);
      // Now we have a 192 bit two-key 3DES key and we can get the secret key
      // to be used in the encryption

      this.key = new SecretKeySpec(temp3DESKey, "DESede");
    } catch (Exception ex) {

    }
  }

  /**
   * Create an encrypter object using the specified key.
   * 
   * @param key the secret key
   */
  public DESedeEncrypter(SecretKey key) {

    // The key is stored as given; a null key is caught only later, in setMode.
    this.key = key;

  }

  /**
   * Encrypt a password with key.
   * <p>
   * Note: If this method is called and the current cipher is not set in ECB
   * mode, a new cipher instance will be created and the mode will be changed to
   * ECB.
   * 
   * @param clearPassword The password to encrypt with key
   * @return The encrypted password
   * @throws SecurityException
   *           if an error occurs.
   */
  public synchronized byte[] encryptEcb(String clearPassword)
      throws SecurityException {

    // Checked here because getBytes would otherwise fail on null. getBytes uses the platform
    // default charset, as does the String built in decryptEcb, so both sides must run with the
    // same charset.
    if (clearPassword == null)
      throw new SecurityException("Null password" + deviceSuffix);

    if (this.mode != Mode.ECB)
      setMode(Mode.ECB);

    // Example: "mypassword123" is 13 bytes, padded to 16, giving 16 bytes of ciphertext.
    return processEcb(clearPassword.getBytes(), Cipher.ENCRYPT_MODE);

  }

  /**
   * Decrypt an encrypted password.
   * <p>
   * Note: If this method is called and the current cipher is not set in ECB
   * mode, a new cipher instance will be created and the mode will be changed to
   * ECB.
   * 
   * @param encryptedPassword the encrypted password
   * @return the decrypted password
   * @throws SecurityException
   */
  public synchronized String decryptEcb(byte[] encryptedPassword)
      throws SecurityException {

    // No null check here; processEcb rejects null content with "Null content".
    if (this.mode != Mode.ECB)
      setMode(Mode.ECB);

    // The zero bytes added by padding are removed before the bytes are turned back into a String.
    byte[] clearPassword = processEcb(encryptedPassword, Cipher.DECRYPT_MODE);

    return new String(clearPassword);

  }

  /**
   * Encrypt a message with a pre-shared key.
   * <p>
   * Note: If this method is called and the current cipher is not set in CBC
   * mode, a new cipher instance will be created and the mode will be changed to
   * CBC.
   * 
   * @param message the message
   * @param packetSequence the packet sequence number used to derive the IV
   * @return the encrypted message
   * @throws SecurityException
   *           if an error occurs.
   */
  public synchronized byte[] encryptCbc(byte[] message, int packetSequence)
      throws SecurityException {

    if (this.mode != Mode.CBC)
      setMode(Mode.CBC);

    // Here we generate first a 160-bit HMAC-SHA1 using the packet sequence as
    // input
    // The first 64-bit (8 bytes) would be used as the IV for DESede
    // encryption
    String strInput = Integer.toString(packetSequence);

    // Example: sequence 9999 becomes the 4-byte input "9999" for the MAC. decryptCbc must be given
    // the same sequence number to derive the same IV.
    return processCbc(message, strInput, Cipher.ENCRYPT_MODE);
  }

  /**
   * Decrypt a encrypted message
   * <p>
   * Note: If this method is called and the current cipher is not set in CBC
   * mode, a new cipher instance will be created and the mode will be changed to
   * CBC.
   * 
   * @param encryptedMessage
   *          the encrypted message
   * @param packetSequence
   *          the packet sequence number used to derive the IV
   * @return the decrypted message
   * @throws SecurityException
   */
  public synchronized byte[] decryptCbc(byte[] encryptedMessage,
      int packetSequence) throws SecurityException {

    if (this.mode != Mode.CBC)
      setMode(Mode.CBC);

    // Here we generate first a 160-bit HMAC-SHA1 using the packet sequence as
    // input
    // The first 64-bit (8 bytes) would be used as the IV for DESede
    // encryption
    String strInput = Integer.toString(packetSequence);

    // Decryption uses the same IV derivation as encryptCbc, so a different sequence number
    // corrupts the first block.
    return processCbc(encryptedMessage, strInput, Cipher.DECRYPT_MODE);

  }

  /**
   * Set the cipher
   * 
   * @param value
   *          the cipher mode to switch to (CBC or ECB)
   * @throws SecurityException
   *           if an error occurs.
   */
  private synchronized void setMode(Mode value) throws SecurityException {
    try {

      // The key is checked before anything is reset, so a call that fails here leaves the previous
      // cipher and mode untouched.
      if (this.key == null)
        throw new SecurityException("Null 3DES Key found " + deviceSuffix);

      // reset resources
      cipher = null;
      // Clearing the MAC means ECB mode never holds one; CBC creates a fresh MAC below.
      mac = null;

      mode = value;

      if (mode == Mode.CBC) {
        // HMAC SHA-1 is a k-bit key mechanism for generating a 160-bit MAC.
        // It is based on SHA-1.
        mac = Mac.getInstance("HmacSHA1");
        // The MAC is keyed with the same 3DES key that encrypts, so the IV for a given sequence
        // number depends on the key.
        mac.init(this.key);
        // With NoPadding, input length must be a multiple of 8. padToBlock guarantees this on
        // encryption; on decryption a wrong-length ciphertext raises IllegalBlockSizeException,
        // which processCbc rewraps.
        cipher = Cipher.getInstance("DESede/CBC/NoPadding");

      } else if (mode == Mode.ECB) {
        // no padding is used by the cipher; the input is padded with zero
        // bytes to a multiple of the block size (8) before encryption.
        cipher = Cipher.getInstance("DESede/ECB/NoPadding");

      }

    } catch (NoSuchPaddingException ex) {
      // Checked JCE exceptions are rewrapped with the original message plus the device suffix.
      throw new SecurityException(ex.getMessage() + deviceSuffix);
    } catch (InvalidKeyException iex) {
      throw new SecurityException(iex.getMessage() + deviceSuffix);
    } catch (NoSuchAlgorithmException nax) {
      throw new SecurityException(nax.getMessage() + deviceSuffix);
    }
  }

  /**
   * Returns the encrypt/decrypt a message using DESede ECB with no padding. The
   * multiple-block data length should be the multiple of 8 bytes when
   * encrypting.
   * <p>
   * This method currently requires "processMode" parameter to be either
   * Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE.
   * 
   * @param content the message
   * @param processMode the encrypt or decrypt code
   * @return the resulting data
   * @throws SecurityException
   *           if an error occurs with processing the symmetric key.
   */
  private byte[] processEcb(byte[] content, int processMode)
      throws SecurityException {

    // Rejects null content before the cipher is touched.
    if (content == null)
      throw new SecurityException("Null content" + deviceSuffix);

    try {

      // The cipher is re-initialised on every call, so it switches between encrypting and
      // decrypting with no state left from the previous operation.
      if (processMode == Cipher.DECRYPT_MODE) {
        cipher.init(Cipher.DECRYPT_MODE, key);
        // The trim removes padding zeros and also any zero bytes the plaintext itself ended with.
        return trimTrailingZeros(cipher.doFinal(content));

      } else if (processMode == Cipher.ENCRYPT_MODE) {
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // make sure the input is of length multiple-8 bytes
        return cipher.doFinal(padToBlock(content));

      } else {
        // Only ENCRYPT_MODE and DECRYPT_MODE are handled; any other value ends here.
        throw new SecurityException(
            "Invalid Algorithm used with Invalid Parameters" + deviceSuffix);

      }

    } catch (InvalidKeyException ex) {
      // Each cipher failure becomes a SecurityException that carries the device suffix.
      throw new SecurityException(ex.getMessage() + deviceSuffix);

    } catch (BadPaddingException ex) {
      throw new SecurityException(ex.getMessage() + deviceSuffix);

    } catch (IllegalBlockSizeException ex) {
      throw new SecurityException(ex.getMessage() + deviceSuffix);

    } catch (Throwable ex) {
      // to catch any unknown Error or runtime exceptions
      throw new SecurityException(ex.getMessage() + deviceSuffix);
    }
  }

  /**
   * Encrypt/decrypt a message using DESede CBC with no padding.
   * 
   * @param content
   *          input bytes to be processed.
   * @param pktSeq
   *          packet sequence number.
   * @param processMode
   *          the encrypt or decrypt code.
   * @return the resulting data
   * @throws SecurityException
   *           if an error occurs.
   */
  private byte[] processCbc(byte[] content, String pktSeq, int processMode)
      throws SecurityException {

    // Null content and a null sequence string are rejected before the MAC or cipher is used.
    if (content == null)
      throw new SecurityException("Null content" + deviceSuffix);

    if (pktSeq == null)
      throw new SecurityException("Null packet sequence" + deviceSuffix);

    try {

      // HMAC-SHA1 gives 20 bytes and only the first 8 become the IV. For sequence 0, the one-byte
      // input "0" is hashed. doFinal resets the MAC, so the next call starts clean.
      byte[] sourceArray = mac.doFinal(pktSeq.getBytes());
      IvParameterSpec ivSpec = new IvParameterSpec(sourceArray, 0, 8);

      // The same IV spec is used for both directions, so a given key and sequence number always
      // pair encryption with decryption.
      cipher.init(processMode, key, ivSpec);

      if (processMode == Cipher.DECRYPT_MODE) {
        // Decrypted output loses trailing zero bytes, padding or not, as in processEcb.
        return trimTrailingZeros(cipher.doFinal(content));
      } else if (processMode == Cipher.ENCRYPT_MODE) {
        // make sure the input is of length multiple-8 bytes
        return cipher.doFinal(padToBlock(content));
      } else {
        // Any processMode other than encrypt or decrypt is refused.
        throw new SecurityException(
            "Invalid Algorithm used with Invalid Parameters" + deviceSuffix);

      }

    } catch (BadPaddingException ex) {
      // Each failure, including an IV problem, becomes a SecurityException with the device suffix.
      throw new SecurityException(ex.getMessage() + deviceSuffix);
    } catch (IllegalBlockSizeException ex) {
      throw new SecurityException(ex.getMessage() + deviceSuffix);
    } catch (InvalidKeyException ex) {
      throw new SecurityException(ex.getMessage() + deviceSuffix);
    } catch (InvalidAlgorithmParameterException ex) {
      throw new SecurityException(ex.getMessage() + deviceSuffix);
    } catch (Throwable ex) {
      // to catch any unknown Error or runtime exceptions
      throw new SecurityException(ex.getMessage() + deviceSuffix);
    }

  }

  /**
   * Pad the content with null bytes if the content length is not a multiple
   * of 8 bytes.
   * <p>
   * The original buffer "byte[] content" is not modified at all. If the padding
   * is necessary, a new byte array buffer is created.
   * 
   * @param content
   *          the original plain text data
   * @return byte[] the padding data
   */
  private byte[] padToBlock(byte[] content) {

    // Example: 13 bytes gives remain 5 and pad 3, so the result is 16 bytes ending in three zeros.
    int remain = content.length % 8;
    byte[] result;
    // if no padding is needed
    if (0 == remain) {
      // Already-aligned input, including an empty array, is returned as the same array without
      // copying.
      result = content;
    } else {
      int pad = 8 - remain;
      result = new byte[content.length + pad];
      System.arraycopy(content, 0, result, 0, content.length);
    }

    return result;

  }

  /**
   * Calculate the remainder of a given length modulo the 8 byte block size.
   * <p>
   * The return value is 0 if the block padding is not necessary.
   * 
   * @param contentLength
   *          The original plain text data's length.
   * @return int the remainder of the length modulo 8.
   */
  public int blockRemainder(int contentLength) {
    // Uses Java's %, so a negative length gives a negative or zero remainder.
    return (contentLength % 8);
  }

  /**
   * Remove trailing zeros and return the plain text data.
   * 
   * @param paddingTextData
   *          The padding data
   * @return byte[] the plain text data without padding bytes
   */
  private byte[] trimTrailingZeros(byte[] paddingTextData) {
    // Scans back from the end past zero bytes. For "mypassword123" plus three padding zeros,
    // recordEnd stops at 13; an all-zero input gives an empty array.
    int recordEnd = paddingTextData.length;
    while (recordEnd > 0 && paddingTextData[recordEnd - 1] == 0) {
      recordEnd--;
    }

    byte[] results = new byte[recordEnd];
    System.arraycopy(paddingTextData, 0, results, 0, results.length);

    return results;
  }

  /**
   * Test driver routine for the above class
   */
  public static void main(String[] args) {

    try {

      // First run: a randomly generated DESede key passed through the SecretKey constructor.
      KeyGenerator keyGen = KeyGenerator.getInstance("DESede");
      SecretKey key = keyGen.generateKey();
      DESedeEncrypter encrypter = new DESedeEncrypter(key);
      encrypter.selfTest();

      System.out.println("Using a 16 byte key");
      byte[] barray = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12,
          13, 14, 15, 16, };

      // Second run: the 16-byte constructor expands this key to 24 bytes.
      encrypter = new DESedeEncrypter(barray);
      encrypter.selfTest();

      System.out
          .println("Using a 10 byte key, should throw an exception");
      byte[] barray2 = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, };

      // This 10-byte key is rejected, so the key stays null. The first encryptEcb in selfTest
      // throws from setMode and selfTest's own catch prints the message, so main's catch is not
      // reached this way.
      encrypter = new DESedeEncrypter(barray2);
      encrypter.selfTest();

    } catch (Exception ex) {
      System.out.println(ex.getMessage());
    }

  }

  /**
   * Round-trips three password and message pairs through ECB and CBC and prints each result,
   * switching modes on every call.
   */
  private void selfTest () {
    try {

      // "Don't tell anybody it works!" is 28 bytes, so it is padded to 32 before CBC encryption.
      int packetSequence = 9999;
      String clearPassword = "mypassword123";
      String clearMessage = "Don't tell anybody it works!";

      System.out.println("encrypt ECB: " + clearPassword);
      byte[] barray = encryptEcb(clearPassword);
      String strPass = decryptEcb(barray);
      System.out.println("decrypt ECB: " + strPass);

      System.out.println("encrypt CBC: " + clearMessage);
      barray = encryptCbc(clearMessage.getBytes(), packetSequence);
      barray = decryptCbc(barray, packetSequence);
      strPass = new String(barray);
      System.out.println("decrypt CBC: " + strPass);

      // "mypasswordagain123" is 18 bytes and is padded to 24 for ECB.
      packetSequence = 453453245;
      clearPassword = "mypasswordagain123";
      clearMessage = "Don't tell anybody it still works!";

      System.out.println("encrypt ECB: " + clearPassword);
      byte[] barray4 = encryptEcb(clearPassword);
      String strPass2 = decryptEcb(barray4);
      System.out.println("decrypt ECB: " + strPass2);

      System.out.println("encrypt CBC: " + clearMessage);
      barray4 = encryptCbc(clearMessage.getBytes(), packetSequence);
      barray4 = decryptCbc(barray4, packetSequence);
      strPass2 = new String(barray4);
      System.out.println("decrypt CBC: " + strPass2);

      // Both 16-byte inputs are already block-aligned, so no padding is added; sequence 0 hashes
      // the single character "0".
      packetSequence = 0;
      clearPassword = "mypasswordagain1";
      clearMessage = "What it is this?";

      System.out.println("encrypt ECB: " + clearPassword);
      byte[] barray5 = encryptEcb(clearPassword);
      String strPass3 = decryptEcb(barray5);
      System.out.println("decrypt ECB: " + strPass3);

      System.out.println("encrypt CBC: " + clearMessage);
      barray5 = encryptCbc(clearMessage.getBytes(), packetSequence);
      barray5 = decryptCbc(barray5, packetSequence);
      strPass3 = new String(barray5);
      System.out.println("decrypt CBC: " + strPass3);

    } catch (Exception ex) {
      System.out.println(ex.getMessage());
    }
  }
}
