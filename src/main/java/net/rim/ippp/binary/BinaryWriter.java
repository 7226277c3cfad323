package net.rim.ippp.binary;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

/**
 * Specialized output stream for writing well-structured binary files.
 */
public class BinaryWriter
{

    // number of bytes written in the current section
    public int offset;

    /**
     * Null until init runs; the no-argument constructor leaves every write method unusable until
     * init is called.
     */
    private DataOutputStream stream;
    private boolean littleEndian;
    private boolean padded;

    /**
     * Creates an uninitialized writer; init() must be called before use.
     */
    public BinaryWriter()
    {
    }

    /**
     * @param out            where to write raw bytes
     * @param littleEndian   true if little-endian
     */
    public BinaryWriter( DataOutputStream out, boolean littleEndian )
    {
        // Passes no hex stream; this class's init ignores it anyway.
        init( out, littleEndian, null );
    }

    /**
     * Throws if the current offset differs from the expected one.
     *
     * @param expected  expected offset
     * @param label     name reported in the error message
     */
    public void assertOffset( int expected, String label ) throws IOException
    {
        // Offset is relative to the current section, because startSection resets it to zero.
        if( offset != expected )
            throw new IOException( TranscoderLogger.getResource( "BAD_STREAM_OFFSET" ) + " " + label + " " + TranscoderLogger.getResource( "EXPECTED" ) + " 0x" + Integer.toHexString( expected )
                                   + " " + TranscoderLogger.getResource( "ACTUALLY_AT" ) + " 0x" + Integer.toHexString( offset ) );
    }

    /**
     * @return true if writer actually converts to raw bytes (false
     * if only counting total size in bytes)
     */
    public boolean isCountingOnly()
    {
        // This writer always emits bytes. CountingWriter overrides this to return true.
        return false;
    }

    /**
     * Creates a writer that also produces a hex dump of what it writes.
     *
     * @param out           raw binary output stream
     * @param littleEndian  true if output should be little-endian
     * @param hexOut        PrintStream where hex form goes
     */
    public static BinaryWriter createWriter( DataOutputStream out,
                                             boolean littleEndian, PrintStream hexOut ) throws IOException
    {
        // The hex line buffers are created only in init, so a HexDumpWriter must go through init
        // before use.
        BinaryWriter writer = new HexDumpWriter();

        writer.init( out, littleEndian, hexOut );
        return writer;
    }

    /**
     * @return number of bytes written in the current section
     */
    public int getOffset() { return offset; }

    /**
     * No-op here. HexDumpWriter widens its dump lines by two characters per call.
     */
    public void widen() {}

    /**
     * Initializes this instance.  Called from the two-argument
     * constructor and from createWriter.
     *
     * @param out           raw binary output stream
     * @param littleEndian  true if output should be little-endian
     * @param hexOut        PrintStream where hex form goes
     */
    public void init( DataOutputStream out, boolean littleEndian,
                      PrintStream hexOut )
    {
        // hexOut is not kept here; a subclass that produces a dump takes it in its own init.
        stream = out;
        this.littleEndian = littleEndian;
    }

    /**
     * Begins a new section. Offset restarts at zero, so later offsets and assertOffset checks
     * count from the section start. The message is unused here.
     */
    public void startSection( String message ) throws IOException
    {
        // sections must start on a 4-byte boundary
        if( (offset & 3) != 0 )
            throw new IOException(TranscoderLogger.getResource( "OUTPUT_STREAM_OFFSET_4BYTE" ) );

        offset = 0;
    }

    public void setPadded( boolean isPadded )
    {
        padded = isPadded;
    }

    public void narrow() {}

    /**
     * Goes through writeByte for every byte, so subclass overrides of writeByte see each one.
     */
    public void writeBytes( byte[] data ) throws IOException
    {
        for( int i = 0; i < data.length; i++ )
            writeByte( data[i] );

    }

    public void writeChars( char[] data ) throws IOException
    {
        for( int i = 0; i < data.length; i++ )
            writeChar( data[i] );

    }

    public void label( String s ) {}

    public void annotate( String s, char strKind ) {}

    public void writeByte( int val ) throws IOException
    {
        offset++;
        stream.writeByte( val );
    }

    /**
     * The label is ignored here; only HexDumpWriter shows it.
     */
    public void writeByteLabeled( int val, String label ) throws IOException
    {
        writeByte( val );
    }

    public void writeByteTagged( int val, String label, boolean enhanced ) throws IOException
    {
        writeByte( val );
    }

    public void writeChar( int val ) throws IOException
    {
        // Offset is advanced once for both bytes, because the stream calls below bypass writeByte.
        offset += 2;
        // DataOutputStream.write keeps only the low eight bits, so the low byte goes first.
        // Example: 0x1234 becomes 34 12.
        if( littleEndian )
        {
            stream.write( val );
            stream.write( val >> 8 );
        }
        else
        {
            stream.writeChar( val );
        }
    }

    public void writeCharLabeled( int val, String label ) throws IOException
    {
        writeChar( val );
    }

    public void markStart( String label ) throws IOException {}

    public void markSection( String label, int size ) throws IOException {}

    public void writeInt( int val ) throws IOException
    {
        offset += 4;
        // Example: 0x12345678 is written as 78 56 34 12 little-endian and 12 34 56 78 otherwise.
        if( littleEndian )
        {
            stream.write( val );
            stream.write( val >> 8 );
            stream.write( val >> 16 );
            stream.write( val >> 24 );
        }
        else
        {
            stream.writeInt( val );
        }
    }

