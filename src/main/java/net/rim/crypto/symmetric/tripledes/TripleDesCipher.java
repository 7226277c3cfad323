/*
 * Encrypts and decrypts with two-key Triple DES derived from a 16-byte key, whose raw bytes also
 * key an HMAC-SHA1. The CBC methods share runCipher, which replaces the caller's IV seed with the
 * first 8 bytes of its HMAC. The ECB method zero-pads ASCII text to the 8-byte block size.
 * Failures yield null rather than an exception.
 */
package net.rim.crypto.symmetric.tripledes;

import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class TripleDesCipher {
    private Cipher encryptCipher;
    private Cipher decryptCipher;
    private SecretKey key;
    private Mac mac;

    public TripleDesCipher(byte[] keyBytes) throws InvalidKeyException {
        if (keyBytes == null || keyBytes.length != 16) {
            throw new InvalidKeyException("Wrong key size");
        }
        // Two-key 3DES: the first 8 key bytes are repeated as the third key
        byte[] fullKey = new byte[24];
        System.arraycopy(keyBytes, 0, fullKey, 0, 16);
        // Example: key bytes K0..K15 become K0..K15 followed by K0..K7, the 24 bytes DESede
        // expects.
        System.arraycopy(keyBytes, 0, fullKey, 16, 8);
        this.key = new SecretKeySpec(fullKey, "DESede");
        try {
            this.mac = Mac.getInstance("HmacSHA1");
            this.mac.init(new SecretKeySpec(keyBytes, "HmacSHA1"));
            this.encryptCipher = Cipher.getInstance("DESede/CBC/NoPadding");
            this.decryptCipher = Cipher.getInstance("DESede/CBC/NoPadding");
        } catch (Exception ex) {
        }
    }

    public byte padLength(int length) {
        byte pad = 0;
        // Example: length 13 gives remainder 5 and pad 3; length 16 gives pad 0.
        int rem = length % 8;
        if (rem != 0) {
            pad = (byte) (8 - rem);
        }
        return pad;
    }

    public byte[] encryptEcb(String text) {
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(1, this.key);
            byte[] data = text.getBytes("ASCII");
            int padLen = padLength(data.length);
            if (padLen != 0) {
                // The new array is zero-filled, so padding is zero bytes, keeping the length a
                // multiple of 8 as NoPadding requires.
                byte[] bArr = new byte[(data.length + padLen)];
                System.arraycopy(data, 0, bArr, 0, data.length);
                data = bArr;
            }
            encrypted = cipher.doFinal(data);
            return encrypted;
        } catch (Exception ex) {
            return encrypted;
        }
    }

    public byte[] encrypt(byte[] data, byte[] iv) {
        // Mode 1 is Cipher.ENCRYPT_MODE and 2 is DECRYPT_MODE; data must be a multiple of 8 bytes,
        // otherwise doFinal fails and null is returned.
        return runCipher(this.encryptCipher, 1, data, iv);
    }

    public byte[] decrypt(byte[] data, byte[] iv) {
        return runCipher(this.decryptCipher, 2, data, iv);
    }

    // The actual IV is the first 8 bytes of the HMAC-SHA1 of the given seed
    private byte[] runCipher(Cipher cipher, int mode, byte[] data, byte[] iv) {
        byte[] encrypted = null;
        if (!(cipher == null || data == null || iv == null)) {
            try {
                // Mac.doFinal resets the MAC, so each call derives its IV from the seed alone.
                cipher.init(mode, this.key, new IvParameterSpec(this.mac.doFinal(iv), 0, 8));
                encrypted = cipher.doFinal(data);
            } catch (Exception e) {
            }
        }
        return encrypted;
    }
}
