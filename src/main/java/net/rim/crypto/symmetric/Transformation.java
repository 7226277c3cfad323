/*
 * Wraps one javax.crypto Cipher for DES, triple DES and AES. init uses configure to map the enum
 * choices to a transformation string such as DES/CBC/PKCS5Padding, fixes the key and block sizes,
 * and builds the key and IV specs. encrypt and decrypt then re-initialise that shared Cipher in
 * the needed direction and run doFinal over the whole input, so init must come first. status keeps
 * the last result code. Two static helpers read names from the installed security providers, and
 * main runs an encrypt-then-decrypt round trip.
 */
package net.rim.crypto.symmetric;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.rim.web.utilities.base64.Base64;

/**
 * Symmetric encryption and decryption with a fixed key size per algorithm.
 * If you supply a key with more than the algorithm's number of bytes, the
 * extra bytes are ignored.
 */
public class Transformation {

  public static final int NO_ERROR = 0;
  private int status = NO_ERROR;

  private CipherAlgorithm algorithm;
  private CipherMode mode;
  private Padding padding;
  private String algorithmName = null;
  private String transformation = null;
  private SecretKeySpec keySpec = null;
  private byte[] keyBytes = null;
  private IvParameterSpec ivSpec = null;
  private RC2ParameterSpec rc2Spec = null;
  private Cipher cipher = null;
  /**
   * Set by init for each algorithm, in bytes: DES uses 8 and 8, DES3 uses 24 and 8, and RIJNDAEL
   * uses 16 and 16.
   */
  private int keySize = 0;
  private int blockSize = 0;
  private static String DES_ALGORITHM = "DES";
  private static String DESEDE_ALGORITHM = "DESede";
  private static String AES_ALGORITHM = "AES";
  private static String CBC_MODE = "CBC";
  private static String CFB_MODE = "CFB";
  private static String ECB_MODE = "ECB";
  private static String PCBC_MODE = "PCBC";
  private static String OFB_MODE = "OFB";
  private static String NO_PADDING = "NoPadding";
  private static String PKCS5_PADDING = "PKCS5Padding";
  private static String SSL3_PADDING = "SSL3Padding";

