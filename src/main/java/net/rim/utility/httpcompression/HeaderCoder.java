package net.rim.utility.httpcompression;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import net.rim.utility.httpcompression.coders.Coder;
import net.rim.utility.httpcompression.coders.TextCoder;

/**
 * This class handles encoding/decoding http headers.
 */
public class HeaderCoder
{
    /** Map header index to header name. */
    private String[] _int2HeaderTbl;
    /** Map header index to coder. */
    private Coder[] _int2CoderTbl;
    /** Map header name to index. */
    private Map _header2IntMap;
    
    /**
     * Entry i of each table describes the header with code i. Names are keyed in lower case, so
     * lookup ignores case; when names repeat ignoring case, the last index wins.
     */
    protected HeaderCoder(String[] int2HeaderTbl, Coder[] int2CoderTbl)
    {
        _int2HeaderTbl = int2HeaderTbl;
        _int2CoderTbl = int2CoderTbl;
        _header2IntMap = new HashMap();
        
        for (int i = 0; i < _int2HeaderTbl.length; i++)
        {
            _header2IntMap.put(_int2HeaderTbl[i].toLowerCase(), new Integer(i));
        }
    }    

    /**
     * Encode an HTTP header. The header is represented by a name/value pair.
     * @param name Header name.
     * @param value Header value.
     * @param out <code>OutputStream</code> to write encoded http header to.
     */
    public void encodeHeader(String name, String value, OutputStream out)
        throws IOException        
    {
        // Lower-cased before lookup, so an unknown header is also sent with a lower-case name. A
        // null name throws NullPointerException.
        name = name.toLowerCase();
        Integer index = (Integer)_header2IntMap.get(name);
        if (index != null)
        {
            int i = index.intValue();
            Coder coder  = _int2CoderTbl[i];
            // Writes one byte with the high bit set, e.g. index 5 is written as 0x85.
            out.write(i ^ 0x80);
            coder.encode(value, out);            
        }
        else
        {
            //Catch all, use TextType coder
            Coder coder  = TextCoder.getInstance();
            // Unknown header: name and value are both sent as text. The decoder tells the two
            // forms apart by a first byte below 0x80.
            coder.encode(name, out);
            coder.encode(value, out);
        }
    }

    /**
     * Decode an HTTP header. An HTTP header is a name/value pair. 
     * @param in <code>InputStream</code> to read encoded http header from.
     * @param name StringBuffer to write header name to.
     * @param value StringBuffer to write header value to.
     */
    public void decodeHeader(InputStream in, StringBuffer name, StringBuffer value)
        throws IOException
    {
        // read() returns -1 at end of stream. -1 and 0 fall through with nothing appended.
        int c = in.read();
        if (c >= 0x80)
        {
            // Clearing the high bit recovers the header index.
            int index = c ^ 0x80;
            if (index >= _int2CoderTbl.length || index >= _int2HeaderTbl.length)
            {
                throw new IOException();
            }
            Coder coder = _int2CoderTbl[index];
            name.append(_int2HeaderTbl[index]);
            coder.decode(in, value);
        }
        else if (c > 0)
        {
            TextCoder coder  = TextCoder.getInstance();
            // The first byte is already consumed, so it is passed to the text decoder as the start
            // of the name.
            coder.decode(in, c, name);
            coder.decode(in, value);
        }    
    }
}
