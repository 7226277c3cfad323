/*
 * Computes an HMAC over any MessageDigest using a 64-byte block. The key is hashed first if it is
 * longer than 64 bytes, then zero-padded and XORed once with the inner pad. reset starts each
 * digest with that padded key and update feeds message bytes. doFinal switches to the outer pad,
 * hashes the inner result and switches back, leaving the object ready for the next message.
 */
package net.rim.ippp.crypto;

import java.security.MessageDigest;

public class Hmac {
    public byte[] keyPad;
    public MessageDigest digest;
    private static final byte OPAD = 92;
    private static final byte IPAD = 54;

    public Hmac( byte[] key, MessageDigest md ) {
        digest = md;
        int i;

        if ( key.length > 64 ) {
            digest.update( key );
            byte[] hashedKey = md.digest();
            keyPad = new byte[64];
            System.arraycopy( hashedKey, 0, keyPad, 0, hashedKey.length );
        } else {
            keyPad = new byte[64];
            System.arraycopy( key, 0, keyPad, 0, key.length );
        }
        for ( i = 0; i < 64; i++ ) {
            keyPad[i] = ( byte ) ( keyPad[i] ^ IPAD );
        }
        reset();
    }

    public void completeOuterPass() {
        // 0x6A turns the inner pad (0x36) into the outer pad (0x5C)
        for ( int i = 0; i < 64; i++ ) {
            keyPad[i] = ( byte ) ( keyPad[i] ^ 0x6A );
        }

        // Finishing here yields the inner hash of key^ipad followed by the message; the outer
        // digest is then restarted with key^opad followed by that hash.
        byte[] diges1 = digest.digest();
        digest.reset();
        digest.update( keyPad );
        digest.update( diges1 );
    }

    public byte[] doFinal() {
        completeOuterPass();
        byte[] digest1 = digest.digest();
        // restore the inner pad
        for ( int i = 0; i < 64; i++ ) {
            keyPad[i] = ( byte ) ( keyPad[i] ^ 0x6A );
        }

        reset();
        return digest1;
    }

    public void reset() {
        digest.reset();
        digest.update( keyPad );
    }

    public void update( byte[] data ) {
        digest.update( data );
    }

    public void update( byte[] data, int offset, int length ) {
        digest.update( data, offset, length );
    }
}
