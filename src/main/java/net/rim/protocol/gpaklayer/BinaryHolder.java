package net.rim.protocol.gpaklayer;

/**
 * Binary data holder for GPAK binary response
 * 
 */
public class BinaryHolder {
    /**
     * Header
     */
    private byte[] header;

    /**
     * Body section of the binary data
     */
    private byte[] body;

    /**
     * Footer to be added to the binary data
     */
    private byte[] footer;

    /**
     * @return the body
     */
    public byte[] getBody() {
        return body;
    }

    /**
     * @return the footer
     */
    public byte[] getFooter() {
        return footer;
    }

    /**
     * @return the header
     */
    public byte[] getHeader() {
        return header;
    }

    /**
     * Reset the binary holder to be used for the next GPAK binary response
     */
    public void clear() {
        header = null;
        body = null;
        footer = null;
    }

    /**
     * @param body
     *            the body to set
     */
    public void setBody(byte[] body) {
        this.body = body;
    }

    /**
     * @param footer
     *            the footer to set
     */
    public void setFooter(byte[] footer) {
        this.footer = footer;
    }

    /**
     * @param header
     *            the header to set
     */
    public void setHeader(byte[] header) {
        this.header = header;
    }
}
