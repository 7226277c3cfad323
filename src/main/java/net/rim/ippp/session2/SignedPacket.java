/*
 * Holds the same header, body and trailer arrays as RawPacket, plus a boxed Integer version. The
 * version stays null until setVersion is called. clear() sets all four fields to null, so callers
 * must allow for a null version after a clear.
 */
package net.rim.ippp.session2;

public class SignedPacket {
    private byte[] header;
    private byte[] body;
    private byte[] trailer;
    private Integer version;

    public byte[] getTrailer() {
        return trailer;
    }

    public byte[] getHeader() {
        return header;
    }

    public byte[] getBody() {
        return body;
    }

    public Integer getVersion(){
        return version;
    }

    public void clear() {
        this.header=null;
        this.body=null;
        this.trailer=null;
        this.version=null;
    }

    public void setTrailer(byte[] trailer) {
        this.trailer = trailer;
    }

    public void setHeader(byte[] header) {
        this.header = header;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }

    public void setVersion(Integer value)
    {
        this.version=value;
    }
}
