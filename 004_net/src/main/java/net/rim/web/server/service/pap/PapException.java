/*
 * General checked exception for PAP failures; its four constructors pass message and cause
 * straight to Exception.
 */
package net.rim.web.server.service.pap;

public class PapException extends Exception
{
    public PapException() {
        super();
    }

    public PapException(String message) {
        super(message);
    }

    public PapException(String message, Throwable cause) {
        super(message, cause);
    }

    public PapException(Throwable cause) {
        super(cause);
    }
    
}