  /**
   * Initializes the transformation.
   * 
   * @param algorithm - algorithm to use
   * @param mode - mode to use
   * @param padding - padding scheme
   * @param key - the key as a byte array
   * @param iv - the initialization vector as a byte array
   * @return a status code: 0 indicates success.
   * @throws NoSuchAlgorithmException
   * @throws NoSuchPaddingException
   */
  public int init(CipherAlgorithm algorithm, CipherMode mode, Padding padding,
      byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException {

    status = configure(algorithm, mode, padding);
    if (status != NO_ERROR) {
      return status;
    }
    switch (this.algorithm) {
      case DES:
        keySize = 8;
        blockSize = 8;
        cipher = Cipher.getInstance(transformation);
        // SecretKeySpec throws IllegalArgumentException when the key has fewer than keySize bytes,
        // so a 16-byte key works for DES and RIJNDAEL but fails for DES3.
        keySpec = new SecretKeySpec(key, 0, keySize, algorithmName);
        break;
      case DES3:
        keySize = 24;
        blockSize = 8;
        cipher = Cipher.getInstance(transformation);
        keySpec = new SecretKeySpec(key, 0, keySize, algorithmName);
        break;
      case RIJNDAEL:
        keySize = 16;
        blockSize = 16;
        cipher = Cipher.getInstance(transformation);
        keySpec = new SecretKeySpec(key, 0, keySize, algorithmName);
        break;
    }
    // Keeps the caller's whole array rather than the first keySize bytes, so getKeyBytes returns
    // any extra bytes too.
    keyBytes = key;

    // With a null iv, ivSpec is left unchanged. An iv shorter than blockSize makes IvParameterSpec
    // throw IllegalArgumentException, and a longer one is cut to blockSize bytes.
    if (iv != null) {
      ivSpec = new IvParameterSpec(iv, 0, blockSize);
    }

    return status;

  }

  /**
   * Configures the transformation using the supplied cipher settings.
   * 
   * @param algorithm - algorithm to be used
   * @param mode - cipher mode (not all modes are supported by all algorithms)
   * @param padding - padding scheme
   * @return a status code: 0 indicates success.
   */
  private int configure(CipherAlgorithm algorithm, CipherMode mode, Padding padding) {
    this.algorithm = algorithm;
    this.mode = mode;
    this.padding = padding;

    String modeStr = null;
    String paddingStr = null;
    status = NO_ERROR;

    switch (this.algorithm) {
      case DES:
        algorithmName = DES_ALGORITHM;
        break;
      case DES3:
        algorithmName = DESEDE_ALGORITHM;
        break;
      case RIJNDAEL:
        algorithmName = AES_ALGORITHM;
        break;
    }
    if (status != NO_ERROR) {
      return status;
    }

    switch (this.mode) {
      case CBC:
        modeStr = CBC_MODE;
        break;
      case CFB:
        modeStr = CFB_MODE;
        break;
      case ECB:
        modeStr = ECB_MODE;
        break;
      case PCBC:
        modeStr = PCBC_MODE;
        break;
      case OFB:
        modeStr = OFB_MODE;
        break;
    }
    if (status != NO_ERROR) {
      return status;
    }

    switch (this.padding) {
      case NO:
        paddingStr = NO_PADDING;
        break;
      case PKCS5:
        paddingStr = PKCS5_PADDING;
        break;
      case SSL3:
        paddingStr = SSL3_PADDING;
        break;
    }

    // Produces the algorithm/mode/padding form that Cipher.getInstance parses; RIJNDAEL, CBC and
    // PKCS5 give AES/CBC/PKCS5Padding.
    StringBuilder builder = new StringBuilder();
    builder.append(algorithmName);
    builder.append("/");
    builder.append(modeStr);
    builder.append("/");
    builder.append(paddingStr);
    transformation = builder.toString();
    
    return status;
  }

  /**
   * Prefers ivSpec over rc2Spec and returns null when neither is set.
   */
  byte[] getIv() {
    if (ivSpec != null) {
      return ivSpec.getIV();
    } else if (rc2Spec != null) {
      return rc2Spec.getIV();
    }
    return null;
  }

  /**
   * @return a byte array containing this transformation's key.
   */
  public byte[] getKeyBytes() {
    return keyBytes;
  }

  /**
   * @return a status code: 0 indicates success.
   */
  public int getLastError() {
    return status;
  }

  private int initCipher(boolean encryptionMode)
      throws InvalidAlgorithmParameterException, InvalidKeyException {
    status = NO_ERROR;
    // Cipher.init discards any earlier operation, so every call starts fresh with the same key and
    // IV. ECB uses no IV, so ivSpec is left out there.
    int cipherMode = encryptionMode ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
    if (CipherMode.ECB == mode) {
      cipher.init(cipherMode, keySpec);
    } else {
      cipher.init(cipherMode, keySpec, ivSpec);
    }

    return status;
  }

  /**
   * Synchronized because encrypt and decrypt share one Cipher; another thread's init between this
   * call's init and doFinal would change its direction.
   */
  public synchronized byte[] encrypt(byte[] data)
      throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
      IllegalBlockSizeException {
    status = initCipher(true);
    if (NO_ERROR == status) {
      // With PKCS5 padding the output grows to the next whole block, and a full pad block is added
      // to input that is already aligned: the 8-byte password in main gives 16 bytes under DES.
      return cipher.doFinal(data);
    }
    return null;
  }

  public synchronized byte[] decrypt(byte[] data)
      throws InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
      IllegalBlockSizeException {
    status = initCipher(false);
    if (NO_ERROR == status) {
      // With padding in use, a mismatched key, IV or ciphertext can surface here as
      // BadPaddingException.
      return cipher.doFinal(data);
    }
    return null;
  }

  /**
   * @return a list containing each algorithm provided. Duplicates are removed.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static String[] getAlgorithms() {
    Set<String> algs = new HashSet<String>();
    Provider[] provs = Security.getProviders();
    for (int i = 0; i < provs.length; ++i) {
      // Provider keys have the form Type.Algorithm, optionally followed by a space and an
      // attribute, and aliases are prefixed with Alg.Alias.; the double cast is needed because
      // Provider's keySet is typed Set<Object>.
      for (String serviceId : (Set<String>) (Set) provs[i].keySet()) {
        String service = serviceId.split(" ")[0];
        if (service.startsWith("Alg.Alias.")) {
          service = service.substring(10);
        }
        // Keeps the text before the first dot, so Cipher.AES and Alg.Alias.Cipher.AES both add
        // Cipher, and the set removes the duplicate. The result therefore lists service types. The
        // 10 above is the length of Alg.Alias..
        algs.add(service.substring(0, service.indexOf('.')));
      }
    }
    return algs.toArray(new String[algs.size()]);
  }

  /**
   * 
   * @param service - case sensitive name of the service (e.g. SecureRandom,
   *          MessageDigest)
   * @return a list containing each algorithm provided for the service. Duplicates
   *         are removed.
   */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static String[] getAlgorithmsByService(String service) {
    Set<String> algs = new HashSet<String>();
    Provider[] provs = Security.getProviders();
    for (int i = 0; i < provs.length; ++i) {
      for (String serviceId : (Set<String>) (Set) provs[i].keySet()) {
        String serv = serviceId.split(" ")[0];
        // The prefix includes the dot, so asking for Cipher does not also match entries whose type
        // merely starts with Cipher; MessageDigest.MD5 adds MD5.
        if (serv.startsWith(service + '.')) {
          algs.add(serv.substring(service.length() + 1));
        } else if (serv.startsWith("Alg.Alias." + service + '.')) {
          algs.add(serv.substring(service.length() + 11));
        }
      }
    }
    return algs.toArray(new String[algs.size()]);
  }

  /**
   * Expects unused[0] and unused[1] to be a Base64 key and IV, each at least 8 decoded bytes for
   * DES. It prints the Base64 of the plaintext, the ciphertext and the decrypted bytes, and the
   * first and last should match.
   */
  public static void main(String[] unused) {
    String key;
    String iv;

    key = unused[0];
    iv = unused[1];
    
    byte[] keyBytes;
    byte[] ivBytes;
    keyBytes = Base64.decode(key.toCharArray());
    ivBytes = Base64.decode(iv.toCharArray());

    Transformation encryptor = new Transformation();
    // A separate decryptor with the same key and IV shows that decryption needs nothing from the
    // encrypting instance.
    Transformation decryptor = new Transformation();

    try {
      encryptor.init(CipherAlgorithm.DES, CipherMode.CBC, Padding.PKCS5, keyBytes, ivBytes);
      decryptor.init(CipherAlgorithm.DES, CipherMode.CBC, Padding.PKCS5, keyBytes, ivBytes);
    } catch (Exception e) {
      e.printStackTrace();
    }
    String password = "password";
    try {
      byte[] encrypted;
      byte[] decrypted;
      byte[] originalPassword;

      originalPassword = password.getBytes("UTF-8");
      System.out.println(new String(Base64.encode(originalPassword)));
      System.out.println("");
      encrypted = encryptor.encrypt(originalPassword);
      if (encrypted != null) {
        System.out.println(new String(Base64.encode(encrypted)));
        System.out.println("");
      }
      decrypted = decryptor.decrypt(encrypted);
      if (decrypted != null) {
        System.out.println(new String(Base64.encode(decrypted)));
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

  }

}
