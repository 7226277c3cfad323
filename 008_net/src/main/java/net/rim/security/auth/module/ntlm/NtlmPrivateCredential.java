package net.rim.security.auth.module.ntlm;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.security.auth.login.LoginException;

import net.rim.ippp.proxy.core.security.Md4;
import net.rim.ippp.proxy.core.security.credential.PrivateCredential;
import net.rim.shared.SharedLogger;

/**
 * NtlmPrivateCredential contain the LM password hash and the NT password hash
 * of a password.
 */
public class NtlmPrivateCredential extends PrivateCredential
{
    /**
	 * The Private credential cannot be serialized. Some sensitive data is
	 * generated from the user's password.
	 */
    transient private byte[] ntlmHash;
    transient private byte[] lmHash;

    /**
     * Constructs a NtlmPrivateCredential with the given password.
     * 
     * @param passwd The input password bytes.
     * @exception LoginException If the LM hash cannot be computed.
     */
    public NtlmPrivateCredential(byte[] passwd) throws LoginException
    {
        // passwd must not be null; both hashes are taken from the same input bytes.
        computeNtlmHash( passwd );
        computeLmHash( passwd );
    } // NtlmPrivateCredential

    /**
     * Gets the NT password hash.
     * 
     * @return Byte array that is the NT password hash.
     */
    public byte[] getNtlmHash()
    {
        return ntlmHash;
    } // getNtlmHash

    /**
     * Gets the LM password hash.
     * 
     * @return Byte array that is the LM password hash.
     */
    public byte[] getLmHash()
    {
        return lmHash;

    } // getLmHash

    private void computeNtlmHash( byte[] b )
    {
        // Convert to Unicode first
        int len = b.length;
        // Each byte becomes a little-endian UTF-16 unit with a zero high byte, so "ab" becomes 61
        // 00 62 00; this matches UTF-16 only for single-byte characters.
        byte ucs[] = new byte[2 * len];
        for (int i = 0; i < len; i++)
        {
            ucs[2 * i] = b[i];
            ucs[2 * i + 1] = 0;
        }

        // Compute the MD4 hash.
        ntlmHash = new byte[21];
        Md4 md4 = new Md4();
        md4.update( ucs, 0, 2 * len );
        md4.digest( ntlmHash, true );

        for (int i = 16; i < 21; i++)
        {
            ntlmHash[i] = 0;
        }

    } // computeNtlmHash

    /**
     * The LM hashing algorithm requires a password no bigger than 14 bytes.
     * 
     * Two DES keys are generated from the password. Each key encrypts the
     * 8-byte ASCII string "KGS!@#$%". The first key's ciphertext forms bytes
     * 0 to 7 of the hash, the second key's ciphertext bytes 8 to 15.
     * 
     * @param passwd Byte array of the password.
     * @exception LoginException If the LM hash cannot be computed.
     */
    private void computeLmHash( byte[] passwd ) throws LoginException
    {
        SecretKeyFactory keyFactory;
        Cipher cipher;
        DESKeySpec keySpec;
        SecretKey key;

        // Input is restricted to 14 bytes
        int passwdLength = passwd.length;
        // Longer passwords are truncated; only the first 14 bytes ever reach the key material.
        if (passwdLength > 14)
        {
            passwdLength = 14;
        }

        // Convert input "believed" (in reality, we don't know) to be in ASCII
        // into upper case ANSI format (represented as bytes).
        byte[] newPasswd = new byte[14];
        // The upper-casing goes through the platform default charset in both directions, so the
        // bytes copied may differ from the input bytes.
        String p = new String( passwd );
        p = p.toUpperCase();
        byte[] b = p.getBytes(); // probably ASCII format
        System.arraycopy( b, 0, newPasswd, 0, Math.min( b.length, 14 ) );

        for (int i = passwdLength; i < 14; i++)
        {
            newPasswd[i] = 0;
        }

        // Input text for DES encryption
        byte[] input1 = { (byte)'K', (byte)'G', (byte)'S', (byte)'!',
            (byte)'@', (byte)'#', (byte)'$', (byte)'%' };
        byte[] input2 = { (byte)'K', (byte)'G', (byte)'S', (byte)'!',
            (byte)'@', (byte)'#', (byte)'$', (byte)'%' };
        byte[] output1;
        byte[] output2;

        // Allocate full LM hash but may use only 16 bytes
        lmHash = new byte[21];

        try
        {
            // Bytes 0 to 6 form the first key and bytes 7 to 13 the second, so each DES key takes
            // 56 bits of the 14-byte buffer.
            keySpec = firstDesKeySpec( newPasswd );
            // With NoPadding, an 8-byte input yields exactly 8 bytes of output, which fills one
            // half of the hash.
            cipher = Cipher.getInstance( "DES/ECB/NoPadding" );
            keyFactory = SecretKeyFactory.getInstance( "DES" );
            key = keyFactory.generateSecret( keySpec );
            cipher.init( Cipher.ENCRYPT_MODE, key );
            output1 = cipher.doFinal( input1 );
            keySpec = makeDesKeySpec( newPasswd, 7 );
            cipher = Cipher.getInstance( "DES/ECB/NoPadding" );
            keyFactory = SecretKeyFactory.getInstance( "DES" );
            key = keyFactory.generateSecret( keySpec );
            cipher.init( Cipher.ENCRYPT_MODE, key );
            output2 = cipher.doFinal( input2 );

            System.arraycopy( output1, 0, lmHash, 0, output1.length );
            System.arraycopy( output2, 0, lmHash, 8, output2.length );
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every cryptographic failure is rethrown as a LoginException, so the constructor only
            // reports that type.
            throw new LoginException( SharedLogger
                .getResource( "NO_SUCH_ALGORITHM_EXCEPTION" ) + ": " +
                    e.getMessage() );
        }
        catch (NoSuchPaddingException e)
        {
            throw new LoginException( SharedLogger
                .getResource( "NO_SUCH_PADDING_EXCEPTION" ) + ": " +
                    e.getMessage() );
        }
        catch (InvalidKeySpecException e)
        {
            throw new LoginException( SharedLogger
                .getResource( "INVALID_KEY_SPEC_EXCEPTION" ) + ": " +
                    e.getMessage() );
        }
        catch (InvalidKeyException e)
        {
            throw new LoginException( SharedLogger
                .getResource( "INVALID_KEY_EXCEPTION" ) + ": " +
                    e.getMessage() );
        }
        catch (BadPaddingException e)
        {
            throw new LoginException( SharedLogger
                .getResource( "BAD_PADDING_EXCEPTION" ) + ": " +
                    e.getMessage() );
        }
        catch (IllegalBlockSizeException e)
        {
            throw new LoginException( SharedLogger
                .getResource( "ILLEGAL_BLOCK_SIZE_EXCEPTION" ) + ": " +
                    e.getMessage() );
        }
        catch (NullPointerException e)
        {
            throw new LoginException( SharedLogger
                .getResource( "NULL_POINTER_EXCEPTION" ) + ": " +
                    e.getMessage() );
        }
        for (int i = 16; i < 21; i++)
        {
            lmHash[i] = 0;
        }
    }

