/*
 * Wraps javax.crypto.Cipher for DES, triple DES and AES. init first calls configure to turn the
 * three enum choices into a transformation string such as "DES/CBC/PKCS5Padding", then creates the
 * Cipher, the key spec and an optional IV spec. encrypt and decrypt reuse these by re-initialising
 * the shared Cipher on every call, so init must run before either of them. The static helpers list
 * names found in the installed security providers, and main runs a round-trip demonstration.
 */
package net.rim.crypto.symmetric;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.HashSet;
import java.util.Iterator;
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
 * Provides a generic interface to many encryption algorithms
 * Basically a wrapper for javax.crypto.Cipher
 *
 */
public class Transformation
{
	/** Success code */
	public static final int SUCCESS = 0;

	/**
	 * Symmetric algorithms
	 */
	public static enum Algorithm { 
		 DES, DES3, RIJNDAEL;
		 /**
		  * Matches the exact, case-sensitive constant name, as do the Mode and Padding versions,
		  * so "des" or an unknown name throws IllegalArgumentException and null throws
		  * NullPointerException.
		  */
		 public static Algorithm fromString(String s) {
			 return  Algorithm.valueOf(Algorithm.class, s);
		 }
	}
	
	/**
	 * Transformation modes
	 */
	public static enum Mode { 
		 CBC, CFB, ECB, PCBC, OFB;
		 public static Mode fromString(String s) {
			 return  Mode.valueOf(Mode.class, s);
		 }
	 }
	/**
	 * Padding used with transformation
	 */
	 public static enum Padding { 
		 NO, PKCS5, SSL3;
		 public static Padding fromString(String s) {
			 return  Padding.valueOf(Padding.class, s);
		 }
	 }

	private int errorCode=SUCCESS;
	private Algorithm algorithm;
    private Mode mode;
    private Padding padding;
	private String algorithmName=null;
	/**
	 * Built by configure as algorithm/mode/padding, e.g. RIJNDAEL, CBC and NO give
	 * "AES/CBC/NoPadding", which init passes to Cipher.getInstance.
	 */
	private StringBuffer transformation=null;
	private SecretKeySpec keySpec=null;
	private byte[] keyBytes=null;
	private IvParameterSpec ivSpec=null;
	private RC2ParameterSpec rc2Spec=null;
	private Cipher cipher=null;
	/**
	 * Set by init for each algorithm: 8 and 8 for DES, 24 and 8 for DES3, 16 and 16 for RIJNDAEL;
	 * they fix how many key and IV bytes are read from the caller's arrays.
	 */
	private int keyLength=0;
	private int blockSize=0;

        /** Available Algorithm names **/
        private static String desName = "DES";
        private static String des3Name = "DESede";
        private static String aesName = "AES";

        /** Available Mode names **/
        private static String cbcName = "CBC";
        private static String cfbName = "CFB";
        private static String ecbName = "ECB";
        private static String pcbcName = "PCBC";
        private static String ofbName = "OFB";

        /** Available Padding names **/
        private static String noPaddingName = "NoPadding";
        private static String pkcs5PaddingName = "PKCS5Padding";
        private static String ssl3PaddingName = "SSL3Padding";

		
	/**
	 * Construct a Transformation object
	 */
	public Transformation() {
	}


    /**
	 * Initialize the object with a key and block cipher
	 * @param alg the block cipher algorithm
	 * @param md the cipher mode
	 * @param pad the padding
	 * @param byteKey the key
	 * @param iv the initialization vector, or null
	 * @return the error code
	 */
	public int init(Algorithm alg, Mode md, Padding pad, byte[] byteKey, byte[] iv) 
					throws NoSuchAlgorithmException, NoSuchPaddingException {
		errorCode = configure(alg, md, pad);
		if (errorCode != SUCCESS)
			return errorCode;
		// Only the first keyLength bytes of byteKey form the key, so a 32-byte array for RIJNDAEL
		// yields a 16-byte AES key; an array shorter than keyLength is rejected by SecretKeySpec
		// with IllegalArgumentException.
		switch (algorithm) {
			case DES:
				keyLength = 8;
				blockSize = 8;
				cipher = Cipher.getInstance(transformation.toString());
				keySpec = new SecretKeySpec(byteKey,0,keyLength,
						algorithmName);
				break;
			case DES3:
				keyLength = 24;
				blockSize = 8;
				cipher = Cipher.getInstance(transformation.toString());
				keySpec = new SecretKeySpec(byteKey,0,keyLength,
					algorithmName);
				break;
			case RIJNDAEL:
				keyLength = 16;
				blockSize = 16;
				cipher = Cipher.getInstance(transformation.toString());
				keySpec = new SecretKeySpec(byteKey,0,keyLength,
					algorithmName);
				break;	
		}
		// The whole caller array is kept, not only the keyLength bytes used, and getKey hands back
		// this same reference.
		keyBytes=byteKey;
		// The IV is the first blockSize bytes of iv, 8 for the DES variants and 16 for AES; with
		// no IV, ivSpec keeps its earlier value, null on a fresh object, and non-ECB modes
		// initialise the cipher with that.
		if (iv != null) {
			ivSpec = new IvParameterSpec(iv,0,blockSize);
		}
		return errorCode;
	}

