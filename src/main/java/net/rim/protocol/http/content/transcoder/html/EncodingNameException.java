package net.rim.protocol.http.content.transcoder.html;

/**
 * Exception carrying an encoding name.
 * 
 */
final public class EncodingNameException extends RuntimeException {
    /**
     * encoding string
     */
    private String encoding;

    /**
     * Constructor
     * 
     * @param encoding
     *            the encoding string
     */
    public EncodingNameException(String encoding) {
        // The name is kept as passed, without checks, and getEncoding returns that same reference.
        this.encoding = encoding;
    }

    /**
     * Get the encoding
     * 
     * @return encoding
     */
    public String getEncoding() {
        return this.encoding;
    }
}
