/*
 * Checked exception for PAP processing failures, with the four standard constructors forwarding
 * message and cause to Exception.
 */
package net.rim.web.server.service.pap;

public class PapException extends Exception
{
    public PapException()
    {
        super();
    }

    public PapException(String msg)
    {
        super(msg);
    }

    public PapException(String msg, Throwable t)
    {
        super(msg, t);
    }

    public PapException(Throwable t)
    {
        super(t);
    }
}