	/**
	 * Set the algorithm, mode and padding and build the transformation string
	 * @param alg the cipher algorithm
	 * @param md the cipher mode
	 * @param pad the padding
	 * @return the error code
	 */
	private int configure(Algorithm alg, Mode md, Padding pad) {
		// The choices are stored in fields that init and initCipher read later, and each enum is
		// then mapped to its JCE name.
		algorithm = alg;
		mode = md;
		padding = pad;
		String modeString = null;
		String paddingString = null;
		errorCode = SUCCESS;

		/* Algorithm */
		switch (algorithm) {
			case DES:
	            algorithmName = desName;
	            break;
            case DES3:
				algorithmName = des3Name;
				break;
            case RIJNDAEL:
				algorithmName = aesName;
				break;
		}

		if (errorCode != SUCCESS)
			return errorCode;

		/* Mode */
		switch (mode){
			case CBC:
				modeString = cbcName;
			break;
			case CFB:
			    modeString = cfbName;
		    break;
			case ECB:
				modeString = ecbName;
			break;
			case PCBC:
				modeString = pcbcName;
			break;
			case OFB:
				modeString = ofbName;
			break;
		}

		if (errorCode != SUCCESS)
			return errorCode;

		/* Padding */
		switch (padding) {
			case NO:
				paddingString = noPaddingName;
			break;
			case PKCS5:
				paddingString = pkcs5PaddingName;
		    break;
			case SSL3:
				paddingString = ssl3PaddingName;
			break;
		}

		transformation = new StringBuffer();
		transformation.append(algorithmName);
		transformation.append("/");
		transformation.append(modeString);
		transformation.append("/");
		transformation.append(paddingString);
		return(errorCode);
	}

	/**
	 * Retrieve the initialization vector
	 * @return the initialization vector, or null if none has been set
	 */
	public byte[] getIV() {
		// ivSpec takes priority, and rc2Spec is consulted only when ivSpec is null.
		if (ivSpec != null)
			return(ivSpec.getIV());
		else if (rc2Spec != null)
			return(rc2Spec.getIV());
		else 
			return(null);
	}

	/**
	 * Retrieve the key
	 * @return the key bytes, or null if none has been set
	 */
	public byte[] getKey() {
		return(keyBytes);
	}
	/**
	 * Retrieve the current error code
	 * @return the error code
	 */
	public int getErrorCode() {
		return(errorCode);
	}

	/**
	 * Initialize the cipher object
	 * @param encrypt encryption (true) or decryption (false)
	 * @return the error code
	 */
	private int initCipher(boolean encrypt) 
		throws InvalidKeyException, InvalidAlgorithmParameterException {

		errorCode = SUCCESS;
		int cipherOpt = 0;
		if (encrypt)
			cipherOpt = Cipher.ENCRYPT_MODE;
		else
			cipherOpt = Cipher.DECRYPT_MODE;

		// ECB takes no IV, so only the key is passed; every other mode receives ivSpec.
		if (Mode.ECB == mode)
			cipher.init(cipherOpt,keySpec);
		else
			cipher.init(cipherOpt,keySpec,ivSpec);
		return errorCode;
	}

