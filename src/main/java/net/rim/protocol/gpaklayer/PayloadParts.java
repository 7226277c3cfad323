/*
 * Mutable holder for three separate byte arrays (prefix, header and body). reset sets all three to
 * null so one instance can be reused for another payload.
 */
package net.rim.protocol.gpaklayer;

public class PayloadParts {
    private byte[] prefix;
    private byte[] header;
    private byte[] body;

    public byte[] getHeader() {
        return header;
    }

    public byte[] getBody() {
        return body;
    }

    public byte[] getPrefix() {
        return prefix;
    }
    
    public void reset() {
        prefix = null;
        header = null;
        body = null;
    }

    public void setHeader(byte[] bs) {
        header = bs;
    }

    public void setBody(byte[] bs) {
        body = bs;
    }

    public void setPrefix(byte[] bs) {
        prefix = bs;
    }

}
