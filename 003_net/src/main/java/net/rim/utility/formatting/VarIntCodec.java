package net.rim.utility.formatting;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.shared.SharedLogger;

/**
 * Class containing methods for reading and writing variable int values.
 */
public class VarIntCodec
{
    /**
     * Reads big-endian 7-bit groups; a byte with the high bit set means another byte follows.
     * Example: 0x82 0x2C gives (2 << 7) | 44 = 300.
     */
    public static int readVarInt(final InputStream stream) throws IOException
    {
        int val = 0;
        int bytesRead = 0;
        int readVal = 0;
        do
        {
            readVal = stream.read();
            if (readVal < 0)
                throw new EOFException();
            val = (val << 7) | (readVal & 0x7f);
            ++bytesRead;
        }
        while (readVal >= 0x80);

        return val;
    }

    /**
     * Returns the size required to represent the given int using the VarInt format
     */
    private static final int varIntSize(final int val) throws IOException
    {
        // Each byte holds 7 bits, so 0x4000 (2^14) is the first value that needs three bytes.
        if (val < 0x80)
            return 1;
        else if (val < 0x4000)
            return 2;
        else if (val < 0x200000)
            return 3;
        else if (val < 0x10000000)
            return 4;

        // Values of 2^28 and above would need a fifth byte and are refused.
        throw new IOException(SharedLogger.getResource("MOREENCODED_4BYTES"));
    }

    /**
     * Writes the specified int value to output stream using the VarInt encoding.
     */
    public static void writeVarInt(final OutputStream stream, final int val) throws IOException
    {
        int bytes = varIntSize(val);

        for (int count = bytes; count > 0; --count)
        {
            // Emits the most significant group first; every byte but the last gets the 0x80
            // continuation bit.
            int octet = ((val >>> (7 * (count - 1))) & 0x7F);
            if (count > 1)
                octet |= 0x80;
            stream.write(octet);
        }
    }
}
