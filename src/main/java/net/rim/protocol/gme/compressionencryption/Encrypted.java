/*
 * Builds and parses the encrypted payload format around a per-message session key. encrypt writes
 * a header (zero byte, key type byte, key id, zero), then the session key wrapped under the master
 * key, a zero separator, a flag byte and the payload encrypted under the session key. decrypt
 * walks the same layout by offsets, unwraps the session key and reverses any compression and CRC.
 * The two Cipher objects are shared by all calls, so each init and doFinal pair runs under a lock
 * on that cipher. The static DH helpers and main are independent of the instance state.
 */
package net.rim.protocol.gme.compressionencryption;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyAgreement;
import javax.crypto.KeyGenerator;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPrivateKeySpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.rim.ippp.keynego.KeyNegoConfig;
import net.rim.web.utilities.base64.Base64;

/**
 * Encrypts and decrypts GME payloads with a per-message session key that is
 * itself encrypted with the configured 3DES or AES256 key. Payloads may be
 * compressed through the native layer (CENative).
 */
public final class Encrypted implements PayloadCipher
{
    // Constants
    public final static byte TYPE_PLAIN = 0x09;
    /**
     * TYPE_PLAIN and FLAG_COMPRESSED are ORed into one flag byte (0x19 when compressed, 0x09
     * otherwise); decrypt tests only the 0x10 bit.
     */
    public final static byte FLAG_COMPRESSED = 0x10;     

    private String keyId;
    private byte keyType;
    private SecretKeySpec secretKey;
    /**
     * Uses no padding, so it wraps and unwraps session keys of exactly one key length; decrypt
     * also uses it for compressed payloads.
     */
    private Cipher primaryCipher;	
    /**
     * Uses PKCS5 padding; encrypt uses it for every payload, and decrypt uses it for uncompressed
     * ones.
     */
    private Cipher secondaryCipher;	
    private KeyGenerator keyGenerator;
    private boolean compressed;
    /**
     * Only the getter and setter touch this field; encrypt and decrypt work on local session keys.
     */
    private byte[] sessionKey;

    /**
     * The key length is checked before any cipher is created, and every failure, including an
     * unavailable algorithm, surfaces as an unchecked SecurityException.
     */
    public Encrypted(String keyId, byte[] key, byte keyType, boolean compressed)
    {
        this.keyId = keyId;
        this.keyType = keyType;
        this.compressed = compressed;

        // key type 1 = 3DES, 2 = AES256
        switch (keyType)
        {
            case 1:
                if (key.length != 16)
                {
                    throw new SecurityException("3DES key must be 16-bytes");
                }
                break;
            case 2:
                if (key.length != 32)
                {
                    throw new SecurityException("AES256 key must be 32-bytes");
                }
                break;
            default:
                throw new SecurityException("Unknown key type");
        }
        try
        {
            if (keyType == 1)
            {
                this.primaryCipher = Cipher.getInstance("DESede/CBC/NoPadding");
                this.secondaryCipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
                // The 16-byte key becomes 24 bytes by repeating its first 8 bytes (K1 K2 K1),
                // which is the length DESede needs.
                byte[] realKey = new byte[24];
                System.arraycopy(key, 0, realKey, 0, 16);
                System.arraycopy(key, 0, realKey, 16, 8);
                this.secretKey = new SecretKeySpec(realKey, "DESede");
                this.keyGenerator = KeyGenerator.getInstance("DESede");
            }
            else
            {
                this.primaryCipher = Cipher.getInstance("AES/CBC/NoPadding");
                this.secondaryCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                this.secretKey = new SecretKeySpec(key, "AES");
                this.keyGenerator = KeyGenerator.getInstance("AES");
                // 256-bit generation gives 32-byte session keys, which matches the 32 bytes
                // decrypt reads for type 2.
                this.keyGenerator.init(256);
            }
        }
        catch (Throwable e)
        {
            throw new SecurityException(e.getMessage());
        }
    }
    
