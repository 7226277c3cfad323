package net.rim.web.utilities.base64;

import net.rim.shared.SharedLogger;

/**
 * This class represents the Base64 encoding scheme.
 * It may be used (among other things) as a mean to encode
 * binaries with an ASCII characters set.
 */
public class Base64
{
    // Base64 alphabet. Specifies mapping from six-bit values
    // to characters; the last entry is the padding character.
    protected static char [] alphabet
            = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=".toCharArray();

    // Here we store the opposite mapping. Map from value returned
    // by ascii uncoder to six bits of info in a byte
    //   - if index < 0 then it is invalid ascii char
    private static byte [] decodeTable
            = new byte[ 256 ];
    static
    {
        // Every entry starts invalid, so '=' and all characters outside the alphabet stay at -1
        // and are skipped.
        for( int i = 0 ; i < 256 ; i++ )
            decodeTable[ i ] = -1;
        for( int i = 'A' ; i <= 'Z' ; i++ )
            decodeTable[ i ] =  ( byte ) ( i - 'A' ) ;
        for( int i = 'a' ; i <= 'z' ; i++ )
            decodeTable[ i ] =  ( byte ) ( i - 'a' + 26 ) ;
        for( int i = '0' ; i <= '9' ; i++ )
            decodeTable[ i ] =  ( byte ) ( i - '0' + 52 ) ;
        decodeTable[ '+' ] = 62 ;
        decodeTable[ '/' ] = 63 ;
    }

    /**
     * Public class like translate function that takes array of characters
     * and returns the decoded binary array that was encoded with this
     * encoding scheme. Characters outside the alphabet are skipped.
     *
     * @param encodedArray input array that will be translated
     * @return byte [] of decoded binaries. See #encode for details.
     */
    public static byte [] decode( char [] encodedArray )
    {
        // The first pass counts only alphabet characters, so whitespace, line breaks and padding
        // do not affect the output size.
        int encodedLength = encodedArray.length;
        for( int i = 0 ; i < encodedArray.length ; i++ )
        {
            // Characters above 255 are tested first because they would index past the table.
            if( ( encodedArray[ i ] > 255 ) ||
                    ( decodeTable[ encodedArray[ i ]] < 0  ) )
            {
                encodedLength--;
            }
        }

        // Yields floor(6n/8) bytes for n valid characters. Each 4 characters give 3 bytes, a
        // remainder of 3 gives 2, 2 gives 1, and 1 gives none. For example, "TWE=" has 3 valid
        // characters and gives 2 bytes.
        byte [] retArray =
                new byte [ ( encodedLength / 4 ) * 3
                        + ( encodedLength % 4 == 3 ? 2 :
                            ( encodedLength % 4 == 2 ? 1 : 0 ) ) ] ;

        int actualIndex = 0 ;
        int actualChunk = 0 ;
        int outputIndex = 0 ;
        byte testByte = 0 ;

        for( int i = 0 ; i < encodedArray.length ; i++ )
        {
            testByte = ( encodedArray[ i ] > 255 ) ? -1 : decodeTable[ encodedArray[ i ]] ;
            if( testByte >= 0 )
            {
                // Older bits shift off the top of the int. Only the lowest actualIndex + 8 bits
                // are ever read, so the overflow does not reach the output.
                actualChunk =
                        ( actualChunk << 6 )
                                | testByte ;
                actualIndex += 6 ;
                // When 8 or more bits are pending, the top 8 form the next byte. The 0, 2 or 4
                // bits left over stay for the next character.
                if( actualIndex >= 8 )
                {
                    actualIndex -= 8 ;
                    retArray [ outputIndex++ ] =
                            ( byte )
                                    ( ( actualChunk >> actualIndex ) & 0xff ) ;
                }
            }
        }

        if( outputIndex != retArray.length )
        {
            throw new Error( SharedLogger.getResource( "MISCALCULATED_LENGTH_1" ) + " "
                    + outputIndex + " "
                    + SharedLogger.getResource( "MISCALCULATED_LENGTH_2" )
                    + " " + retArray.length + ")" ) ;
        }
        return retArray ;
    }

    /**
     * Encodes an array of bytes with ascii codes
     *
     * @param toEncode input array that will be encoded
     * @return char [] of encoded characters, padded with '='
     */
    public static char [] encode( byte [] toEncode )
    {
        int loIndex = 0 ;
        int actualChunk = 0 ;

        // Rounds up to whole 4-character groups. For example, 4 bytes give 8 characters.
        char [] encoded =
                new char [ ( ( toEncode.length + 2 ) / 3 ) * 4 ] ;
        int encodedIndex = 0 ;
        boolean[] validity = new boolean [ 3 ] ;

        while( loIndex < toEncode.length )
        {
            // The 0xff mask stops negative bytes from sign-extending into the higher bits.
            actualChunk = ( ( 0xff & toEncode[ loIndex ] ) << 8 ) ;
            // Only the second and third bytes can be absent, so index 0 is never read.
            validity[ 1 ] = false ;
            validity[ 2 ] = false ;
            if( loIndex + 1 < toEncode.length )
            {
                actualChunk |= ( 0xff & toEncode[ loIndex + 1 ] ) ;
                validity[ 1 ] = true ;
            }
            actualChunk <<= 8 ;
            if( loIndex + 2 < toEncode.length )
            {
                actualChunk |= ( 0xff & toEncode[ loIndex + 2 ] ) ;
                validity[ 2 ] = true ;
            }
            // A missing byte selects index 64, the '=' padding. For example, the single byte "M"
            // encodes as "TQ==".
            encoded[ encodedIndex + 3 ] =
                    alphabet[ validity[ 2 ] ? actualChunk & 0x3f: 64 ];
            actualChunk >>= 6;
            encoded[ encodedIndex + 2 ] =
                    alphabet[ validity[ 1 ] ? actualChunk & 0x3f : 64 ];
            actualChunk >>= 6;
            encoded[ encodedIndex + 1 ] =
                    alphabet[ actualChunk & 0x3f ];
            actualChunk >>= 6;
            encoded[ encodedIndex + 0 ] =
                    alphabet[ actualChunk & 0x3f ];

            loIndex += 3 ;
            encodedIndex += 4 ;
        }
        return encoded ;
    }

    public static String decode (String input)
    {
        if (input == null)
        {
            return "";
        }
        // Null gives "" instead of an exception. The bytes are read in the platform default
        // charset, so non-ASCII text round-trips only when both ends share it.
        return new String(decode(input.toCharArray()));
    }

    public static String encode (String input)
    {
        if (input == null)
        {
            return "";
        }
        return new String(encode(input.getBytes()));
    }
}
