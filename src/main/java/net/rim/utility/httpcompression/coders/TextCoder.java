package net.rim.utility.httpcompression.coders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transmits a string byte for byte, terminated by a zero byte. A string whose first character is a control character
 * or a character above 127 is prefixed with the byte 127, which is skipped when decoding.
 */
public class TextCoder implements Coder
{
    private static TextCoder _coder;
    
    /**
     * Get the singleton instance of this coder.
     *
     * @return The TextCoder singleton
     */
    public static TextCoder getInstance() 
    {
        if(_coder == null)
        {
            _coder = new TextCoder();
        }
        
        return _coder;
    }
    
    /**
     * Only the low eight bits of each character are written. Null and empty both produce just the
     * zero terminator.
     */
    public void encode(String value, OutputStream out) throws IOException
    {
        if (value != null && value.length() > 0)
        {
            char firstChar = value.charAt(0);

            // escape a first character that could be taken for a length or token byte
            if (firstChar <= 31 || firstChar >= 128)
            {
                out.write(127);
            }

            for (int i = 0; i < value.length(); i++)
            {
                out.write(value.charAt(i));
            }
        }

        out.write(0);
    }

    public void decode(InputStream in, StringBuffer out) throws IOException
    {
        decode(in, in.read(), out);
    }
    
    /**
     * Lets a caller that has already read the first byte continue decoding from it. Decoding stops
     * at zero or end of stream, and a 127 byte is dropped wherever it occurs.
     */
    public void decode(InputStream in, int firstByte, StringBuffer out) throws IOException
    {
        int nextChar = firstByte;

        while (nextChar != 0 && nextChar != -1)
        {
            // write out the non-encoded character
            if (nextChar != 127)
            {
                out.append((char) nextChar);
            }

            nextChar = in.read();
        }
    }
}
