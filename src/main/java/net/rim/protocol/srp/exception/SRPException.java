package net.rim.protocol.srp.exception;

import net.rim.service.exception.ServiceException;

/**
 * The <code>SRPException</code> class is the base class for exceptions raised by the SRP Protocol service.
 * 
 *
 */
public class SRPException extends ServiceException
{
    /**
     * Creates a new SRPException with the specified message
     * @param msg Message associated with this exception
     */
    public SRPException(String msg)
    {
        // Passes the message straight to ServiceException; no cause is attached.
        super(msg);        
    }
}
