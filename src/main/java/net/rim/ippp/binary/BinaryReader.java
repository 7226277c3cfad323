package net.rim.ippp.binary;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.http.content.transcoder.logging.TranscoderLogger;

// THIS CLASS READS A BINARY FILE'S DATA FROM A DATA STREAM SOURCE
// IMPORTANT: if changing anything, make sure BinaryWriter and CountingWriter changed correspondingly
public final class BinaryReader
{
    private DataInputStream stream;
    private boolean         littleEndian;
    /**
     * Counted by this reader from initialOffset rather than taken from the stream; each read adds
     * its nominal size.
     */
    private int             offset;

    /**
     * Constructs a reader starting at offset 0.
     *
     * @param source            stream to read from
     * @param isLittleEndian    true if the data is little-endian
     */
    public BinaryReader( DataInputStream source, boolean isLittleEndian )
    {
        this( source, isLittleEndian, 0 );
    }

    /**
     * Constructs a reader starting at the given offset.
     *
     * @param source            stream to read from
     * @param isLittleEndian    true if the data is little-endian
     * @param initialOffset     offset to start counting from
     */
    public BinaryReader( DataInputStream source,
                         boolean         isLittleEndian,
                         int             initialOffset )
    {
        stream       = source;
        littleEndian = isLittleEndian;
        offset       = initialOffset;
    }

    /**
     * Assert offset matches a given value
     *
     * @param expected      expected offset
     * @param label         name reported in the error message
     * @throws IOException  if the offset differs
     */
    public final void assertOffset( int    expected,
                                    String label ) throws IOException
    {
        if( offset != expected )
            throw new IOException( TranscoderLogger.getResource( "BAD_STREAM_OFFSET" ) + " " + label + " " + TranscoderLogger.getResource( "EXPECTED" ) + " 0x" + Integer.toHexString( expected ) 
                                   + " " + TranscoderLogger.getResource( "ACTUALLY_AT" ) + " 0x" + Integer.toHexString( offset ) );
    }

    /**
     * Skips the zero padding up to the next alignment boundary.
     *
     * @param  align                 Boundary to align to, a power of two (e.g. 4 for 32-bit)
     * @throws IOException           if a padding byte is not zero
     * @return number of bytes skipped
     */
    public final int skipPadding( int align ) throws IOException
    {
        // Mirrors BinaryWriter.padTo, so align must be a power of two. Example: offset 6 and align
        // 4 read 2 bytes, each required to be zero.
        align--;
        int slack = ((offset + align) & ~align) - offset;
        // The offset in the message is already past the non-zero byte.
        for( int i = 0; i < slack; i++ )
            if( readByte() != 0 )
                throw new IOException( TranscoderLogger.getResource( "BAD_SLACK_BYTE" ) + " 0x" + Integer.toHexString( offset ) );
        return slack;
    }

    /**
     * Closes current byte source
     */
    public final void close() throws IOException
    {
        stream.close();
    }

    /**
     * @return byte offset of current position
     */
    public final int getOffset()
    {
        return offset;
    }

    /**
     * Reads a byte straight from the stream.
     *
     * @return byte 0..255 that was read or -1
     */
    public final int readRaw() throws IOException
    {
        // Unlike readByte, this returns -1 at end of stream instead of throwing.
        offset++;
        return stream.read();
    }

    /**
     * Reads bytes into the given buffer.
     *
     * @param byteSource    buffer to fill
     * @return number of bytes read or -1
     */
    public final int readBytes( byte[] byteSource ) throws IOException
    {
        // The stream may fill fewer bytes than the buffer holds; the return value gives the actual
        // count.
        offset += byteSource.length;
        return stream.read( byteSource );
    }

    /**
     * Read a boolean (0 or non-zero)
     */
    public final boolean readBoolean() throws IOException
    {
        offset++;
        return stream.readBoolean();
    }

    /**
     * Reads a signed byte
     *
     * @return signed byte -128..127
     */
    public final byte readByte() throws IOException
    {
        offset++;
        return stream.readByte();
    }

    /**
     * Reads a 16-bit character
     */
    public final char readChar() throws IOException
    {
        offset += 2;
        // The first byte is the low half. Java evaluates the | operands left to right, which fixes
        // which read supplies which byte. Example: 34 12 reads as 0x1234.
        if( littleEndian )
            // little-endian multi-byte
            return( (char)( ( 0xFF & 0x00FF & (  stream.readByte() )) |
                                      ( (0x00FF & ( stream.readByte() )) << 8 )   ) );
        else
            return stream.readChar();
    }

