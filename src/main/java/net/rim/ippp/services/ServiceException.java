/*
 * Checked exception used across the services; it carries a message and, optionally, a cause.
 */
package net.rim.ippp.services;

public class ServiceException
    extends Exception {

    public ServiceException(String reason) {
        super(reason) ;
    }

    public ServiceException( String reason,Throwable throwable )
    {
        super(reason,throwable);
    }
}
