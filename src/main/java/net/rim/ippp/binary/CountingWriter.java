package net.rim.ippp.binary;

import java.io.IOException;

// Writer that only counts the bytes that would be written, used to
// determine the size of encoded data without producing it.
public final class CountingWriter extends BinaryWriter
{
    // bytes counted in earlier sections
    private int total;

    /**
     * The stream is never set. Every write here only adds to offset, so init is not needed.
     */
    public CountingWriter()
    {
    }

    @Override
    public void close() throws IOException {}

    /**
     * @return true if writer actually converts to raw bytes (false
     * if only counting total size in bytes)
     */
    @Override
    public boolean isCountingOnly()
    {
        return true;
    }

    /**
     * @return total number of bytes counted over all sections
     */
    public int getTotalSize()
    {
        return total + offset;
    }

    @Override
    public void startSection( String message ) throws IOException
    {
        // Adds the finished section to total before the base resets offset, so getTotalSize spans
        // all sections.
        total += offset;
        super.startSection( message );
    }

    @Override
    public void writeBytes( byte[] data ) throws IOException
    {
        offset += data.length;
    }

    public void countByte( int val ) throws IOException
    {
        offset += 1;
    }

    public void countBool( boolean b ) throws IOException
    {
        offset += 1;
    }

    @Override
    public void writeByte( int val ) throws IOException
    {
        offset += 1;
    }

    @Override
    public void writeChar( int val ) throws IOException
    {
        offset += 2;
    }

    @Override
    public void writeInt( int val ) throws IOException
    {
        offset += 4;
    }

    @Override
    public void writeLong( long val ) throws IOException
    {
        offset += 8;
    }

    @Override
    public void writeVarInt( int val ) throws IOException
    {
        // Matches writeVarInt in either byte order: one byte per started 7-bit group, and five for
        // negative values.
        if( (val & 0xF0000000) != 0 )
        {
            offset += 5;
        }
        else if( (val & 0x0FE00000) != 0 )
        {
            offset += 4;
        }
        else if( (val & 0x001FC000) != 0 )
        {
            offset += 3;
        }
        else if( (val & 0x00003F80) != 0 )
        {
            offset += 2;
        }
        else
        {
            offset += 1;
        }
    }

    @Override
    public void writeVarShort( int val ) throws IOException
    {
        val = val & 0xFFFF;
        // Gives 1 to 3 bytes for the low 16 bits, matching writeVarShort.
        if( (val & 0xC000) != 0 )
        {
            offset += 3;
        }
        else if( (val & 0x3F80) != 0 )
        {
            offset += 2;
        }
        else
        {
            offset += 1;
        }
    }

    @Override
    public void writeShort( int val ) throws IOException
    {
        offset += 2;
    }
}
