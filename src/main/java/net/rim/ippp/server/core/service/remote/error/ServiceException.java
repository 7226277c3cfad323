/*
 * Subclass of the shared ServiceException that only passes a message to it.
 */
package net.rim.ippp.server.core.service.remote.error;

public class ServiceException extends net.rim.service.exception.ServiceException {
    public ServiceException(String s) {
        super(s);
    }
}