    public void writeIntLabeled( int val, String label ) throws IOException
    {
        writeInt( val );
    }

    public void writeIntTagged( int val, String label, boolean enhanced ) throws IOException
    {
        writeInt( val );
    }

    public void flushLine() throws IOException {}

    public void writeNote( String label ) throws IOException {}

    public void writeLong( long val ) throws IOException
    {
        offset += 8;
        if( littleEndian )
        {
            // The (byte) cast and write keep the low eight bits of each shift, lowest byte first.
            stream.write( (byte)val );
            stream.write( (byte)(val >> 8) );
            stream.write( (byte)(val >> 16) );
            stream.write( (byte)(val >> 24) );
            stream.write( (byte)(val >> 32) );
            stream.write( (byte)(val >> 40) );
            stream.write( (byte)(val >> 48) );
            stream.write( (byte)(val >> 56) );
        }
        else
        {
            stream.writeLong( val );
        }
    }

    public void writeLongLabeled( long val, String label ) throws IOException
    {
        writeLong( val );
    }

    /**
     * Writes a variable-length integer, 7 bits per byte; the high bit
     * marks that more bytes follow.
     */
    public void writeVarInt( int val ) throws IOException
    {
        // Little-endian: the lowest 7-bit group comes first. The unsigned shift makes negative
        // values stop after five bytes. Example: 300 gives AC 02.
        if( littleEndian )
        {
            while( (val & 0xFFFFFF80) != 0 )
            {
                writeByte( (val & 0x7F) | 0x80 );
                val >>>= 7;
            }
            writeByte( val & 0x7F );
        }
        else
        {

            // Big-endian: the highest group comes first. Once a group is written, every lower
            // group must follow even when zero, and dumping tracks that. Example: 300 gives 82 2C;
            // negative values always take five bytes.
            boolean dumping = false;

            if( (val & 0xF0000000) != 0 )
            {
                dumping = true;
                writeByte( ((val >> 28) & 0x7F) | 0x80 );
            }

            if( (val & 0x0FE00000) != 0 || dumping )
            {
                dumping = true;
                writeByte( ((val >> 21) & 0x7F) | 0x80 );
            }

            if( (val & 0x001FC000) != 0 || dumping )
            {
                dumping = true;
                writeByte( ((val >> 14) & 0x7F) | 0x80 );
            }

            if( (val & 0x00003F80) != 0 || dumping )
            {
                dumping = true;
                writeByte( ((val >> 7) & 0x7F) | 0x80 );
            }

            writeByte( val & 0x7F );
        }
    }

    public void writeVarIntTagged( int val, String label, boolean enhanced ) throws IOException
    {
        writeVarInt( val );
    }

    /**
     * Writes the low 16 bits as a variable-length integer, 7 bits per byte.
     */
    public void writeVarShort( int val ) throws IOException
    {
        // Only the low 16 bits are encoded, so at most three bytes. Example: 0xFFFF gives FF FF 03
        // little-endian and 83 FF 7F big-endian.
        val = val & 0xFFFF;
        if( littleEndian )
        {
            while( (val & ((~0) << 7)) != 0 )
            {
                writeByte( (val & 0x7F) | 0x80 );
                val >>>= 7;
            }
            writeByte( val & 0x7F );
        }
        else
        {
            boolean dumping = false;
            if( (val & 0xC000) != 0 || dumping )
            {
                dumping = true;
                writeByte( ((val >> 14) & 0x7F) | 0x80 );
            }
            if( (val & 0x3F80) != 0 || dumping )
            {
                dumping = true;
                writeByte( ((val >> 7) & 0x7F) | 0x80 );
            }
            writeByte( val & 0x7F );
        }
    }

    public void writeVarShortTagged( int val, String label, boolean enhanced ) throws IOException
    {
        writeVarShort( val );
    }

    public void dumpAt( int offset, int size ) throws IOException {}

    /**
     * Only the low 16 bits of val reach the stream in either byte order.
     */
    public void writeShort( int val ) throws IOException
    {
        offset += 2;
        if( littleEndian )
        {
            stream.write( val );
            stream.write( val >> 8 );
        }
        else
        {
            stream.writeShort( val );
        }
    }

    public void writeShortLabeled( int val, String label ) throws IOException
    {
        writeShort( val );
    }

    public void writeShortTagged( int val, String label, boolean enhanced ) throws IOException
    {
        writeShort( val );
    }

    /**
     * Writes zeros to end on a boundary
     *
     * @param alignment  alignment boundary in bytes, a power of two
     * (e.g., 4 for 32-bit)
     * @throws IOException
     * @return number of bytes written
     */
    public int padTo( int alignment ) throws IOException
    {
        // alignment must be a power of two so that alignment-1 works as a bit mask. Example:
        // offset 5 and alignment 4 give (5+3)&~3 = 8, so slack is 3; an aligned offset gives 0.
        alignment--;
        int slack = ((offset + alignment) & ~alignment) - offset;
        // The pending dump line is flushed first, so the zeros and their note sit on their own
        // line.
        if( slack > 0 )
            flushLine();

        for( int i = slack; i > 0; i-- )
            writeByte( 0 );
        if( slack > 0 )
            writeNote( "slack" );
        return slack;
    }

    public boolean isPadded()
    {
        return padded;
    }

    public void close() throws IOException
    {
        stream.close();
    }
}
