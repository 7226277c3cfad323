package net.rim.ide;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

/**
* Computes HMAC-SHA1 message authentication codes with a secret key.
*/

public final class HMAC_SHA1
{
   // SHA1 is a 160 bit digest, i.e. a fixed length byte array of size 20
   static final int LENGTH = 20;

   /**
    * Inner and outer pad bytes, each XORed across the whole 64-byte key block.
    */
   private static final byte IPAD_BYTE = 0x36;
   private static final byte OPAD_BYTE = 0x5C;

   // Keys longer than this are reduced to their digest.
   private static final int BLOCK_LENGTH = 64;

   /**
    * Between MACs this digest always holds the inner hash already primed with the inner pad, so
    * update() only appends message bytes.
    */
   private MessageDigest _sha1;
   private byte[] _ipad;
   private byte[] _opad;

   /**
    * Creates an HMAC_SHA1 instance.
    *
    * @param theKey the secret key used to MAC or verify a data array.
    */
   HMAC_SHA1( final byte[] theKey ) throws NoSuchAlgorithmException
   {
      // A null secret key is rejected.

      if ( theKey == null )
      {
         throw new IllegalArgumentException();
      }

      // "SHA" selects SHA-1, whose 20-byte output matches LENGTH.
      _sha1  = MessageDigest.getInstance( "SHA" );
      // New arrays are zero-filled, so a key shorter than the block is padded with zeros on the
      // right.
      _ipad  = new byte [ BLOCK_LENGTH ];
      _opad  = new byte [ BLOCK_LENGTH ];

      // Reduce the length of the key if too long.

      byte[] aKey = ( theKey.length > BLOCK_LENGTH ) ?
                  _sha1.digest( theKey ) :
                  theKey;

      // The key fits because it is at most 64 bytes here. A 100-byte key becomes its 20-byte
      // digest, and the other 44 bytes stay zero.
      System.arraycopy( aKey, 0, _ipad, 0, aKey.length );
      System.arraycopy( aKey, 0, _opad, 0, aKey.length );

      // The XOR runs over the full block, so zero padding bytes become 0x36 in the inner pad and
      // 0x5C in the outer pad.
      for( int i = 0;  i < _ipad.length; ++i )
      {
         _ipad[ i ] ^= IPAD_BYTE;
         _opad[ i ] ^= OPAD_BYTE;
      }

      // Prime the inner hash so that the first update() follows the inner pad.
      _sha1.update( _ipad );
   }

   /**
    * To reuse the instance, call the reset method to prepare this class for
    * further hashing with the same key.
    */
   void reset()
   {
      // Discards any partly added message, then primes again as the constructor does.
      _sha1.reset();
      _sha1.update( _ipad );
   }

   /**
    * Adds data to the message being authenticated.
    *
    * @param theData another batch of bytes to add to the message.
    */
   void update( final byte[] theData )
   {
      // A null array still reaches the range check and is rejected there.
      update( theData, 0, (theData == null ? 0 : theData.length) );
   }

   /**
    * Adds data to the message being authenticated.
    *
    * @param theData another batch of bytes to add to the message.
    * @param theOffset where to start reading data from.
    * @param theLength the number of bytes to read.
    */
   void update( final byte[] theData, final int theOffset, final int theLength )
   {
      if ( ( theData == null )
        || ( theOffset < 0 )
        || ( theLength < 0 )
        || ( theOffset + theLength > theData.length ))
      {
         throw new IllegalArgumentException();
      }

      _sha1.update( theData, theOffset, theLength );
   }

   /**
    * The MAC value is allocated and returned by this method.
    *
    * @return a newly allocated byte array containing the MAC value.
    */
   byte[] getMAC()
   {
      // digest() also resets the digest, which frees it for the outer hash.
      byte[] innerDigest = _sha1.digest();

      _sha1.update( _opad );
      _sha1.update( innerDigest );

      byte[] outerDigest = _sha1.digest();

      // Prime again for the next message. A second call with no update() between gives the MAC of
      // an empty message.
      _sha1.update( _ipad );

      return outerDigest;
   }

   /**
    * Writes the MAC value into the given array.
    *
    * @param theArray the destination array for the MAC.
    * @param theOffset the offset into the theArray for the hashed value to be written.
    */

   void getMAC( final byte[] theArray,
                final int theOffset )
   {
      if ( ( theArray == null )
        || ( theOffset < 0 )
        || ( theOffset + LENGTH > theArray.length ))
      {
         throw new IllegalArgumentException();
      }

      // Each MAC call ends the pending message, so the MAC is computed once here and copied as
      // exactly 20 bytes.
      System.arraycopy( getMAC(), 0, theArray, theOffset, LENGTH );
   }

   /**
    * The given array of bytes is compared with the computed MAC value.
    *
    * @param theArray the given array to be compared.
    *
    * @return true if the MAC matches the computed MAC.
    */
   boolean checkMAC( final byte[] theArray )
   {
      if ( theArray == null )
      {
         throw new IllegalArgumentException();
      }

      // An array of any length other than 20 never matches.
      return Arrays.equals( theArray, getMAC() );
   }

   /**
    * The given array of bytes is compared with the computed MAC value.
    *
    * @param theArray the given array to be compared.
    * @param theOffset the offset into the theArray where the the compared
    *        value is located.
    *
    * @return true if the MAC matches the computed MAC.
    */
   boolean checkMAC( final byte[] theArray, final int theOffset )
   {
      if ( ( theArray == null )
        || ( theOffset < 0 )
        || ( theOffset + LENGTH > theArray.length ))
      {
         throw new IllegalArgumentException();
      }

      // Only the 20 bytes at the offset are compared. Bytes around them are ignored.
      byte[] temp = new byte[ LENGTH ];
      System.arraycopy( theArray, theOffset, temp, 0, LENGTH );

      return Arrays.equals( temp, getMAC() );
   }
}
