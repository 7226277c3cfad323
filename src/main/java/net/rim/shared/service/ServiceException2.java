package net.rim.shared.service;

/**
 * A subclass of Exception, the ServiceException2 is generally thrown to indicate
 * something has gone wrong with a particular available or acquirable Service,
 * or with an attempt to publish or access a Service.
 */
public class ServiceException2 extends Exception
{
    /**
     * Constructs an instance of ServiceException2 with a specified detail
     * message.
     * 
     * @param s Text describing the cause of this exception.
     */
    public ServiceException2( String s )
    {
        super( s );
    }

    /**
     * Constructs an instance of ServiceException2 with a specified cause.
     * 
     * @param t The cause of this exception.
     */
    public ServiceException2( Throwable t )
    {
        // With only a cause, the detail message becomes the cause's toString(), or null when the
        // cause is null.
        super( t );
    }

    /**
     * Constructs an instance of ServiceException2 with a specified detail
     * message and cause.
     * 
     * @param s Text describing the cause of this exception.
     * @param t The cause of this exception.
     */
    public ServiceException2( String s, Throwable t )
    {
        super( s, t );
    }
}
