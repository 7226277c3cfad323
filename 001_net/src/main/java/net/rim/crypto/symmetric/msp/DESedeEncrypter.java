/*
 * Encrypts and decrypts with triple DES in two schemes that share one key: ECB for strings, and
 * CBC with an IV derived for each packet from an HMAC-SHA1 of its sequence number. Each public
 * operation first calls setMode when the requested scheme differs from the current one, which
 * rebuilds the shared Cipher and, for CBC, the Mac; it then runs doEcb or doCbc. Data is
 * zero-padded to the 8-byte block before encryption, and trailing zero bytes are stripped after
 * decryption. Every failure reaches callers as a SecurityException whose message ends with
 * contextInfo.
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

/**
 *  This class provides routines to encrypt and decrypt Strings
 */
public class DESedeEncrypter {
	
	public static enum Mode { 
		CBC,ECB;			
		public static Mode fromString(String m) {
			return Mode.valueOf(Mode.class, m);
		}
 	}

	private Cipher cipher;
	private SecretKey key;
	private Mac mac;
	private Mode mode;  // current CBC/ECB used by the cipher
	/**
	 * Appended to every exception message, and empty unless a device id was supplied.
	 */
	private String contextInfo = "";
	
	/**
	 *  Create a DESede encrypter from a 16 byte key.
	 *  @param data a byte array containing the key
	 */
	public DESedeEncrypter(byte[] data) {
		// A 16-byte key is stretched to 24 bytes by repeating its first 8 bytes at the end, so key
		// bytes 1 to 16 become 1 to 16 followed by 1 to 8. Any other length, or null, leaves key
		// null, and the failure appears later when setMode throws on the first operation.
		if (data == null || data.length != 16) {
			key = null;
			return;
		}
		try {
			byte[] data24 = new byte[24];
			System.arraycopy(data,0,data24,0,16);
			System.arraycopy(data,0,data24,16,8);
			key = new SecretKeySpec(data24,"DESede");
		} catch (Exception e) {
			key = null;
		}	
	}
	
	
	public DESedeEncrypter(SecretKey theKey, String deviceId) {
		this(theKey);
		if (deviceId != null)
			contextInfo = "; DEVICEID = " + deviceId;		
	}
	
	public DESedeEncrypter(SecretKey theKey) {
		key = theKey;
	}
	
	/**
	 *  Encrypt a string in a one-shot fashion.
	 *  @param theData String to encrypt
	 *  @return encrypted data for string
	 */
	public synchronized byte[] encryptEcb(String theData) throws SecurityException {
 		if (theData == null)
			throw new SecurityException("Null password" + contextInfo);
		// mode starts out null, so the first call always builds the cipher, and alternating
		// between ECB and CBC calls rebuilds it every time.
		if (mode != Mode.ECB)
			setMode(Mode.ECB);
		// getBytes here and new String in decryptEcb both use the platform default charset, so
		// both ends must share it.
		return doEcb(theData.getBytes(),Cipher.ENCRYPT_MODE);
	}
	
	/**
	 *  Decrypt an array of bytes in a one-shot fashion.
	 *  @param data encrypted data
	 *  @return String containing unencrypted string
	 */
	public synchronized String decryptEcb(byte[] data) throws SecurityException {
		if (mode != Mode.ECB)
			setMode(Mode.ECB);
		byte[] theData = doEcb(data,Cipher.DECRYPT_MODE);
		return new String(theData);
	}

	public synchronized byte[] encryptCbc(byte[] data, int packetSequence) throws SecurityException {
		if (mode != Mode.CBC)
			setMode(Mode.CBC);
		// The sequence number becomes its decimal text, e.g. 9999 becomes "9999", which doCbc
		// hashes into the IV, so decryption needs the same number.
		return doCbc(data,Integer.toString(packetSequence),Cipher.ENCRYPT_MODE);
	}
	
	public synchronized byte[] decryptCbc(byte[] data,int packetSequence) throws SecurityException {
		if (mode != Mode.CBC)
			setMode(Mode.CBC);
		return doCbc(data,Integer.toString(packetSequence),Cipher.DECRYPT_MODE);
	}
	