    /**
     * Reads a signed 32-bit integer
     */
    public final int readInt() throws IOException
    {
        offset += 4;
        // The last byte is read signed, but shifting it by 24 drops its sign-extension bits.
        // Operand order left to right makes the first read the lowest byte.
        if( littleEndian )
            // little-endian multi-byte
            return( (0x00FF & stream.readUnsignedByte()) |
                               ( ( 0x00FF & stream.readUnsignedByte() ) << 8 ) |
                               ( ( 0x00FF & stream.readUnsignedByte() ) << 16 ) |
                                                            stream.readByte(  ) << 24 );
        else
            return stream.readInt();
    }

    /**
     * Reads a signed 64-bit integer
     */
    public final long readLong() throws IOException
    {
        offset += 8;
        // Same left-to-right order as readInt; the signed last byte shifted by 56 keeps only its
        // own bits.
        if( littleEndian )
            // little-endian multi-byte
            return((long)(0x00FF & stream.readUnsignedByte() ) |
                               ( (long)(0x00FF & stream.readUnsignedByte() ) << 8 ) |
                               ( (long)(0x00FF & stream.readUnsignedByte() ) << 16 ) |
                               ( (long)(0x00FF & stream.readUnsignedByte() ) << 24 ) |
                               ( (long)(0x00FF & stream.readUnsignedByte() ) << 32 ) |
                               ( (long)(0x00FF & stream.readUnsignedByte() ) << 40 ) |
                               ( (long)(0x00FF & stream.readUnsignedByte() ) << 48 ) |
                                          ( (long)stream.readByte() << 56       ));
        else
            // big-endian multi-byte
            return( stream.readLong() );
    }

    /**
     * Reads a variable-length integer, 7 bits per byte; the high bit
     * marks that more bytes follow.
     */
    public final int readVarInt() throws IOException
    {
        // Reads until a byte with the high bit clear. Little-endian: AC 02 gives 0x2C + (2<<7) =
        // 300. Big-endian: 82 2C gives (2<<7) + 0x2C = 300.
        int next, value = 0, i = 0;
        do
        {
            offset++;
            // Masks to 0..255 so the signed byte's high-bit test and 7-bit group are read
            // correctly.
            next = stream.readByte() & 0x000000FF;
            if( littleEndian )
            {
                // little-endian variable length

                value += ((next & 0x0000007F) << i);
                i += 7;
            }
            else
            {
                // big-endian variable length

                value <<= 7;
                value += (next & 0x0000007F);
            }
        }
        while( ((next & 0x00000080) != 0) );
        return value;
    }

    /**
     * Reads a variable-length integer and keeps its low 16 bits.
     */
    public final int readVarShort() throws IOException
    {
        // Same decoding as readVarInt, but bits above 16 are dropped at the end. Example: 83 FF 7F
        // big-endian gives 0xFFFF.
        int next, value = 0, i = 0;
        do
        {
            offset++;
            next = stream.readByte() & 0x000000FF;
            if( littleEndian )
            {
                // little-endian variable length

                value += ((next & 0x0000007F) << i);
                i += 7;
            }
            else
            {
                // big-endian variable length

                value <<= 7;
                value += (next & 0x0000007F);
            }
        }
        while( ((next & 0x00000080) != 0) );
        return value & 0x0000FFFF;
    }

    /**
     * Reads a signed 16-bit integer
     *
     * @return signed integer -32768..32767
     */
    public final short readShort() throws IOException
    {
        offset += 2;
        // The high byte is read signed, so the sign comes from it; the short cast trims the
        // extension.
        if( littleEndian )
            // little-endian multi-byte

            return((short)( ( 0xFF & stream.readUnsignedByte() ) |
                                     ( stream.readByte() << 8                         ) ) );
        else
            return stream.readShort();
    }

    /**
     * Reads an unsigned byte
     *
     * @return unsigned byte 0..255
     */
    public final int readUnsignedByte() throws IOException
    {
        offset++;
        return stream.readUnsignedByte();
    }

    /**
     * Reads an unsigned 16-bit integer
     *
     * @return unsigned short 0..65535
     */
    public final int readUnsignedShort() throws IOException
    {
        offset += 2;
        // Both bytes are masked to 0..255 before combining, so the result stays 0..65535.
        if( littleEndian )
            // little-endian multi-byte

            return(( (0x000000FF & stream.readByte() ) |
                                      ( (0x000000FF & stream.readByte() ) << 8         ) ) & 0x0000FFFF );
        else
            return stream.readUnsignedShort();
    }

    /**
     * Skips bytes of data
     *
     * @param  skip         number of bytes to skip
     * @return number of bytes actually skipped
     */
    public final int skipBytes( int skip ) throws IOException
    {
        // The result comes from DataInputStream.skipBytes and can be smaller than skip at end of
        // stream.
        offset += skip;
        return stream.skipBytes( skip );
    }
}
