/*
 * Mirrors every value written to the binary stream as a text hex dump on a separate PrintStream.
 * Each fixed-width writer appends the value's hex digits to line, then calls the superclass to
 * emit the bytes and advance offset, then prints the line once it is long enough. Labels and
 * annotations go into ascii and are printed to the right of the hex on the same line. init, which
 * createWriter calls, must run before any write, because it creates both buffers and sets the dump
 * stream. Each new line begins with the current section offset.
 */
package net.rim.ippp.binary;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Converter that writes stuff to a traditional hex dump
 */
public class HexDumpWriter extends BinaryWriter
{
    /**
     * Default width of the hex part of a dump line.
     */
    private static final int DEFAULT_WIDTH = 28;

    /**
     * A line is printed once its hex text reaches width - 1 characters. With the default of 28, a
     * line holds its 6-character offset prefix plus seven 3-character bytes, since 6 + 7*3 = 27.
     */
    private int width = DEFAULT_WIDTH;

    /**
     * Padding is taken as a prefix of SPACES or RULER, so the width passed to printLine minus the
     * line length must not exceed the length of these strings.
     */
    private static String SPACES      = "                                                                               ";
    private static String RULER       = "===============================================================================";
    /**
     * Holds 16 digits, which is enough for the 8 bytes of a long.
     */
    private static char[] hexBuf      = new char[16];
    private static char[] HEX_DIGITS  = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

    private PrintStream out;       // where hex form goes
    private StringBuffer line;     // hex bytes in line
    private StringBuffer ascii;    // ASCII dump of above

    private void flushIfFull() throws IOException
    {
        // Wide values can push a line past width, because an int adds 9 characters at a time; the
        // overshoot is printed unpadded.
        if( line.length() >= (width - 1) )
            printLine( width, SPACES );
    }

    private void printLine( int width, String spaces ) throws IOException
    {
        int len = line.length();
        // A length of 6 is just the " XXXX " offset prefix, so a line with no bytes and no
        // annotation prints nothing. It is also not reset in that case, so it keeps its old
        // prefix.
        if( len == 6 && ascii.length() == 0 )
            return;
        out.print( line );
        // Pads the hex part out to width so the ascii column lines up.
        if( width > len )
        {
            out.print( spaces.substring( 0, width - len ) );
        }
        out.print( ascii );
        out.println();
        resetLine();
    }

    @Override
    public void widen()
    {
        // Each call moves the flush threshold by two characters; narrow undoes it.
        width += 2;
    }

    /**
     * Initializes this instance.  Called from createWriter.
     *
     * @param out           raw binary output stream
     * @param littleEndian  true if output should be little-endian
     * @param hexOut        PrintStream where hex form goes
     */
    @Override
    public void init( DataOutputStream out, boolean littleEndian,
                      PrintStream hexOut )
    {
        super.init( out, littleEndian, hexOut );
        this.out = hexOut;
        line     = new StringBuffer();
        ascii    = new StringBuffer();
        // resetLine reads offset, so the first line gets the prefix 0000 when offset is still
        // zero.
        resetLine();
    }

    private char toPrintable( char ch )
    {
        if( ch >= 32 && ch <= 126 )
            return ch;
        else
            return '.';
    }

    @Override
    public void startSection( String message ) throws IOException
    {
        // The superclass checks 4-byte alignment and sets offset to 0 before the flush, so a line
        // printed here resets with a 0000 prefix.
        super.startSection( message );
        flushLine();
        out.println( message );
    }

    private void resetLine()
    {
        line.setLength( 0 );
        ascii.setLength( 0 );
        line.append( " " );
        // Two bytes give four hex digits. For example, offset 0x1C gives " 001C ".
        appendHex( line, offset, 2 );
    }

    /**
     * Appends the hex form of a value, most significant digit first,
     * followed by a space.
     *
     * @param sb       String buffer (line or ascii)
     * @param v        source value
     * @param nBytes   number of low-order bytes of v to output
     */
    private void appendHex( StringBuffer sb, long v, int nBytes )
    {
        // Fills hexBuf from its last digit backwards, taking the low nibble each time, then
        // appends the digits in forward order. For example, v = 0x1A2 with nBytes = 2 gives "01A2
        // ". Higher bits of a sign-extended value are ignored.
        int k = 2 * nBytes;
        while( --k >= 0 )
        {
            hexBuf[k] = HEX_DIGITS[(int)(v & 0xF)];
            v >>= 4;
        }
        k = 2 * nBytes;
        for( int i = 0; i < k; i++ )
            sb.append( hexBuf[i] );
        sb.append( ' ' );
    }

    @Override
    public void narrow()
    {
        width -= 2;
    }

    @Override
    public void writeBytes( byte[] data ) throws IOException
    {
        int len = data.length;
        for( int i = 0; i < len; i++ )
        {
            // A negative byte cast to char lands above 126, so it shows as '.'.
            ascii.append( toPrintable( (char)data[i] ) );
            // Goes through this class's writeByte so each byte also lands in the hex line.
            writeByte( data[i] );
        }
    }

    @Override
    public void writeChars( char[] data ) throws IOException
    {
        int len = data.length;
        for( int i = 0; i < len; i++ )
        {
            ascii.append( toPrintable( data[i] ) );
            writeChar( data[i] );
        }
    }

