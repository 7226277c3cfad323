package net.rim.ippp.mds.server.core.service;

/**
 * The PushServiceException class is the exception class for the service framework.
 * Service-related exceptions thrown while managing the installed services are
 * wrapped inside this exception.
 */
public class PushServiceException extends Exception {
    /**
    * Constructor
    * @param message exception message
    */
    public PushServiceException(String message) {
        super(message);
    }

    /**
    * Constructor
    * @param message exception message
    * @param wrappedThrowable throwable object to be enclosed within this PushServiceException object
    */
    public PushServiceException(String message, Throwable wrappedThrowable) {
        // This form keeps the cause; the registry and JDBC code pass only the message.
        super(message, wrappedThrowable);
    }
}
