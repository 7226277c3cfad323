package net.rim.ippp.ssl;

/**
 * A general exception for SSL layer errors.
 */
public class SslException extends Exception {
    /**
     * The no-argument form leaves the message null.
     */
    public SslException() {
    }

    /**
     * Create an exception providing a detailed message.
     *
     * @param   str     The detailed message to report with this exception.
     */
    public SslException(String str) {
        super(str);
    }
}