	private synchronized void setMode(Mode m) throws SecurityException {
		try {
			if (key == null)
				throw new SecurityException("Null 3DES Key found " + contextInfo);
			cipher = null;
			mac = null;
			mode = m;
			// The Mac for IV derivation is keyed with the same 3DES key; both modes use NoPadding
			// because padToBlock and stripTrailingZeros handle padding.
			if (mode == Mode.CBC) {
				mac = Mac.getInstance("HmacSHA1");
				mac.init(key);
				cipher = Cipher.getInstance("DESede/CBC/NoPadding");
			} else if (mode == Mode.ECB)
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
		} catch (NoSuchPaddingException e) {
			throw new SecurityException(e.getMessage() + contextInfo);
		} catch (InvalidKeyException e) {
			throw new SecurityException(e.getMessage() + contextInfo);
		} catch (NoSuchAlgorithmException e) {
			throw new SecurityException(e.getMessage() + contextInfo);
		}
	}
	
	private byte[] doEcb(byte[] data,int mode) throws SecurityException {
		if (data == null)
			throw new SecurityException("Null content" + contextInfo);
		try {
			if (mode == Cipher.DECRYPT_MODE) {
				cipher.init(Cipher.DECRYPT_MODE,key);			
				return stripTrailingZeros(cipher.doFinal(data));
			}
			else if (mode == Cipher.ENCRYPT_MODE) {
				cipher.init(Cipher.ENCRYPT_MODE,key);
				return cipher.doFinal(padToBlock(data));
			}
			throw new SecurityException("Invalid Algorithm used with Invalid Parameters" + contextInfo);

		}
		catch (InvalidKeyException e) {
			throw new SecurityException(e.getMessage() + contextInfo);
		}
		catch (BadPaddingException e) {
			throw new SecurityException(e.getMessage() + contextInfo);
		}
		catch (IllegalBlockSizeException e) {
			throw new SecurityException(e.getMessage() + contextInfo);
		}
		catch (Throwable th) {
			throw new SecurityException(th.getMessage() + contextInfo);
		}
	}

	private byte[] doCbc(byte[] data,String packetSequence,int mode) throws SecurityException {
		if (data == null)
			throw new SecurityException("Null content" + contextInfo);
		if (packetSequence == null)
			throw new SecurityException("Null packet sequence" + contextInfo);

		try {
			// the IV is derived from the HMAC of the packet sequence
			byte[] macResult = mac.doFinal(packetSequence.getBytes());
			// doFinal resets the Mac so it can serve the next packet; only the first 8 of the 20
			// HMAC-SHA1 bytes are used, matching the 8-byte DES block.
			IvParameterSpec iv = new IvParameterSpec(macResult,0,8);
			cipher.init(mode,key,iv);
			if (mode == Cipher.DECRYPT_MODE)
				return stripTrailingZeros(cipher.doFinal(data));
			else if (mode == Cipher.ENCRYPT_MODE)
				return cipher.doFinal(padToBlock(data));
			throw new SecurityException("Invalid Algorithm used with Invalid Parameters" + contextInfo);
		}
		catch (BadPaddingException e) {
			throw new SecurityException(e.getMessage() + contextInfo);
		}
		catch (IllegalBlockSizeException e) {
			throw new SecurityException(e.getMessage() + contextInfo);
		}
		catch (InvalidKeyException e) {
			throw new SecurityException(e.getMessage() + contextInfo);
		}
		catch (InvalidAlgorithmParameterException e) {
			throw new SecurityException(e.getMessage() + contextInfo);
		} 
		catch (Throwable th) {
			throw new SecurityException(th.getMessage() + contextInfo);
		}
	}
	
