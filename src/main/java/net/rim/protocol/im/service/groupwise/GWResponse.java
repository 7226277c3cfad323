/*
 * The result of a decoded HTTP-style reply: the header text from HTTP through the blank line, and
 * the NMField values read after it.
 */
package net.rim.protocol.im.service.groupwise;

import java.util.Vector;

public class GWResponse {

    String _header;
    Vector _fields;

    public GWResponse(String header, Vector fields)
    {
        _header = header;
        _fields = fields;
    }

    public Vector getFields()
    {
        return _fields;
    }

    public String getHeader()
    {
        return _header;
    }
}
