/*
 * Service exception for push request errors, carrying a detail message.
 */
package net.rim.web.server.service.push;

public class PushRequestException extends net.rim.shared.service.ServiceException  {

    /**
     * Constructor
     */
    public PushRequestException() {
        // With no argument, the detail message is an empty string.
        this( "" );
    }

    /**
     * Constructor
     *
     * @param message the detail message
     */
    public PushRequestException( final String message ) {
        super( message );
    }

}
