/*
 * Wraps a JCE Cipher for DES, triple DES or AES with a chosen mode and padding. init must run
 * first: it builds an "algorithm/mode/padding" string from the enums, creates the cipher and cuts
 * the key and IV down to the algorithm's sizes. Each encrypt or decrypt call re-initializes that
 * one cipher under the object lock and then runs doFinal on the whole input. Static helpers list
 * the service types and algorithm names that the installed security providers register.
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

public class Transformation 
{
	//status code
	public static final int SUCCESS = 0;
		
	/**
	 * Result code of the last init, encrypt or decrypt, also returned by getStatus.
	 */
	private int status = SUCCESS;
	private Algorithm algorithm; 
	private Mode mode;
	private Padding padding;
	
	private String algorithmName = null;		// DES, DESede, AES
	private StringBuffer transformation = null;
	private SecretKeySpec keySpec = null;
	
	/**
	 * The same key array passed to init, which getKey hands back; keySpec uses only its first
	 * keySize bytes.
	 */
	private byte[] keyBytes = null;
	
	/**
	 * Built from the first blockSize bytes of init's iv, or filled in by initCipher with the
	 * cipher's own IV after a non-ECB encryption started without one.
	 */
	private IvParameterSpec ivSpec = null;
	private RC2ParameterSpec rc2Spec = null;
	
	private Cipher cipher = null;	//Cipher in JCE
	
	/**
	 * Byte lengths that init fixes per algorithm: 8 and 8 for DES, 24 and 8 for DESede, 16 and 16
	 * for AES.
	 */
	private int keySize = 0;
	private int blockSize = 0;
		
	private static String DES_ALGORITHM = "DES";
	private static String DES3_ALGORITHM = "DESede";
	private static String AES_ALGORITHM = "AES";
	
	private static String CBC_MODE = "CBC";
	private static String CFB_MODE = "CFB";
	private static String ECB_MODE = "ECB";
	private static String PCBC_MODE = "PCBC";
	private static String OFB_MODE = "OFB";
	
	private static String NO_PADDING = "NoPadding";
	private static String PKCS5_PADDING = "PKCS5Padding";
	private static String SSL3_PADDING = "SSL3Padding";
	
	public int init(Algorithm algo, Mode mode, Padding padding, byte[] key, byte[] iv) throws NoSuchAlgorithmException, NoSuchPaddingException 
	{
		//This will be the transformation in Cipher.getInstance(Algo/Mode/padding)
		status = buildTransformation(algo, mode, padding);
		if (status != SUCCESS)
			return status;
						
		// Key bytes beyond keySize are ignored, so a 32-byte key with RIJNDAEL yields an AES key
		// from bytes 0 to 15; a key shorter than keySize makes SecretKeySpec throw.
		switch (algo) {
			case DES:
				keySize = 8;
				blockSize = 8;
				cipher = Cipher.getInstance(transformation.toString());
				keySpec = new SecretKeySpec(key, 0, keySize, algorithmName);
				break;
			case DES3:
				keySize = 24;
				blockSize = 8;
				cipher = Cipher.getInstance(transformation.toString());
				keySpec = new SecretKeySpec(key, 0, keySize, algorithmName);
				break;
			case RIJNDAEL:
				keySize = 16;
				blockSize = 16;
				cipher = Cipher.getInstance(transformation.toString());
				keySpec = new SecretKeySpec(key, 0, keySize, algorithmName);
				break;
		}
		
		keyBytes = key;
		
		//the iv is only used when provided
		if (iv != null) 
		{
			// The IV length follows the block size: 8 bytes for DES and DESede, 16 for AES; an iv
			// shorter than that makes IvParameterSpec throw.
			ivSpec = new IvParameterSpec(iv, 0, blockSize);
		}
				
		return status;
	}
	
	/**
	 * Records the three enums and maps them to JCE names, so DES3, CBC and PKCS5 become
	 * "DESede/CBC/PKCS5Padding".
	 */
	private int buildTransformation(Algorithm algo, Mode mode, Padding padding) 
	{	
		this.algorithm = algo;
		this.mode = mode;
		this.padding = padding;
		
		String theMode = null;
		String thePadding = null;
		
		status = SUCCESS;
		
		switch (this.algorithm) {
			case DES:
				algorithmName = DES_ALGORITHM;
				break;
			case DES3:
				algorithmName = DES3_ALGORITHM;
				break;
			case RIJNDAEL:
				algorithmName = AES_ALGORITHM;
				break;
		}
		
		if (status != SUCCESS)
			return status;
		
		switch (this.mode) {
			case CBC:
				theMode = CBC_MODE;
				break;
			case CFB:
				theMode = CFB_MODE;
				break;
			case ECB:
				theMode = ECB_MODE;
				break;
			case PCBC:
				theMode = PCBC_MODE;
				break;
			case OFB:
				theMode = OFB_MODE;
				break;
		}
		
		if (status != SUCCESS)
			return status;
		
		switch (this.padding) {
			case NO:
				thePadding = NO_PADDING;
				break;
			case PKCS5:
				thePadding = PKCS5_PADDING;
				break;
			case SSL3:
				thePadding = SSL3_PADDING;
				break;
		}
		
		//Build the algorithm/mode/padding string
		transformation = new StringBuffer();
		transformation.append(algorithmName);
		transformation.append("/");
		transformation.append(theMode);
		transformation.append("/");
		transformation.append(thePadding);

		return status;
	}
	
	/**
	 * Returns the IV from init, or the one the cipher generated during an earlier non-ECB
	 * encryption; returns null before either exists.
	 */
	public byte[] getIv()
	{
		if (ivSpec != null)
			return ivSpec.getIV();
		if (rc2Spec != null) 
			return rc2Spec.getIV();
		
		return null;
	}
	
	public byte[] getKey() 
	{
		return keyBytes;
	}
	
	public int getStatus() 
	{
		return status;
	}
	
	private int initCipher(boolean encrypt) 
		throws 
			InvalidKeyException, 
			InvalidAlgorithmParameterException
	{
		status = SUCCESS;
		
		int opMode = (encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE);
		
		// ECB takes no IV, so the cipher is initialized with the key alone.
		if (Mode.ECB == this.mode) {
			cipher.init(opMode, keySpec);
		}
		else {
			// For a non-ECB decryption, an IV must already exist, either from init or from an
			// earlier encryption on this object.
			cipher.init(opMode, keySpec, ivSpec);
			//keep the iv the cipher generated for an encryption without one
			if (ivSpec == null)
				ivSpec = new IvParameterSpec(cipher.getIV());
		}
		
		return status;
	}
	
	/**
	 * Re-initializes the cipher on every call, so each encryption starts again from the same key
	 * and IV; it is synchronized because encrypt and decrypt share one Cipher and ivSpec.
	 */
	public synchronized byte[] encrypt(byte[] plaintext) 
		throws 
			IllegalBlockSizeException,
			BadPaddingException,
			InvalidKeyException,
			InvalidAlgorithmParameterException
	{
		//Cipher init
		status = initCipher(true);
		
		if (SUCCESS == status) {
			return cipher.doFinal(plaintext);
		}
		else 
			return null;
	}
	
	/**
	 * Takes the whole ciphertext; a wrong length or bad final padding surfaces from doFinal as
	 * IllegalBlockSizeException or BadPaddingException.
	 */
	public synchronized byte[] decrypt(byte[] ciphertext) 
		throws 
			IllegalBlockSizeException, 
			BadPaddingException, 
			InvalidKeyException, 
			InvalidAlgorithmParameterException
	{
		status = initCipher(false);	
		
		if (SUCCESS == status) 
			return cipher.doFinal(ciphertext);
		else 
			return null;
	}
	
	/**
	 * Collects the distinct service types from every provider property key: the part before the
	 * first space, with any "Alg.Alias." prefix removed, up to the first dot; for example,
	 * "Cipher.AES SupportedModes" yields Cipher.
	 */
	public static String[] getServiceNames()
	{
		Set<String> serviceNames = new HashSet<String>();
		Provider providers[] = Security.getProviders();
		for (int i = 0; i < providers.length; i++) // each provider
		{
			Iterator<Object> iter = providers[i].keySet().iterator();
			while (iter.hasNext())
			{
				String algo = ((String) iter.next()).split(" ")[0];
				
				if(algo.startsWith("Alg.Alias."))
				{
					// 10 is the length of "Alg.Alias.".
					algo = algo.substring(10);
				}
				
				String serviceName = algo.substring(0, algo.indexOf("."));
				serviceNames.add(serviceName);
			}
		}
		
		String[] serviceNamePool = new String[serviceNames.size()];
		
		return serviceNames.toArray(serviceNamePool);
	}
	
	/**
	 * Returns the distinct names registered under serviceName, either directly or as aliases; for
	 * example, with serviceName Cipher, the key "Cipher.AES" gives AES.
	 */
	public static String[] getAlgorithms(String serviceName)
	{
		Set<String> algorithms = new HashSet<String>();
		
		Provider providers[] = Security.getProviders();
		
		for (int i = 0; i < providers.length; i++) // each provider
		{
			Iterator<Object> iter = providers[i].keySet().iterator();
			while (iter.hasNext()) // each key of this security provider
			{
				String algo = ((String) iter.next()).split(" ")[0];
				
				if(algo.startsWith(serviceName + "."))
				{
					algorithms.add(algo.substring(serviceName.length() + 1));
				}
				else if(algo.startsWith("Alg.Alias." + serviceName + "."))
				{
					// 11 covers the 10 characters of "Alg.Alias." plus the dot that follows
					// serviceName.
					algorithms.add(algo.substring(serviceName.length() + 11));
				}
			}
		}
		
		String[] algorithmsPool = new String[algorithms.size()];
		
		return algorithms.toArray(algorithmsPool);
	}
	
	/**
	 * Runs a round trip from the command line. args[0] and args[1] are a Base64 key and IV for two
	 * DES/CBC/PKCS5 objects, and decryption succeeds on the second object because both share that
	 * key and IV.
	 */
	public static void main(String[] args) 
	{
		String user_key = args[0];
		String user_iv = args[1];
		
		byte[] kk = Base64.decode(user_key).getBytes();
		byte[] ivv = Base64.decode(user_iv).getBytes();
		
		//test encrypt
		Transformation enc = new Transformation();
		Transformation dec = new Transformation();
		
		try 
		{
			enc.init(Algorithm.DES, Mode.CBC, Padding.PKCS5, kk, ivv);
			dec.init(Algorithm.DES, Mode.CBC, Padding.PKCS5, kk, ivv);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		String passwd = "password";
		try 
		{
			byte[] plain = passwd.getBytes("UTF-8");
			System.out.println(new String(Base64.encode(plain)));
			System.out.println();
			
			byte[] encrypted = enc.encrypt(plain);
			System.out.println(new String(Base64.encode(encrypted)));
			System.out.println();
			
			byte[] decrypted = dec.decrypt(encrypted);
			System.out.println(new String(Base64.encode(decrypted)));
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}
}
