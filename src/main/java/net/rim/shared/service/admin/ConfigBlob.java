/*
 * Holds one policy's bytes and finds an entry in them by a linear scan. getEntry reads each
 * entry's tag byte and compressed length, then either copies out the data or skips past it. The
 * scan starts from the first byte on every call.
 */
package net.rim.shared.service.admin;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.utility.formatting.TLEUtilities;

/**
 * The handheld data of one IT policy: a sequence of entries, each a tag byte, a compressed length
 * and the data.
 */
public class ConfigBlob
{
    private final byte[] data;

    public ConfigBlob( byte[] data )
    {
        this.data = data;
    }

    /**
     * @return the data of the first entry with the tag, or null when there is none or the blob is
     *         cut short.
     */
    public byte[] getEntry( int tag )
    {
        if( data == null )
        {
            return null;
        }
        DataInputStream in = new DataInputStream( new ByteArrayInputStream( data ) );
        try
        {
            while( in.available() > 0 )
            {
                // readByte is signed, and the tag is compared as an int.
                int entryTag = in.readByte();
                int length = TLEUtilities.readCompressedInt( in );
                if( entryTag == tag )
                {
                    // Example: for an entry tagged 3 with length 2, getEntry(3) returns its two
                    // data bytes; entries before it are passed over by their lengths.
                    byte[] entry = new byte[length];
                    in.readFully( entry );
                    return entry;
                }
                in.skipBytes( length );
            }
        }
        catch( IOException e )
        {
            // a truncated blob has no further entries
        }
        return null;
    }
}
