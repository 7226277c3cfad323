package net.rim.security.auth.module.ntlm;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.security.auth.login.LoginException;

import net.rim.security.Md4Digest;
import net.rim.security.auth.PrivateCredential;
import net.rim.shared.SharedLogger;

/**
 * 
 * For the given username, ntlmv2Hash = md5_hmac(UPPER(user) + domain, ntHash).
 *
 */
public class NtlmPrivateCredential
extends PrivateCredential
{
    /**
     * The hashes are transient, so serializing a credential writes none of them.
     */
    private transient byte[] ntHash;
    private transient byte[] ntlmv2Hash;
    private transient byte[] lmHash;


    /**
     * Constructor for Ntlmv1 credentials.
     * 
     * @param password, Non-Interactive password 
     * @throws LoginException
     */
    public NtlmPrivateCredential( byte[] password )
    throws LoginException
    {
        // The v1 path fills ntHash and lmHash, and ntlmv2Hash stays null.
        computeNtHash( password );
        computeLmHash( password );

    }

    /**
     * Constructor for NtLmv2 credentials.
     * 
     * @param domain, the domain of the authentication request
     * @param user, the username for the authentication request 
     * @param password, the stored password for the authentication request
     * @throws LoginException
     */
    public NtlmPrivateCredential( String domain, String user, String password )
    throws LoginException
    {
        try
        {
            // The v2 path fills ntHash and ntlmv2Hash, and lmHash stays null.
            computeNtlmv2Hash( domain, user, password );
        }
        catch( final UnsupportedEncodingException e )
        {
            throw new LoginException( "UnsupportedEncodingException - " + e.getMessage() );
        }
        catch( final NoSuchAlgorithmException e )
        {
            throw new LoginException( "NoSuchAlgorithmException - " + e.getMessage() );
        }
    }

    /**
     * @return the ntHash
     */
    public byte[] getNtHash()
    {
        return ntHash;
    }

    /**
     * @return the ntlmv2Hash
     */
    public byte[] getNtlmv2Hash()
    {
        return ntlmv2Hash;
    }

    /**
     * @return the lmHash
     */
    public byte[] getLmHash()
    {
        return lmHash;
    }

    private void computeNtlmv2Hash( final String domain, final String user, final String password )
    throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        // The NT hash here is built from the UTF-16 little-endian bytes of the password.
        computeNtHashOfUnicode( password.getBytes( "UnicodeLittleUnmarked" ) );
        // Only the user is upper-cased. The domain is appended as given, and null adds nothing;
        // user "jdoe" with domain "Corp" gives "JDOECorp".
        final String concatUser = user.toUpperCase() + ((domain != null)?domain:"");
        // UnicodeLittleUnmarked is UTF-16 little-endian without a byte-order mark, so "JDOECorp"
        // becomes 16 bytes. The key is the 21-byte ntHash, whose five trailing zeros leave the
        // pads unchanged.
        ntlmv2Hash = hmacMd5( concatUser.getBytes( "UnicodeLittleUnmarked" ), getNtHash() );
    }

    /**
     * Computes the HMAC-MD5 of the data with the given key (at most 64 bytes).
     *
     * @param data  The data to authenticate.
     * @param key   The key.
     * @return      The HMAC-MD5 value.
     */
    public static byte[] hmacMd5(byte[] data, byte[] key) throws NoSuchAlgorithmException 
    {
            byte[] ipad = new byte[64];
            byte[] opad = new byte[64];
            int i;
            for (i = 0; i < 64; i++) 
            {
                ipad[i] = (byte) 0x36;
                opad[i] = (byte) 0x5c;
            }
            // Only the first key.length pad bytes are XORed. The rest keep 0x36/0x5c, which is the
            // same as zero-padding the key to 64 bytes.
            for (i = key.length - 1; i >= 0; i--) 
            {
                ipad[i] ^= key[i];
                opad[i] ^= key[i];
            }
            byte[] content = new byte[data.length + 64];
            System.arraycopy(ipad, 0, content, 0, 64);
            System.arraycopy(data, 0, content, 64, data.length);

            // One MD5 instance serves both passes because digest resets it. The inner hash is
            // MD5(ipad || data), and the result is the 16-byte MD5(opad || inner).
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] content2 = md5.digest(content);

            content = new byte[content2.length + 64];
            System.arraycopy(opad, 0, content, 0, 64);
            System.arraycopy(content2, 0, content, 64, content2.length);

            return md5.digest(content);
    }
    /**
     * Create the NT hash from the specified password.
     *
     * @param password  The password to use.
     */
    private void computeNtHash( final byte[] password )
    {
        // Create NT password.
        byte[] unicodePassword = new byte[2 * password.length];
        // Each byte is widened with a zero high byte, so "ab" becomes 61 00 62 00.
        for( int i = 0; i < password.length; i++ )
        {
            unicodePassword[2 * i] = password[i];
            unicodePassword[2 * i + 1] = 0;
        }
        computeNtHashOfUnicode( unicodePassword );
    }

    /**
     * Sets ntHash to the MD4 digest of the already UTF-16LE password bytes.
     */
    private void computeNtHashOfUnicode( final byte[] unicodePassword )
    {
        // Sized 21 bytes: the 16-byte MD4 digest, followed by five zeros set by the loop below.
        ntHash = new byte[21];
        Md4Digest md4 = new Md4Digest();
        md4.update( unicodePassword, 0, unicodePassword.length );
        md4.doFinal( ntHash, true );
        for( int i = 16; i < 21; i++ )
            ntHash[i] = 0;
    }
    /**
     * Create the LanManager password from
     * some string known as a 'KEY' and a
     * plaintext password
     *
     * @param password  The password to use.
     */
    private void computeLmHash( final byte[] password )
    throws LoginException
    {
        // The password is upper-cased in the default charset, then cut or zero-padded to 14 bytes.
        // "secret" becomes "SECRET" plus eight zeros.
        final byte[] paddedPassword = new byte[14];
        final byte[] tempPw = new String( password ).toUpperCase().getBytes();
        System.arraycopy( tempPw, 0, paddedPassword, 0, Math.min( tempPw.length, 14 ) );

        // The same 8-byte block is encrypted under each key. It is exactly one DES block, so
        // NoPadding needs no extra bytes.
        final byte[] magic = new byte[] { (byte) 0x4b, (byte) 0x47, (byte) 0x53, (byte) 0x21, (byte) 0x40, (byte) 0x23, (byte) 0x24, (byte) 0x25 };
        lmHash = new byte[21];

        try
        {
            // Create LanManager password.
            // break the password up into two blocks
            // a block of length 7 bytes and its remainder
            // Encrypt the two key blocks to give the lmResponse and store it in these 2 blocks
            final DESKeySpec FirstDesKeySpec = firstDesKeySpec( paddedPassword );
            final Cipher cipherFirst = Cipher.getInstance( "DES/ECB/NoPadding" );
            cipherFirst.init( Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance( "DES" ).generateSecret( FirstDesKeySpec ) );
            final byte[] lmResponseFirst = cipherFirst.doFinal( magic );

            // The second key comes from bytes 7 to 13, the half left after the first key's bytes 0
            // to 6.
            final DESKeySpec SecondDesKeySpec = desKeySpecAt( paddedPassword, 7 );
            final Cipher cipherSecond = Cipher.getInstance( "DES/ECB/NoPadding" );
            cipherSecond.init( Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance( "DES" ).generateSecret( SecondDesKeySpec ) );
            final byte[] lmResponseSecond = cipherSecond.doFinal( magic );

            // The two 8-byte outputs fill bytes 0 to 15. The loop then zeros bytes 16 to 20,
            // giving the same 21-byte length as ntHash.
            System.arraycopy( lmResponseFirst, 0, lmHash, 0, lmResponseFirst.length );
            System.arraycopy( lmResponseSecond, 0, lmHash, 8, lmResponseSecond.length );
            for( int i = 16; i < 21; i++ )
                lmHash[i] = 0;
        }
        catch( final NoSuchAlgorithmException e )
        {
            throw new LoginException( SharedLogger.getResource( "NO_SUCH_ALGORITHM_EXCEPTION" ) + ": " + e.getMessage() );
        }
        catch( final NoSuchPaddingException e )
        {
            throw new LoginException( SharedLogger.getResource( "NO_SUCH_PADDING_EXCEPTION" ) + ": " + e.getMessage() );
        }
        catch( final InvalidKeySpecException e )
        {
            throw new LoginException( SharedLogger.getResource( "INVALID_KEY_SPEC_EXCEPTION" ) + ": " + e.getMessage() );
        }
        catch( final InvalidKeyException e )
        {
            throw new LoginException( SharedLogger.getResource( "INVALID_KEY_EXCEPTION" ) + ": " + e.getMessage() );
        }
        catch( final BadPaddingException e )
        {
            throw new LoginException( SharedLogger.getResource( "BAD_PADDING_EXCEPTION" ) + ": " + e.getMessage() );
        }
        catch( final IllegalBlockSizeException e )
        {
            throw new LoginException( SharedLogger.getResource( "ILLEGAL_BLOCK_SIZE_EXCEPTION" ) + ": " + e.getMessage() );
        }
        catch( final NullPointerException e )
        {
            throw new LoginException( SharedLogger.getResource( "NULL_POINTER_EXCEPTION" ) + ": " + e.getMessage() );
        }
    }
    private DESKeySpec firstDesKeySpec( byte[] paddedPasswd )
    {
        return desKeySpecAt( paddedPasswd, 0 );
    }
    /**
     * Spreads 7 input bytes (56 bits) over 8 key bytes, seven bits each in the high bits, leaving
     * bit 0 for parity. It reads bytes offset to offset+6, so offset can be at most 7 for the
     * 14-byte input.
     */
    private DESKeySpec desKeySpecAt( byte[] paddedPasswd, int offset )
    {
        final byte[] key = new byte[8];
        key[0] = paddedPasswd[offset];
        // key[1] takes the low bit of the first byte followed by the top seven bits of the next.
        // Each later byte shifts by one more place.
        key[1] = (byte)( ( ( paddedPasswd[offset] & 0xFF ) << 7 ) | ( ( paddedPasswd[offset + 1] & 0xFF ) >>> 1 ) );
        offset++;
        key[2] = (byte)( ( ( paddedPasswd[offset] & 0xFF ) << 6 ) | ( ( paddedPasswd[offset + 1] & 0xFF ) >>> 2 ) );
        offset++;
        key[3] = (byte)( ( ( paddedPasswd[offset] & 0xFF ) << 5 ) | ( ( paddedPasswd[offset + 1] & 0xFF ) >>> 3 ) );
        offset++;
        key[4] = (byte)( ( ( paddedPasswd[offset] & 0xFF ) << 4 ) | ( ( paddedPasswd[offset + 1] & 0xFF ) >>> 4 ) );
        offset++;
        key[5] = (byte)( ( ( paddedPasswd[offset] & 0xFF ) << 3 ) | ( ( paddedPasswd[offset + 1] & 0xFF ) >>> 5 ) );
        offset++;
        key[6] = (byte)( ( ( paddedPasswd[offset] & 0xFF ) << 2 ) | ( ( paddedPasswd[offset + 1] & 0xFF ) >>> 6 ) );
        offset++;
        key[7] = (byte)( ( paddedPasswd[offset] & 0xFF ) << 1 );

        setOddParity( key );

        DESKeySpec keySpec = null;
        try
        {
            keySpec = new DESKeySpec( key );
        }
        catch( final InvalidKeyException ike )
        {
        }
        return keySpec;
    }

    /**
     * Adjusts the lowest bit of each byte so that every byte has odd parity.
     *
     * @param data The data to be modify
     */
    private void setOddParity( final byte[] data )
    {
        setOddParityRange( data, 0, data.length );
    }

    /**
     * Adjusts the lowest bit of each byte in the range so that every byte has
     * odd parity.
     *
     * @param data The data to be modified
     * @param start The byte to start.
     * @param len The number of bytes to modify.
     */
    private void setOddParityRange( final byte[] data, final int start, final int len )
    {
        if( ( data == null ) || ( start < 0 ) || ( len < 0 ) || ( ( start + len ) > data.length ) )
            throw new IllegalArgumentException();

        int i, remaining;
        byte d;

        i = start;
        remaining = len;
        while( remaining > 0 )
        {
            // Bit 0 is forced to 1. The shifts then fold all eight bits into bit 0 of d, and if
            // that count is even the AND clears bit 0, leaving odd parity. For example, 0x02
            // becomes 0x03, which has even parity, so it ends as 0x02, while 0x00 ends as 0x01.
            data[i] |= 0x01;
            d = data[i];
            d ^= ( d >> 4 );
            d ^= ( d >> 2 );
            d ^= ( d >> 1 );
            data[i] &= (byte)( d | 0xfe );
            --remaining;
            ++i;
        }
    }
}
