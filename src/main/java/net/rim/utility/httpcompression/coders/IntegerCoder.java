/*
 * Encodes integers compactly for the HTTP compression coders. Values 0 to 127 become one byte with
 * the top bit set. Larger values become a length byte of 1 to 4 followed by that many big-endian
 * octets. Strings that do not parse as an int fall back to TextCoder. decode reverses this by
 * checking the first byte: 128 or above is a token, 4 or below is a length, and anything else
 * starts text.
 */
package net.rim.utility.httpcompression.coders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntegerCoder implements Coder
{
    private static IntegerCoder _coder;

    /**
     * Get the singleton instance of this coder.
     * 
     * @return The IntegerCoder singleton
     */
    public static IntegerCoder getInstance()
    {
        if (_coder == null)
        {
            _coder = new IntegerCoder();
        }

        return _coder;
    }

    public void encode(String value, OutputStream out) throws IOException
    {
        try
        {
            encode(Integer.parseInt(value), out);
        }
        catch (NumberFormatException e)
        {
            TextCoder.getInstance().encode(value, out);
        }
    }

    public void encode(int value, OutputStream out) throws IOException
    {
        // The value is stored in the byte itself: 100 is written as 228.
        if (value >= 0 && value <= 127)
        {
            // 1 token only
            out.write(value + 128);
        }
        else if (value >= 0 && value <= 255)
        {
            // one octet int
            out.write(1);
            out.write(value);
        }
        else if (value >= 0 && value <= 65535)
        {

            // two octet int
            out.write(2);
            // OutputStream.write keeps only the low 8 bits. So 300 is written as 2, then 1, then
            // 44, and decode rebuilds (1 << 8) + 44 = 300.
            out.write(value >> 8);
            out.write(value);
        }
        else if (value >= 0 && value <= 16777215)
        {

            // three octet int
            out.write(3);
            out.write(value >> 16);
            out.write(value >> 8);
            out.write(value);
        }
        else
        {
            // 4 octet int
            out.write(4);
            // Negative values also land here and are written as their four two's-complement
            // octets.
            out.write(value >> 24);
            out.write(value >> 16);
            out.write(value >> 8);
            out.write(value);
        }
    }

    public void decode(InputStream in, StringBuffer out) throws IOException
    {
        int number = in.read();

        if (number >= 128)
        {
            // Clearing the top bit recovers the value, so 228 decodes to 100.
            out.append(number ^ 0x80);
        }
        else if (number <= 4)
        {
            int value = 0;

            while (number > 0)
            {
                value = (value << 8) + (0xFF & (byte) in.read());
                number--;
            }

            out.append(Integer.toString(value));
        }
        else
        {
            // The byte just read is the first character of the text, so it is passed on rather
            // than lost.
            TextCoder.getInstance().decode(in, number, out);
        }
    }
}
