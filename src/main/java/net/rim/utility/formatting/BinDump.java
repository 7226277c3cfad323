/*
 * Renders a byte array as a hex dump into a StringBuilder. Each row of 16 bytes gets a six-digit
 * hex offset, 16 two-digit uppercase hex columns, a separator, the same bytes as printable
 * characters, and a CRLF. The constructor does all the work: it appends to the caller's builder,
 * or to a new one, and toStringBuilder returns that same builder.
 */
package net.rim.utility.formatting;

import net.rim.shared.SharedLogger;

/**
 * Class is used to dump binary information into HEX format as well
 * as into readable and printable format.
 * NOTE: Leading zeros are printed for all HEX data.
 * Exampe invokation:
 *         new BinDump(myBuffer, new StringBuilder("Transmitted bytes:\r\n"));
 */
public class BinDump
{
    private final static char SPACE = ' ';
    private final static char PERIOD = '.';
    private final static String NEWLINE = "\r\n";
    private final static String SEPARATOR = "  |  ";
    private final static String[] VALUE_STRINGS = new String[256];
    private static final int WIDTH = 16;
    private static final int BASE = 16;
    /**
     * Width of the hex text for 255, which is 2; every table entry and every blank column is
     * padded to this width.
     */
    private static final int REFLEN = Integer.toString(255, BASE).length();

    private StringBuilder _outBuffer;
    private byte[] _buffer;
    private int _lenToDump;

    /**
     * Builds the 256-entry lookup once, left-padding with zeros, so 10 becomes "A" and then "0A".
     */
    static
    {
        StringBuffer hexBuffer = new StringBuffer(2);
        // initialize the lookup table
        for (int i = 0; i < 256; i++)
        {
            hexBuffer.setLength(0);
            hexBuffer.append(Integer.toString(i, BASE).toUpperCase());
            int len = hexBuffer.length();
            for (int j = 0; j < REFLEN - len; j++)
            {
                hexBuffer.insert(0, '0');
            }
            VALUE_STRINGS[i] = hexBuffer.toString();
        }
    }

    public BinDump(byte[] bytes)
    {
        this(bytes, null);
    }

    public BinDump(byte[] bytes, StringBuilder outStr)
    {
        if (bytes == null)
        {
            throw new NullPointerException(" " + SharedLogger.getResource("BUFFER_NULL") + " ");
        }

        // An empty array produces no rows and leaves the builder unchanged; a 20-byte array gives
        // rows at offsets 000000 and 000010.
        int len = bytes.length;
        _lenToDump = len <= bytes.length ? len : bytes.length;
        _outBuffer = outStr;
        if (_outBuffer == null)
        {
            _outBuffer = new StringBuilder();
        }

        // one row per 16 bytes
        for (int row = 0; row < len; row += 16)
        {
            // line number
            _outBuffer.append(String.format("%06X - ", new Integer(row)));
            dump(bytes, row);
        }
    }

    public StringBuilder toStringBuilder()
    {
        return _outBuffer;
    }

    private void dump(byte[] bytes, int offset)
    {
        if (bytes == null)
        {
            return;
        }

        // first add all the hex numbers
        for (int i = offset; i < WIDTH + offset; i++)
        {
            // Past the end, each column is filled with blanks of the same width, so the separator
            // and character part of a short last row line up with full rows; with 20 bytes the
            // second row has 4 hex columns and 12 blank ones.
            if (i >= _lenToDump)
            {
                for (int j = 0; j < REFLEN; j++)
                {
                    _outBuffer.append(SPACE);
                }
            }
            else
            {
                _outBuffer.append(VALUE_STRINGS[(int)bytes[i] & 0xFF]);
            }
            _outBuffer.append(SPACE);
        }

        _outBuffer.append(SEPARATOR);

        // then add all the corresponding data 
        for (int i = offset; i < WIDTH + offset; i++)
        {
            if (i >= _lenToDump)
            {
                _outBuffer.append(SPACE);
            }
            else if (bytes[i] < 33 || bytes[i] > 126)
            {
                // Bytes below 33, including space, or above 126 print as a period; bytes 0x80 to
                // 0xFF are negative in Java, so they always land here.
                _outBuffer.append(PERIOD);
            }
            else
            {
                _outBuffer.append((char)bytes[i]);
            }
        }
        // finish
        _outBuffer.append(NEWLINE);
    }
}