	/**
	 * Encrypts a byte array
	 * @param plain the clear text data
	 * @return the encrypted data (or null if there's an error) 
	 */
	public synchronized byte[] encrypt(byte[] plain) 
			throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		// Re-initialising on each call makes every message start from the same key and IV with no
		// chaining carried between calls; synchronized stops two threads interleaving init and
		// doFinal on the shared Cipher.
		errorCode = initCipher(true);
		if (SUCCESS == errorCode)
			return cipher.doFinal(plain);
		else
			return(null);
	}

	/**
	 * Decrypts a byte array
	 * @param encrypt the encrypted data
	 * @return the clear text data (or null if there's an error)
	 */
	public synchronized byte[] decrypt(byte[] encrypt) 
			throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException {
		// Decryption needs an object set up with the same algorithm, mode, padding, key and IV
		// that were used to encrypt.
		errorCode = initCipher(false);
		if (SUCCESS == errorCode)
			return cipher.doFinal(encrypt);
		else
			return(null);
	}

	/**
	 * Returns a list of all the crypto algorithms.
	 * @return a list of all crypto algorithms
	 */
	public static String[] getAlgorithms() {
		Set algs = new HashSet();
		Provider[] providers = Security.getProviders();
		for (int i=0;i < providers.length;i++) {
			Set keys = providers[i].keySet();
			for (Iterator j = keys.iterator();j.hasNext();) {
				// Provider keys look like "Cipher.AES SupportedModes": the split drops the
				// attribute part, the Alg.Alias. prefix is removed, and the text before the first
				// dot is kept, so that key and "Alg.Alias.Cipher.TripleDES" both give "Cipher".
				// The set removes duplicates across providers, and the order of the returned array
				// is unspecified.
				String key = (((String) j.next()).split(" "))[0];
				if (key.startsWith("Alg.Alias."))
				   key = key.substring(10);
				int index = key.indexOf('.');
				key = key.substring(0,index);
				algs.add(key);
			}
		}
		return (String[]) algs.toArray(new String[algs.size()]);
	}

	/**
	 * Returns a list of all algorithms for a given service.
	 * @param serviceName service name (e.g., KeyGenerator, MessageDigest)
	 * @return a list of all algorithms for a given service
	 */
	public static String[] getServiceAlgorithms(String serviceName) {
		Set algs = new HashSet();
		Provider[] providers = Security.getProviders();
		for (int i=0;i < providers.length;i++) {
			Set keys = providers[i].keySet();
			for (Iterator j = keys.iterator();j.hasNext();) {
				String key = (((String) j.next()).split(" "))[0];
				// For serviceName "Cipher", "Cipher.AES" gives "AES", and
				// "Alg.Alias.Cipher.TripleDES" gives "TripleDES", because 11 skips "Alg.Alias."
				// plus the dot after the service name.
				if (key.startsWith(serviceName + '.')) {
					algs.add(key.substring(serviceName.length() + 1));
				}
				else if (key.startsWith("Alg.Alias." + serviceName + '.')) {
					algs.add(key.substring(serviceName.length() + 11));
				}
			}
		}
		return (String[]) algs.toArray(new String[algs.size()]);
	}

	/**
	 * For testing purposes
	 */	 
    public static void main(String[] args) {
    	// Expects a base64 key in args[0] and a base64 IV in args[1]; DES reads only the first 8
    	// bytes of each.
    	String key = args[0];
    	String iv = args[1];
    	byte[] byteKey = Base64.decode(key).getBytes();
    	byte[] vector = Base64.decode(iv).getBytes();
    	// Two separate objects with the same settings show that decrypting needs matching
    	// parameters, key and IV, not the encrypting instance.
    	Transformation cipher = new Transformation();
    	Transformation cipher2 = new Transformation();
    	try {
			cipher.init(Algorithm.DES,Mode.CBC,Padding.PKCS5,byteKey,vector);
			cipher2.init(Algorithm.DES,Mode.CBC,Padding.PKCS5,byteKey,vector);
    	} catch (Exception e) {
			e.printStackTrace();
		}
    	String data = "password";
    	try {
			byte[] plain = data.getBytes("UTF-8");
            // Prints the plaintext, the ciphertext and the decrypted text, each base64 encoded, so
            // the first and last lines should match.
            System.out.println(new String(Base64.encode(plain)));
			System.out.println();
			byte[] bye = cipher.encrypt(plain);
			System.out.println(new String(Base64.encode(bye)));
			System.out.println();
            byte[] shout = cipher2.decrypt(bye);
			System.out.println(new String(Base64.encode(shout)));
 		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
