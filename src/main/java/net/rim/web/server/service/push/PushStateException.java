/*
 * Service exception for push state errors, carrying a detail message.
 */
package net.rim.web.server.service.push;

public class PushStateException extends net.rim.shared.service.ServiceException {

    /**
     * Constructor
     */
    public PushStateException() {
        // With no argument, the detail message is an empty string.
        this( "" );
    }

    /**
     * Constructor
     *
     * @param message the detail message
     */
    public PushStateException( final String message ) {
        super( message );
    }

}