    @Override
    public void label( String label )
    {
        ascii.append( label );
    }

    @Override
    public void annotate( String label, char typeFlag )
    {
        ascii.append( label );
        ascii.append( typeFlag );
    }

    @Override
    public void writeByte( int b ) throws IOException
    {
        appendHex( line, b, 1 );
        super.writeByte( b );
        flushIfFull();
    }

    /**
     * Writes a single byte, annotating hex dump with given label.
     */
    @Override
    public void writeByteLabeled( int value, String label ) throws IOException
    {
        label( label );
        writeByte( value );
    }

    /**
     * Annotates with the label, or when enhanced with the label
     * followed by the value.
     */
    @Override
    public void writeByteTagged( int b, String label, boolean enhanced ) throws IOException
    {
        if( enhanced )
        {
            label( label );
            // Enhanced mode shows the label followed by the decimal value.
            annotate( Integer.toString( b ), ' ' );
        }
        else
            annotate( label, ' ' );
        writeByte( b );;
    }

    @Override
    public void writeChar( int c ) throws IOException
    {
        appendHex( line, c, 2 );
        super.writeChar( c );
        flushIfFull();
    }

    @Override
    public void writeCharLabeled( int c, String label ) throws IOException
    {
        label( label );
        annotate( Integer.toString( c ), ' ' );
        writeChar( c );
    }

    @Override
    public void markStart( String message ) throws IOException
    {
        markSection( message, 0 );
    }

    @Override
    public void markSection( String label, int size ) throws IOException
    {
        flushLine();
        // writeNote puts text into ascii, so this always prints a line, even when no bytes are
        // pending.
        writeNote( " " );
        ascii.append( label );
        ascii.append( ": " );
        // A size of 0, as markStart passes, leaves out the byte count.
        if( size > 0 )
        {
            ascii.append( size );
            ascii.append( " bytes" );
        }
        // The header is padded with RULER characters to five columns short of the normal width.
        printLine( width - 5, RULER );
    }

    @Override
    public void writeInt( int w ) throws IOException
    {
        appendHex( line, (long)w, 4 );
        super.writeInt( w );
        flushIfFull();
    }

    @Override
    public void writeIntLabeled( int value, String label ) throws IOException
    {
        label( label );
        writeInt( value );
    }

    /**
     * Annotates with the label, or when enhanced with the label
     * followed by the value.
     */
    @Override
    public void writeIntTagged( int value, String label, boolean enhanced ) throws IOException
    {
        if( enhanced )
        {
            label( label );
            annotate( Integer.toString( value ), ' ' );
        }
        else
            annotate( label, ' ' );
        writeInt( value );
    }

    @Override
    public void flushLine() throws IOException
    {
        printLine( width, SPACES );
    }

    @Override
    public void writeNote( String message ) throws IOException
    {
        annotate( message, ' ' );
        flushLine();
    }

    @Override
    public void writeLong( long w ) throws IOException
    {
        appendHex( this.line, w, 8 );
        super.writeLong( w );
        flushIfFull();
    }

    @Override
    public void writeLongLabeled( long value, String label ) throws IOException
    {
        label( label );
        // Puts the value's 16 hex digits into the annotation column as well as the hex column.
        appendHex( ascii, value, 8 );
        label( " " );
        writeLong( value );
    }

    @Override
    public void writeVarInt( int val ) throws IOException
    {
        // The superclass emits the value through the overridden writeByte, so each encoded byte is
        // dumped and checked for a full line.
        super.writeVarInt( val );
        flushIfFull();
    }

    /**
     * Annotates with the label, or when enhanced with the label
     * followed by the value.
     */
    @Override
    public void writeVarIntTagged( int value, String label, boolean enhanced ) throws IOException
    {
        if( enhanced )
        {
            label( label );
            annotate( Integer.toString( value ), ' ' );
        }
        else
            annotate( label, ' ' );
        writeVarInt( value );
    }

    @Override
    public void writeVarShort( int val ) throws IOException
    {
        super.writeVarShort( val );
        flushIfFull();
    }

    /**
     * Annotates with the label, or when enhanced with the label
     * followed by the value.
     */
    @Override
    public void writeVarShortTagged( int value, String label, boolean enhanced ) throws IOException
    {
        if( enhanced )
        {
            label( label );
            annotate( Integer.toString( value ), ' ' );
        }
        else
            annotate( label, ' ' );
        writeVarShort( value );

    }

    @Override
    public void dumpAt( int offset, int size ) throws IOException
    {
        // The hex goes into the annotation column. The offset argument shadows the field and is
        // added to the current position. For example, a field value of 0x10, an argument of 4 and
        // size 2 give "0014 ".
        appendHex( ascii, this.offset + offset, size );
    }

    @Override
    public void writeShort( int val ) throws IOException
    {
        appendHex( line, val, 2 );
        super.writeShort( val );
        flushIfFull();
    }

    @Override
    public void writeShortLabeled( int val, String label ) throws IOException
    {
        label( label );
        writeShort( val );
    }

    @Override
    public void writeShortTagged( int val, String label, boolean enhanced ) throws IOException
    {
        if( enhanced )
        {
            label( label );
            annotate( Integer.toString( val ), ' ' );
        }
        else
        {
            // Without enhanced, only the label and a trailing space are shown.
            annotate( label, ' ' );
        }
        writeShort( val );
    }
}
