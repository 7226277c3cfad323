package net.rim.utility.httpcompression.coders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text substitution: each instance of a string from the table is converted to a single byte whose value is the
 * position of the string in the table plus one (1 to 31). The text is terminated by a zero byte.
 */
public class EscapedTextCoder implements Coder
{
    /**
     * Holds at most 31 entries, since bytes 1 to 31 index it. Decoding a byte past its length
     * throws.
     */
    private String[] _table;
    private boolean _isCaseSensitive;

    public EscapedTextCoder(String[] table)
    {
        this(table, false);
    }

    public EscapedTextCoder(String[] table, boolean bCaseSensitive)
    {
        _table = table;
        _isCaseSensitive = bCaseSensitive;
    }

    public void encode(String value, OutputStream out) throws IOException
    {
        // Case-insensitive coding lowercases the input, so table entries only match in lowercase
        // and decoded text comes back lowercase.
        if (!_isCaseSensitive)
        {
            value = value.toLowerCase();
        }

        StringBuffer buffer = new StringBuffer(value);

        // Later entries are replaced first. With {"text", "text/html"}, the string "text/html"
        // becomes byte 2 rather than byte 1 followed by "/html".
        for (int i = _table.length - 1; i >= 0; i--)
        {
            int position = 0;
            int endPos = 0;

            while ((position = buffer.indexOf(_table[i], position)) != -1)
            {
                endPos = position + _table[i].length();

                buffer.setCharAt(position, (char) (i + 1));
                buffer.delete(position + 1, endPos);
            }
        }

        out.write(buffer.toString().getBytes());
        out.write(0);
    }

    public void decode(InputStream in, StringBuffer out) throws IOException
    {
        int nextChar = in.read();

        while (nextChar != 0 && nextChar != -1)
        {
            if (nextChar <= 31)
            {
                // substitute characters 1 to 31
                out.append(_table[nextChar - 1]);
            }
            else
            {
                // write out the non-encoded character
                if (nextChar != 127)
                {
                    out.append((char) nextChar);
                }
            }

            nextChar = in.read();
        }
    }
}
