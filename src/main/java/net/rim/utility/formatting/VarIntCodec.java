/*
 * Encodes ints as big-endian seven-bit groups, one per byte, with the high bit set on every byte
 * but the last, and reads them back; for 300 the writers emit 0x82 0x2C and readVarInt rebuilds (2
 * << 7) | 44 = 300.
 */
package net.rim.utility.formatting;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.shared.SharedLogger;

public class VarIntCodec
{
    /**
     * Returns the number of seven-bit groups needed, capped at four; 2^28 and above throws.
     */
    private static final int encodedLength(int value) throws IOException
    {
        if (value < 1 << 7)    return 1;
        if (value < 1 << 14) { return 2; }
        if (value < 1 << 21) { return 3; }
        if (value < 1 << 28) { return 4; }
        throw new IOException( SharedLogger.getResource( "MOREENCODED_4BYTES" ) );
    }

    public static int readVarInt(InputStream in) throws IOException
    {
        int b;
        int result = 0;
        int size = 0;
        do {
           b = in.read();
           if (b == -1) throw new EOFException();
           result = (result << 7) | (b & 0x7F);
           size++;
        } while (b >= 0x80);
        return result;
    }



    public static void writeVarInt(OutputStream writer, int value)
                    throws IOException
    {
        int size = encodedLength(value);
        while (size > 0)
        {
           int b = (value >>> (7 * (size-1))) & 0x7F;
           if (size > 1) b |= 0x80;
           writer.write(b);
           size--;
        }
        return;
    }



    public static byte[] toVarIntBytes(int i)
    {
        int iBits;
        int ii;
        iBits = 28;
        ii = 5;
        // Skips leading zero groups from bit 28 down, leaving one byte per remaining group; zero
        // yields the single byte 0, and values from 2^28 up take all five bytes.
        for(iBits = 28; iBits > 0 && (i >>> iBits & 0x7f) == 0; iBits -= 7)
            ii--;
        byte byteArray[] = new byte[ii];
        int j = 0;
        while(iBits > 0) 
        {
            byteArray[j++] = (byte)(i >>> iBits | 0x80);
            iBits -= 7;
        }
        byteArray[j++] = (byte)(i & 0x7f);
        return byteArray;
    }
}
