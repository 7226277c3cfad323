/*
 * Checked exception that the PAP handler code throws for setup failures and for processing
 * failures that are not PAP protocol errors, such as a null JAXB context, factory or unmarshaller.
 * Its constructors only pass the message and cause on to Exception.
 */
package net.rim.ippp.pap.handler;

/**
 * This exception is thrown when the PAP handler is misconfigured or cannot process a PAP request.
 */
public class ConfigException extends Exception {
    /** Default constructor. */
    public ConfigException() {
    }

    /**
     * Constructor.
     * 
     * @param message an exception message.
     */
    public ConfigException(String message) {
        super(message);
    }

    /**
     * Constructor.
     * 
     * @param message an exception message.
     * @param cause the wrapped exception.
     */
    public ConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructor.
     * 
     * @param cause the wrapped exception.
     */
    public ConfigException(Throwable cause) {
        super(cause);
    }
}
