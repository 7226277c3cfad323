/*
 * Holds a header, a body and a trailer as byte arrays. The setters store the given references and
 * the getters return them. clear() sets all three back to null so the object can be filled again.
 */
package net.rim.ippp.session2;

public class RawPacket {
    private byte[] header;
    private byte[] body;
    private byte[] trailer;


    public byte[] getTrailer() {
        return trailer;
    }

    public byte[] getHeader() {
        return header;
    }

    public byte[] getBody() {
        return body;
    }

    public void clear() {
        this.header=null;
        this.body=null;
        this.trailer=null;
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
}
