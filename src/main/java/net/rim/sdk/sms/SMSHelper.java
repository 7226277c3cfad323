/*
 * Reads typed SMS settings from a Properties object and writes values as little-endian bytes. Each
 * getter builds the key from prefix and name, returns the caller's default when the key is absent,
 * and otherwise parses the text. The write methods output each value least significant byte first.
 * The two static flags are shared by every caller in the JVM: _debug makes each lookup print its
 * key and value, and _puzzle stays set once it is set.
 */
package net.rim.sdk.sms;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Properties;

/**
 * Reads the SMS fields from the message properties and writes the little-endian struct types
 * (BOOL, DWORD, QWORD) of the simulator's SMS header.
 * <p>
 * A field is named <code>prefix.name</code>, or <code>name</code> alone when there is no prefix,
 * e.g. <code>srcAddr.addressValue=15550100123</code> or <code>smsPriority=0x01</code>. A missing
 * field takes the caller's default. Numbers are decimal, or hex with 0x; a BOOL is true or 1; a
 * byte array is the text of the value, one byte per character (\\uXXXX escapes give any byte).
 */
class SMSHelper
{
    private static boolean _debug;

    /** The simulator with the smaller header struct (20-byte address fields, fewer reserved bytes). */
    private static boolean _puzzle;

    static void setDebug( boolean debug )
    {
        _debug = debug;
    }

    static void setPuzzle()
    {
        _puzzle = true;
    }

    static boolean isPuzzle()
    {
        return _puzzle;
    }

    private static String key( String prefix, String name )
    {
        // A null prefix means the name alone is the whole key.
        return prefix == null ? name : prefix + "." + name;
    }

    private static String getValue( Properties props, String prefix, String name )
    {
        String key = key( prefix, name );
        String value = props.getProperty( key );
        if ( _debug )
        {
            System.out.println( key + "=" + ( value == null ? "(default)" : value ) );
        }
        return value;
    }

    static int getInt( Properties props, String prefix, String name, int def )
    {
        String value = getValue( props, prefix, name );
        if ( value == null ) return def;
        value = value.trim();
        try
        {
            // Integer.decode accepts decimal, 0x or # hex, and a leading 0 as octal, so "010"
            // gives 8 and "0x01" gives 1.
            return Integer.decode( value ).intValue();
        }
        catch ( NumberFormatException ex )
        {
            // The new exception names the key; the original exception is not attached as its
            // cause.
            throw new NumberFormatException( key( prefix, name ) + ": not a number: \"" + value + "\"" );
        }
    }

    static long getLong( Properties props, String prefix, String name, long def )
    {
        String value = getValue( props, prefix, name );
        if ( value == null ) return def;
        value = value.trim();
        try
        {
            // Long.decode uses the same radix rules as getInt.
            return Long.decode( value ).longValue();
        }
        catch ( NumberFormatException ex )
        {
            throw new NumberFormatException( key( prefix, name ) + ": not a number: \"" + value + "\"" );
        }
    }

    static boolean getBoolean( Properties props, String prefix, String name, boolean def )
    {
        String value = getValue( props, prefix, name );
        if ( value == null ) return def;
        value = value.trim();
        // Any other text, including "yes" or "0x01", is false.
        return value.equalsIgnoreCase( "true" ) || value.equals( "1" );
    }

    static byte[] getByteArray( Properties props, String prefix, String name, byte[] def )
    {
        String value = getValue( props, prefix, name );
        if ( value == null ) return def;
        // The value is not trimmed, so spaces become bytes.
        byte[] bytes = new byte[ value.length() ];
        for ( int i = 0; i < bytes.length; i++ )
        {
            // Each char keeps only its low 8 bits, so 'A' gives 0x41.
            bytes[ i ] = (byte) value.charAt( i );
        }
        if ( _debug )
        {
            printArray( System.out, bytes, true );
        }
        return bytes;
    }

    /** A BOOL is a 4-byte value, 1 or 0. */
    static void writeBOOL( OutputStream out, boolean value ) throws IOException
    {
        writeDWORD( out, value ? 1 : 0 );
    }

    static void writeDWORD( OutputStream out, int value ) throws IOException
    {
        for ( int i = 0; i < 4; i++ )
        {
            // OutputStream.write keeps the low 8 bits, so 0x12345678 is written as 78 56 34 12.
            out.write( value >>> ( i * 8 ) );
        }
    }

    static void writeQWORD( OutputStream out, long value ) throws IOException
    {
        for ( int i = 0; i < 8; i++ )
        {
            // Same order over eight bytes; the shift brings each byte into the low bits before the
            // cast.
            out.write( (int) ( value >>> ( i * 8 ) ) );
        }
    }

    /**
     * Prints the bytes as upper-case hex pairs: run together (as a PDU is sent to the modem), or
     * spaced and ended by a new line.
     */
    static void printArray( PrintStream out, byte[] data, boolean spaced )
    {
        for ( int i = 0; i < data.length; i++ )
        {
            if ( spaced && i > 0 ) out.print( ' ' );
            // The mask stops a negative byte from sign-extending: -1 prints as FF rather than
            // FFFFFFFF.
            String hex = Integer.toHexString( data[ i ] & 0xff ).toUpperCase();
            if ( hex.length() == 1 ) out.print( '0' );
            out.print( hex );
        }
        if ( spaced ) out.println();
        out.flush();
    }
}