    private DESKeySpec firstDesKeySpec( byte[] b )
    {
        return makeDesKeySpec( b, 0 );
    }

    private DESKeySpec makeDesKeySpec( byte[] b, int pos )
    {
        byte parityByte[] = new byte[8];
        parityByte[0] = b[pos];
        // Spreads 7 bytes over 8 so that each output byte carries 7 key bits in its top bits,
        // leaving bit 0 for parity. For example, b[pos]=0x41 and b[pos+1]=0x00 give byte 1 = 0x80.
        parityByte[1] = (byte)( ( b[pos++] & 0xFF ) << 7 | ( b[pos] & 0xFF ) >>> 1 );
        parityByte[2] = (byte)( ( b[pos++] & 0xFF ) << 6 | ( b[pos] & 0xFF ) >>> 2 );
        parityByte[3] = (byte)( ( b[pos++] & 0xFF ) << 5 | ( b[pos] & 0xFF ) >>> 3 );
        parityByte[4] = (byte)( ( b[pos++] & 0xFF ) << 4 | ( b[pos] & 0xFF ) >>> 4 );
        parityByte[5] = (byte)( ( b[pos++] & 0xFF ) << 3 | ( b[pos] & 0xFF ) >>> 5 );
        parityByte[6] = (byte)( ( b[pos++] & 0xFF ) << 2 | ( b[pos] & 0xFF ) >>> 6 );
        // Takes the last 7 bits of the seventh byte; pos now points at the seventh byte.
        parityByte[7] = (byte)( ( b[pos] & 0xFF ) << 1 );

        applyDesParity( parityByte );

        DESKeySpec desKeySpec = null;
        try
        {
            desKeySpec = new DESKeySpec( parityByte );
        }
        catch (InvalidKeyException ikey)
        {
            // Not expected: the key material is always 8 bytes long.
        }

        return desKeySpec;
    } // makeDesKeySpec

    private void applyDesParity( byte b[] )
    {
        setOddParity( b, 0, b.length );
    }

    private void setOddParity( byte[] buffer, int off, int len )
    {
        if ( ( buffer == null ) || ( off < 0 ) || ( len < 0 ) ||
            ( off + len > buffer.length ) )
        {
            throw new IllegalArgumentException();
        }

        while (len > 0)
        {
            // Bit 0 is set first so the fold below counts it; the mask then clears it only when
            // the total number of set bits is even.
            buffer[off] |= 1;
            // Fold the bits so the lowest bit holds the parity of the byte.
            byte value = buffer[off];
            byte folded4 = (byte)( value ^ value >> 4 );
            byte folded2 = (byte)( folded4 ^ folded4 >> 2 );
            // The result always has an odd number of set bits. For example, 0x80 becomes 0x81,
            // which is even, so bit 0 is cleared back to give 0x80.
            buffer[off] &= (byte)( (byte)( folded2 ^ folded2 >> 1 ) | 0xFE );

            len -= 1;
            off += 1;
        }
    } // setOddParity
} // NtlmPrivateCredential