    public byte[] getSessionKey() {
    	return sessionKey;
    }
    
    public void setSessionKey(byte[] key) {
    	sessionKey = key;
    }

    /**
     * Reads bytes from index 2 up to the first zero byte, casting each to char. For {0, 2, 'a',
     * 'b', 0} it returns "ab". If no zero byte appears before the end, it returns null.
     */
    public static String readKeyId(byte[] b)
    {
        try
        {
            StringBuilder sb = new StringBuilder();
            int i = 2;

            while (b[i] != 0)
            {
                sb.append((char) b[i++]);
            }

            return sb.toString();
        }
        catch (ArrayIndexOutOfBoundsException ex) { }
        return null;
    }

    @Override
    public byte[] decrypt(byte[] host, byte[] payload)
    {
        String newKeyId = readKeyId(payload);
        // A null id from readKeyId also fails this test, so a truncated header is reported as a
        // key id mismatch.
        if (!this.keyId.equals(newKeyId))
        {
            throw new SecurityException("KeyID does not match");
        }

        // This skips the two leading bytes, the id and its terminator. With id "abc" the wrapped
        // session key starts at offset 2 + 4 = 6.
        int offset = 2;
        offset += (newKeyId.length() + 1);
        byte[] sessionKey;
        int sessionKeyLength;
        byte type;

        try
        {
            synchronized (this.primaryCipher)
            {
                // Only 2 selects AES; any other value, including the 0 that encrypt writes for
                // 3DES, is treated as 3DES.
                if (payload[1] == 2)
                {
                    type = 2;
                    sessionKeyLength = 32;
                    // Both sides wrap the session key with an all-zero IV, so encrypt and decrypt
                    // must keep the same IV length per algorithm.
                    this.primaryCipher.init(Cipher.DECRYPT_MODE, this.secretKey, new IvParameterSpec(new byte[16]));
                }
                else
                {
                    type = 1;
                    sessionKeyLength = 16;
                    this.primaryCipher.init(Cipher.DECRYPT_MODE, this.secretKey, new IvParameterSpec(new byte[8]));
                }
                // With no padding, 16 or 32 wrapped bytes decrypt to the same number of key bytes.
                sessionKey = this.primaryCipher.doFinal(payload, offset, sessionKeyLength);
            }

            // Validate key
            if (type == 1)
            {
                // encrypt clears the top bit of every 3DES session key byte. Any set top bit
                // therefore means a wrong master key or a damaged header.
                byte msbits = 0;
                for (int i = 0; i < sessionKey.length; i++)
                {
                    msbits |= sessionKey[i];
                }
                if ((msbits & 0x80) != 0)
                {
                    throw new SecurityException("Session key not correct");
                }
            }

            // This skips the wrapped key and its zero separator. With id "abc" and 3DES, 6 + 17 =
            // 23, so endBuffer[0] is the flag byte and the ciphertext follows it.
            offset += (sessionKeyLength + 1);
            byte[] endBuffer = new byte[payload.length - offset];
            System.arraycopy(payload, offset, endBuffer, 0, endBuffer.length);

            byte[] newBuffer = null;
            SecretKeySpec sessionKeySpec = null;
            Cipher cipher = null;
            if (type == 1)
            {
    	        // The 16-byte session key is expanded the same way as the master key in the
    	        // constructor.
    	        byte[] newKey = new byte[24];
    	        System.arraycopy(sessionKey, 0, newKey, 0, 16);
    	        System.arraycopy(sessionKey, 0, newKey, 16, 8);
            	sessionKeySpec = new SecretKeySpec(newKey, "DESede");
            	// The flag byte picks the cipher: the no-padding cipher for compressed payloads
            	// and the PKCS5 cipher otherwise.
            	cipher = ((endBuffer[0] & Encrypted.FLAG_COMPRESSED) == Encrypted.FLAG_COMPRESSED)?(this.primaryCipher):(this.secondaryCipher);
            }
            else
            {
            	sessionKeySpec = new SecretKeySpec(sessionKey, "AES");
            	cipher = ((endBuffer[0] & Encrypted.FLAG_COMPRESSED) == Encrypted.FLAG_COMPRESSED)?(this.primaryCipher):(this.secondaryCipher);
            }
            
            // This may lock primaryCipher a second time; the first lock was released, so init must
            // be repeated here with the session key.
            synchronized (cipher)
            {
            	cipher.init(Cipher.DECRYPT_MODE, sessionKeySpec, new IvParameterSpec((type == 1 ? new byte[8] : new byte[16])));
            	// Offset 1 skips the flag byte, which is not encrypted.
            	newBuffer = cipher.doFinal(endBuffer, 1, endBuffer.length - 1);
            }
            
            if ((endBuffer[0] & Encrypted.FLAG_COMPRESSED) == Encrypted.FLAG_COMPRESSED)
            {
                // encrypt drops the first byte of the compressed output. It is rebuilt here as
                // FLAG_COMPRESSED before decompressing.
                byte[] temp = new byte[newBuffer.length + 1];
                System.arraycopy(newBuffer, 0, temp, 1, temp.length - 1);
                temp[0] = Encrypted.FLAG_COMPRESSED;
                newBuffer = CENative.decompressSafe(temp);
            }
            
            if (newBuffer == null)
            {
                throw new SecurityException("NULL returned from decompress()");
            }

            // For AES only, the last 4 bytes hold a big-endian CRC32 of the bytes before them. It
            // is checked and then stripped, so the caller never sees it.
            if (type == 2)
            {
                Crc32 crc32 = new Crc32();
                int crc32Start = newBuffer.length - 4;
                crc32.update(newBuffer, 0, crc32Start);
                int crc32Value = (((newBuffer[crc32Start] & 0xFF) << 24) |
                                  ((newBuffer[crc32Start + 1] & 0xFF) << 16) |
                                  ((newBuffer[crc32Start + 2] & 0xFF) << 8) |
                                  ((newBuffer[crc32Start + 3] & 0xFF)));
                if (crc32.value() != crc32Value)
                {
                    throw new SecurityException("Decryption failure: CRC doesn't match");
                }
                byte[] temp = new byte[newBuffer.length - 4];
                System.arraycopy(newBuffer, 0, temp, 0, temp.length);
                newBuffer = temp;
            }
            return newBuffer;
        }
        catch (InvalidKeyException ex)
        {
            // Every checked crypto failure is rethrown as SecurityException with only the original
            // message.
            throw new SecurityException(ex.getMessage());
        }
        catch (InvalidAlgorithmParameterException ex)
        {
            throw new SecurityException(ex.getMessage());
        }
        catch (IllegalBlockSizeException ex)
        {
            throw new SecurityException(ex.getMessage());
        }
        catch (BadPaddingException ex)
        {
            throw new SecurityException(ex.getMessage());
        }
    }

