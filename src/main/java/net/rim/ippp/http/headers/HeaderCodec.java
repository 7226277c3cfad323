/*
 * Encodes and decodes single HTTP headers against a fixed list of known header names, each with
 * its own value codec. A known header is written as one byte holding its list index with the high
 * bit set, followed by its value in that header's codec. Any other header is written as a text
 * name and a text value. On reading, the first byte tells the two forms apart, and a zero byte or
 * end of stream yields no header.
 */
package net.rim.ippp.http.headers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.rim.ippp.http.headers.codec.TextCodec;
import net.rim.ippp.http.headers.codec.ValueCodec;

/**
 * A codec that compress and uncompress headers in HTTP responses and requests.
 * Known headers are written as a single byte with its most significant bit
 * set, followed by a seven bit integer identifier, and then the typed value.
 * Other headers are written as a text name followed by a text value.
 */
public class HeaderCodec
{
    /** The names of headers supported by this codec. Index by header ID. */
    private String[] headerNames;
    /**
     * Maps header IDs to respective value codecs. Indexed by header ID. Same
     * length as and parallel to headerNames.
     */
    private ValueCodec[] headerCodecs;
    /** Index of header IDs by header name. */
    private Map indexByName;

    /**
     * Creates a new HeaderCodec.
     * 
     * @param headerNames the names of headers this codec supports
     * @param headerCodecs the codecs used to provide typed compression for the
     *            given headers
     */
    public HeaderCodec(String[] headerNames, ValueCodec[] headerCodecs)
    {
        this.headerNames = headerNames;
        this.headerCodecs = headerCodecs;

        indexByName = new HashMap();
        for (int i = 0; i < this.headerNames.length; i++)
        {
            // Keys are lowercased so lookups ignore case; if two names differ only in case, the
            // later index wins.
            indexByName.put(this.headerNames[i].toLowerCase(), new Integer(i));
        }
    }

    /**
     * Writes the given header to the OutputStream.
     * 
     * @param name the header name
     * @param value the header value
     * @param out the OutputStream to write the header to
     * @throws IOException if a problem occurred writing to the OutputStream
     */
    public void writeHeader(String name, String value, OutputStream out)
        throws IOException
    {
        ValueCodec vc;

        // Lowercasing also applies to unknown headers, so their text name is written in lower
        // case.
        name = name.toLowerCase();
        Integer i = (Integer) indexByName.get(name);
        if (i != null)
        {
            int index = i.intValue();
            vc = headerCodecs[index];
            // XOR sets the high bit for indexes below 128, so index 5 is written as 0x85;
            // CodebookXmlParser caps known headers at 128.
            out.write(index ^ 0x80);
            vc.encode(value, out);
        }
        else
        {
            vc = TextCodec.getInstance();
            vc.encode(name, out);
            vc.encode(value, out);
        }
    }

    /**
     * Reads a header from the InputStream, copying the name into the given
     * StringBuffer and copying the value into a different StringBuffer.
     * 
     * @param in the InputStream to read the header from
     * @param name the StringBuffer to copy the header name to
     * @param value the StringBuffer to copy the header value to
     * @throws IOException if a problem occurs reading from the InputStream
     */
    public void readHeader(InputStream in, StringBuffer name, StringBuffer value)
        throws IOException
    {
        int ch = in.read();

        // Bytes 0x80 to 0xFF are known-header IDs; read() returns -1 at end of stream, which takes
        // the other branch.
        if (ch >= 0x80)
        {
            // Clears the marker bit: 0x85 gives index 5, and no byte gives more than 127.
            int index = ch ^ 0x80;
            if (index >= headerCodecs.length || index >= headerNames.length)
            {
                throw new IOException("Unknown header ID: " + index);
            }
            ValueCodec vc = headerCodecs[index];
            // The name comes back in the codebook's spelling, not lowercased as it was looked up
            // when written.
            name.append(headerNames[index]);
            vc.decode(in, value);
        }
        else
        {
            // A byte from 1 to 0x7F is the first byte of a text-encoded name and is handed to
            // decodeRest; 0 or -1 appends nothing, which callers can detect as an empty name.
            if (ch > 0)
            {
                TextCodec tc = TextCodec.getInstance();
                tc.decodeRest(in, ch, name);
                tc.decode(in, value);
            }
        }
    }
}