	/**
	 * Zero-pads to the next multiple of 8, e.g. 13 bytes become 16; input already a multiple of 8,
	 * including empty input, is returned as the same array.
	 */
	private byte[] padToBlock(byte[] theData) {
		byte[] ret = theData;
		int mod = theData.length % 8;
		if (mod != 0) {
            ret = new byte[theData.length + (8 - mod)];
			System.arraycopy(theData,0,ret,0,theData.length);
		}
		return ret;
	}
	
	/**
	 * Counts the bytes left past the last full 8-byte block, e.g. 13 gives 5.
	 */
	public int blockRemainder(int numBytes) {
		return numBytes % 8;
	}
	
	/**
	 * The loop walks back from the end while bytes are zero and lowers len once per zero, so [x,
	 * y, 0, 0] gives [x, y]. Plaintext must not end in zero bytes if it is to come back unchanged.
	 */
	private byte[] stripTrailingZeros(byte[] theData) {
        int len = theData.length;
		for (int i = len - 1;i >= 0 && theData[i--] == 0;len--);
		byte[] ret = new byte[len];
		System.arraycopy(theData,0,ret,0,len);
		return ret;
	}	  
	
	/**
	 * The self test runs with a generated key, then with a fixed 16-byte key stretched by the
	 * byte-array constructor, and then with a 10-byte key, whose null key makes setMode throw and
	 * runSelfTest print the message.
	 */
	public static void main(String[] args) {
		
		try {
			KeyGenerator keyGen = KeyGenerator.getInstance("DESede");
			SecretKey Key = keyGen.generateKey();
			DESedeEncrypter enc = new DESedeEncrypter(Key);
			enc.runSelfTest();
			
			System.out.println("Using a 16 byte key");
			byte key[] = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
					0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10};
			enc = new DESedeEncrypter(key);
			enc.runSelfTest();

			System.out.println("Using a 10 byte key, should throw an exception");
			byte key10[] = {0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
					0x09, 0x0a};
			enc = new DESedeEncrypter(key10);
			enc.runSelfTest();
		}
		catch (Exception e1) {
			System.out.println(e1.getMessage());
		}
	}
	
	/**
	 * Runs a self test for the crypto class.  It encrypts and decrypts
	 * several strings in ECB and CBC mode.
	 */
	private void runSelfTest() {

		try {
			/* encrypt/decrypt ECB */
			String inData1 = "mypassword123";
			
			System.out.println("encrypt ECB: " + inData1);
			String yummy1 = decryptEcb(encryptEcb(inData1));
			System.out.println("decrypt ECB: " + yummy1);
			
			/* encrypt/decrypt CBC */
			String inData2 = "Don't tell anybody it works!";
			int pktSeq2 = 9999;
			System.out.println("encrypt CBC: " + inData2);
			byte[] yummy2 = decryptCbc(encryptCbc(inData2.getBytes(),pktSeq2),pktSeq2);
			System.out.println("decrypt CBC: " + new String(yummy2));
			
			String inData3 = "mypasswordagain123";
			System.out.println("encrypt ECB: " + inData3);
			String yummy3 = decryptEcb(encryptEcb(inData3));
			System.out.println("decrypt ECB: " + yummy3);
			

			String inData4 = "Don't tell anybody it still works!";
			int pktSeq4 = 453453245;
			System.out.println("encrypt CBC: " + inData4);
			byte[] yummy4 = decryptCbc(encryptCbc(inData4.getBytes(),pktSeq4),pktSeq4);
			System.out.println("decrypt CBC: " + new String(yummy4));
			
			
			String inData5 = "mypasswordagain1";
			System.out.println("encrypt ECB: " + inData5);
			String yummy5 = decryptEcb(encryptEcb(inData5));
			System.out.println("decrypt ECB: " + yummy5);
			

			String inData6 = "What it is this?";
			int pktSeq6 = 0;
			System.out.println("encrypt CBC: " + inData6);
			byte[] yummy6 = decryptCbc(encryptCbc(inData6.getBytes(),pktSeq6),pktSeq6);
			System.out.println("decrypt CBC: " + new String(yummy6));
			
		}
		catch (Exception e) {
			System.out.println(e.getMessage());
		}
	}
	
	
}