    @Override
    public byte[] encrypt(byte[] host, byte[] payload)
    {
        // Output order: 0, type byte, key id, 0, wrapped session key, 0, flag byte, ciphertext.
        ByteArrayOutputStream bais = new ByteArrayOutputStream();
        try
        {
            byte[] encryptedSessionKey = null;

            // decrypt never reads this leading byte.
            bais.write(0);
            // header type byte: 0 for 3DES, 2 for AES256
            bais.write(this.keyType == 1 ? 0 : 2);
            // Uses the default charset. A key id containing a zero byte would be cut short by
            // readKeyId, and decrypt would then reject it as a mismatch.
            bais.write(this.keyId.getBytes());
            bais.write(0);

            // A fresh random session key is made on every call.
            byte[] sessionKey = this.keyGenerator.generateKey().getEncoded();

            synchronized (this.primaryCipher)
            {
                this.primaryCipher.init(Cipher.ENCRYPT_MODE, this.secretKey, new IvParameterSpec((this.keyType == 1 ? new byte[8] : new byte[16])));

                if (this.keyType == 1)
                {
                    // The DESede generator yields 24 bytes. Top bits are cleared so decrypt can
                    // validate the unwrapped key. Bytes 0 to 7 are copied over 16 to 23, which
                    // makes the local key K1 K2 K1 and matches decrypt's expansion. Only the first
                    // 16 bytes are wrapped.
                    for (int i = 0; i < sessionKey.length; i++)
                    {
                        sessionKey[i] &= 0x7F;
                    }
                    System.arraycopy(sessionKey, 0, sessionKey, 16, 8);
                    encryptedSessionKey = this.primaryCipher.doFinal(sessionKey, 0, 16);
                }
                else
                {
                    // An AES session key is 32 bytes, which is two blocks, so it wraps without
                    // padding into 32 bytes.
                    encryptedSessionKey = this.primaryCipher.doFinal(sessionKey);
                }
            }
            bais.write(encryptedSessionKey);
            // This separator is skipped by the offset + 1 step in decrypt.
            bais.write(0);

            // For 3DES this uses the 24-byte array after the copy, so it equals the key decrypt
            // rebuilds from 16 bytes.
            SecretKeySpec sessionKeySpec = new SecretKeySpec(sessionKey, this.keyType == 1 ? "DESede" : "AES");

            byte[] newBuffer = null;
            // The CRC is appended before compression and encryption. A 5-byte payload becomes 9
            // bytes, with the CRC big-endian in bytes 5 to 8.
            if (this.keyType == 2)
            {
                byte[] temp = new byte[payload.length + 4];
                System.arraycopy(payload, 0, temp, 0, payload.length);
                Crc32 crc32 = new Crc32();
                crc32.update(payload);
                int crc32Value = crc32.value();
                temp[temp.length - 4] = (byte) ((crc32Value >> 24) & 0xFF);
                temp[temp.length - 3] = (byte) ((crc32Value >> 16) & 0xFF);
                temp[temp.length - 2] = (byte) ((crc32Value >> 8) & 0xFF);
                temp[temp.length - 1] = (byte) (crc32Value & 0xFF);
                payload = temp;
            }

    		Cipher cipher = this.secondaryCipher;
    		if (this.compressed)
            {
    			// Only bytes from index 1 of the compressed output are encrypted; decrypt supplies
    			// FLAG_COMPRESSED in place of the first byte.
    			byte[] temp = CENative.compressSafe(payload);
            	if (temp == null)
                {
                    throw new SecurityException("NULL returned from compress()");
                }            	
            	synchronized (cipher)
                {
        	        cipher.init(Cipher.ENCRYPT_MODE, sessionKeySpec, new IvParameterSpec((this.keyType == 1 ? new byte[8] : new byte[16])));
            		newBuffer = cipher.doFinal(temp, 1, temp.length - 1);
                }
            	// The flag goes into the stream after the wrapped key and before the ciphertext,
            	// because newBuffer is written only afterwards.
            	bais.write(Encrypted.FLAG_COMPRESSED | Encrypted.TYPE_PLAIN);
            }
            else
            {
            	synchronized (cipher)
                {
        	        cipher.init(Cipher.ENCRYPT_MODE, sessionKeySpec, new IvParameterSpec((this.keyType == 1 ? new byte[8] : new byte[16])));
            	    newBuffer = cipher.doFinal(payload);
                }
            	bais.write(Encrypted.TYPE_PLAIN);
            }
            bais.write(newBuffer);
            return bais.toByteArray();
        }
        catch (IOException ex)
        {
            throw new SecurityException(ex.getMessage());
        }
        catch (InvalidKeyException ex)
        {
            throw new SecurityException(ex.getMessage());
        }
        catch (InvalidAlgorithmParameterException ex)
        {
            throw new SecurityException(ex.getMessage());
        }
        catch (IllegalBlockSizeException ex)
        {
            throw new SecurityException(ex.getMessage());
        }
        catch (BadPaddingException ex)
        {
            throw new SecurityException(ex.getMessage());
        }
    }

