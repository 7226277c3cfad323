package net.rim.protocol.http.content.transcoder;

/**
 * Exception for indicating that incoming device request/response has gone stale
 * (exceeded timeout) or no longer valid.
 */
public class HttpStaleContentTranscoderDeviceIOException 
    extends HttpContentTranscoderDeviceIOException {
    /**
     * Constructor
     */
    public HttpStaleContentTranscoderDeviceIOException() {
    }

    /**
     * Constructor with a specified string message errorMessage
     */
    public HttpStaleContentTranscoderDeviceIOException(String errorMessage) {
        // This keeps the default GENERAL_EXCEPTION code, so isPermanent() reports a stale
        // transaction as permanent.
        super(errorMessage);
    }

}
