package net.rim.ippp.impl.common.scm.exception;

/**
 * Exceptions occurring during service start and stop.
 *
 */
public class ServiceException extends Exception
{
    /**
     * Constructor.
     *
     * @param msg Exception message
     */
    public ServiceException( String msg )
    {
        // Only a message is kept; no constructor takes a cause.
        super( msg );
    }
}