    @Override
    public String getID()
    {
        return this.keyId;
    }

    @Override
    public boolean isEncrypted()
    {
        return true;
    }

	/**
	 * q is a probable prime of bit-1 bits, with certainty 128. The loop retries until p = 2q + 1
	 * is also probably prime. g has bit-1 bits, so g < p, and it is redrawn while g^2 or g^q is 1
	 * mod p. Example: q = 11 and p = 23; g = 5 gives 5^2 = 2 and 5^11 = 22 mod 23, so it is
	 * accepted.
	 */
	public static DHParameterSpec generateDhParams(int bit, SecureRandom random) {
		final BigInteger TWO = BigInteger.valueOf(2l);
		
		BigInteger p = null;
		BigInteger q = null;
		do {
			q = new BigInteger(bit - 1, 128, random);
			p = q.multiply(TWO).add(BigInteger.ONE);
		} while (!p.isProbablePrime(128));
		
		BigInteger g = null;
		do {
			g = new BigInteger(bit - 1, random);
		} while ((g.modPow(TWO, p)).equals(BigInteger.ONE) ||
				(g.modPow(q, p)).equals(BigInteger.ONE));
		
		DHParameterSpec spec = new DHParameterSpec(p, g);
		return spec;
	}
	
	public static KeyPair generateKeyPair(BigInteger p, BigInteger g, SecureRandom random) {
		// x is uniform in [1, 2^(n-1)] where n = p.bitLength(), and y = g^x mod p. For p = 23 (5
		// bits), x runs from 1 to 16.
		BigInteger x = new BigInteger(p.bitLength() - 1, random).add(BigInteger.ONE);
		BigInteger y = g.modPow(x, p);
		DHParameterSpec spec = new DHParameterSpec(p, g);

		return new KeyPair(new DhPublicKeyImpl(y, spec),
				new DhPrivateKeyImpl(x, spec));
	}

	/**
	 * Prints the bytes as a Java array literal, eight per line. The last byte is printed after the
	 * loop without a trailing comma, so the array must hold at least one element.
	 */
	public static void dumpByteArray(String name, byte[] array) {
		System.out.print("static final byte[] " + name + " = new byte[] {");
		for (int i = 0; i < array.length - 1; i++) {
			if (i % 8 == 0) {
				System.out.println("");
				System.out.print("    ");
			}
			System.out.print(String.format("(byte)0x%02X, ", array[i] & 0xFF));
		}
		System.out.print(String.format("(byte)0x%02X\n", array[array.length - 1] & 0xFF));
		System.out.println("};");
	}
	
	/**
	 * Cloning is refused here, and the next two methods refuse Java serialization and
	 * deserialization by throwing.
	 */
	@Override
    public final Object clone() throws CloneNotSupportedException { throw new CloneNotSupportedException(); }   
    private final void writeObject(ObjectOutputStream out) throws IOException { throw new IOException("Object cannot be serialized"); }   
    private final void readObject(ObjectInputStream in) throws IOException { throw new IOException("Class cannot be deserialized"); } 
	
	/**
	 * A standalone routine that prints keystore contents, runs a DH agreement, and signs and
	 * verifies RSA test messages. Every failure is only printed.
	 */
	public static void main(String[] args) {
		FileInputStream fis = null;
		try {
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			char[] password = "KEYSTORE_PASSWORD".toCharArray();
		 
			fis = new FileInputStream("test.keystore");
			ks.load(fis, password);
		 
			KeyStore.PrivateKeyEntry pkEntry = (KeyStore.PrivateKeyEntry) ks.getEntry(
		        "testkey", new KeyStore.PasswordProtection(password));
			PrivateKey myPrivateKey = pkEntry.getPrivateKey();
			System.out.println(myPrivateKey.toString());
			
			Certificate cert = ks.getCertificate("testkey");
			PublicKey publicKey = cert.getPublicKey();
			System.out.println(publicKey.toString());
			char[] encoded = Base64.encode(cert.getEncoded());
			System.out.println(cert.toString());
			System.out.println(encoded);
			
			String p = "AM2xklBVbcB3NjAfOjSa4OpFotNVaQ1qUxIiAc2dHq8ZgbFoIXJSqQtBfL0vDK3qQ7vZJmQewBBV2ebS9rG8bQS3MwlvFQUYus0rEqZsp4MEF+8dn9ZxHMb+M5ddQDHtx23y3zPye5EEdSevfSJhkqFcyha+WTnU02bilYzJsGV3";
			String g = "IVGLs8kYw/FWk9xzLy8GSogucyjUXUvajxIgsmsfJ5fS1pAowN+ZW4/JlLx+6lOW/cHfnZ4kPqqTTS9hUIgd6YbFLVsMlhaQ0fdgEdXxErpYZh6yWiusvr6kkI/8QdWPy298z224Amk7WhbTAHcfcwx8Q5raA5jRMlomPqerOQg=";
			String mpub = "ZtjJKCq24DubGA+dGk1wdSLRaaq0hrUpiREA5s6PV4zA2LQQuSlUhaC+XpeGVvUh3eyTMg9gCCrs82l7WN42gluZhLeKgoxdZpWJUzZTwYIL947P6ziOY38Zy66gGPbjtvlvmfk9yII6k9e+kTDJUK5lC18snOpps3FKxmTYMrs=";
			String mpri = "axnz+jnCUwy048Yp+y7SaR7GxRAIjbcZL8g+bRPLkZy7tYSc1/BfsgLF4Ig4yux0cKsjR6TFeU/Pkij0BsrWMH/AzFLD/ZfQ8RQGvTyNJRoqmkU/vxhDEYcKknDujlhsi2ltDGjrMjJBqXAdstrEvM7tLZqWYMXFOruUQXtE91IwLX8h6D3e8h0djPTmL2Ep1oilBcImeY1tPq08LDBb+83uzhrNCtHTDE7TnuczaqIGLyIVx9x1InZyb2aPBua9bJJx/lYzsMcIjNccaKgCrK/l0FUDrHw69gWTpb7OkNGHH3f/iuZQp73GoqKyryP6U0N8jJM6L0HGGG2YQLBx6w==";
			
			// The generated pair's x and y are printed in Base64 and are not used in the agreement
			// below.
			KeyPair keyPair = generateKeyPair(KeyNegoConfig.dhPrime, KeyNegoConfig.dhSubgroupOrder, new SecureRandom());
			DHPrivateKey priKey = (DHPrivateKey) keyPair.getPrivate();
			DHPublicKey pubKey = (DHPublicKey) keyPair.getPublic();
			
			System.out.println("xx: " + new String(Base64.encode(priKey.getX().toByteArray())));
			System.out.println("yy: " + new String(Base64.encode(pubKey.getY().toByteArray())));
			
			String x1 = "UlXJTUfUFNsXABcyExZMlWvmE+mzRhXnGdfzjHeOAxDiKJMvkxYhgrxcDeJwqyz/Y9dCHpJFArOrhw7Kk/B3dF+O1aKN/vn3Mi21CqO/X7q4Z+2kloguYs9KiUC7bRgf9TIyFG2VvwPZQhDXo4KVgjxT2iFjskCYIEFmZ/814Z8=";
			String y2 = "ALt4god6+g0z56JaABEFKp6QAO61tGKaSQEOdGAo+qe0zyRf4LAFOGTz2+qDH7JrtQpzgih05PQcdr/s3ot02Z/ZhaULhvsRmPVW/Fi8ffZztfALh1HGvEhNU0WHY8lcZuUJPTHSfU/E0niLia7pcfQsdioV7+CarjyQIuB+I21LwJeplZTVJVqp4kgVNEFkwkZHd0ssuiWWE8mAN63s0rRk7jVHBWsYxXcaNLuODlLnD+5p5Vz8h+m5clalZTMalRJZfG3b7bDiJ418fQkPh2NI2DlNjbb5JVF4/WhQn3mgUESMyBiOUw+p+NHELiXRDGgfNE/IK/7XTpOqX7LoNis=";
			String x2 = "Cdv5VHiH1qI1781dwABt/QUaaIjwCT7uaeKJC0rf2kwyaFu5tclbzlceMV7D/PVl5y1dWWwBJGTsLkmCv4zNf+JH6OIiFhULDCT115RElhSYP71sBywADRrcng18NA8fFtwtJvJCsTQj8l5VqtXERfUjI+UqabZg7URNSnvEpzI=";
			String y1 = "AJl2iUuagTcbkYo2mixk9cAJcHcMfkB1FUtI+TRW0vqnPPGCdswA9zn3qs7kTm3/NLRkN24MF2ETyqlI4ErXZC+EHiX+DctowPuvmachsh+ZqMpKLYaDFCRbyfp7jLiNyVcgmyWBoHlVOGH5/1b9dUAjzNgXmGqkWVuwQyWwDhcL";
			String pri = "D7l8o4OR5Ei1odkTOvuyGzPs0M9iJFPbD4z8a+v6erV1QsnJPvgkM8X3/HW4eKG1kQWuxA9BN/5xy6TNaePc77oodixIc9FQaV/cD9+TWBZCbu2hf1/ROB5xdhbdrVbVUnkWk06ht/a8kVO34qbjcpBW7aXWh79LqP1biaGSgO2j9KtwPpP769ydw+VVaH92/s96VGnsDS5AN88DGDPZAaKWR2ZfHArYlOAuJv472R8PYIBM217pCZcZOG+1j9v/XEHf1hDcG2/3xGrHnBFjwcOdhmU2zCaKrpSdZd98PTGQlYWqs8SZP0fkYb6IIlNCggMIR4lQnx58k3k6l3moxQ==";
			String pub = "AJ8NHMccNQKxHccb220clks4zqx7xft4L+yGdhjEWfI20oNhGoQdusdQ9903bb+aMn2jZ7ns3G2RpfQZAcKz3T7ry3nzIYpKCiVMssB/D9mxrzM3TK54OS5FPkvCUWkvDFnrDt/46IHJlXbRAQkBmao10/MHjN7tAngSKiiEDPU6O7UWLpKEy+SKzVXdD3CI9/pE2uafrPskGfRhOpAhU1/MACvoflawKSTuu6odp+QOzZKUHjFQEVcGYW+swsTaM33DTZAZ57uQW/wFim5rlYmFCc5bGsZ+US95iPC3lMPPcjb7uDM+/87kH6RHnwrvoTzxWRiLU9DczbJ8HCccO9M=";

			// BigInteger reads the decoded bytes as a signed two's-complement value.
			BigInteger yy = new BigInteger(Base64.decode(y2.toCharArray()));
			PublicKey pk = KeyFactory.getInstance("DiffieHellman").
					generatePublic(new DHPublicKeySpec(yy,
							KeyNegoConfig.dhPrime,
	                        KeyNegoConfig.dhSubgroupOrder));
			BigInteger xx = new BigInteger(Base64.decode(pri.toCharArray()));
			PrivateKey privateKey = KeyFactory.getInstance("DiffieHellman").
					generatePrivate(new DHPrivateKeySpec(xx,
							KeyNegoConfig.dhPrime,
	                        KeyNegoConfig.dhSubgroupOrder));
			
			// The raw DH shared secret is hashed with SHA-256 into a 32-byte master secret.
			KeyAgreement sessionKeyAgreement = KeyAgreement.getInstance("DH");
			sessionKeyAgreement.init(privateKey);
			sessionKeyAgreement.doPhase(pk, true);
			
			byte[] secret = sessionKeyAgreement.generateSecret();
			System.out.println("Shared secret: " + new String(Base64.encode(secret)));
			MessageDigest md = null;
	    	md = MessageDigest.getInstance("SHA-256");
	    	md.reset();
			byte[] masterSecret = md.digest(secret);
			System.out.println("Shared masterkey secret: " + new String(Base64.encode(masterSecret)));
			
			String s = "This is a test string to be signed";
			byte[] message = s.getBytes();
			// The message is signed with the RSA private key taken from the keystore entry.
			Signature signature = Signature.getInstance("SHA256withRSA");
			signature.initSign(myPrivateKey);
			signature.update(message);
			byte[] sig = signature.sign();
			String sig64 = new String(Base64.encode(sig));
			System.out.println("Signature: " + sig64);
			
			String aa = "MIIBIDALBgkqhkiG9w0BAQEDggEPADCCAQoCggEBALldzlWHPAvxL0VEzlvBHmVjuBVo4RcU6jg2MsuYbrGwLBBaqwt2MBpoP5fJXBPPX3346R8kS/OXLEQwcqbxBq5gU5yzH5JbR17vRZ42lnpWSqz64zNW7on+T1ZCoDSs2V9L/3w2mqOxcZs+QhMq0KD8IbQXAg9Yc8haJQq8Ris+Ikb3sU9+CyvXQhdSaoV0Arb6jTWYrdf9n0T7SvimilJi08kduizXoQhJsJvd0y1d1fqlXKSb3DO2bT+pVzJBgt5RYanhyvY+JB6gAzY0y6VR9SBAGWbo9z3vOtkhQL8rNdaaQCsmXeTneVthdlRVqjhyWFfqWH9lr1KwU7II1W8CAwEAAQ==";
			String bb = "DKs2oyDBGqweN1597HmfiiFWbq9FsokV/J4gh7BSNIG9z110v3/L8A2guNw2uLXBmy6PYxYx9JHrtcJ7Ki/k+JH7nhkeM78ncV7zeiwq/9c00ukyLdPvhuJ2wW3kN1RjYR9E/ViYDDwYJGQyIOFn+L3IcmwfBngT3it2cSUVscGiOaXnPuiovul6JC4/bCrdH+ytlH4JP1JuG6rHdWUI4SDDFDKgmJj4Om49dL44w0Ce/TgpqvGwIskd1M6XDoD99+qN9OgT1fldeq1p03V4jul4i72S6E5ZUtobHGoNxcxVceQOc/xUbCVIJ5eZQAq76AlLzV4LNwK2wAkNeITV5w==";
			// The key is X.509 encoded, and the signature is checked against a different message
			// than the one signed above.
			X509EncodedKeySpec spec = new X509EncodedKeySpec(Base64.decode(aa.toCharArray()));
			PublicKey verKey = KeyFactory.getInstance("RSA").generatePublic(spec);
			Signature verSig = Signature.getInstance("SHA256withRSA");
			verSig.initVerify(verKey);
			verSig.update("This is a test string to be signed by device".getBytes());
			boolean vr = verSig.verify(Base64.decode(bb.toCharArray()));
			System.out.println("Device Signature: " + vr);
			
		} catch(Throwable e) {
			e.printStackTrace();
		} finally {
			// The stream is closed even after a failure, and any close error is ignored.
			if (fis != null) {
				try { fis.close(); } catch (IOException e) { }
			}
		}
	}
}
