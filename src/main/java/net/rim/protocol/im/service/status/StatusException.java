/*
 * Carries a StatusCode with the exception. All constructors pass through the three-argument form,
 * so an exception always has a status, even when none is given.
 */
package net.rim.protocol.im.service.status;

import net.rim.protocol.im.exception.CwaException;

public class StatusException extends CwaException
{
    private static final long     serialVersionUID = 1L;

    private static final StatusCode DEFAULT_STATUS   = new StatusCode(100);

    private final StatusCode status;

    public StatusException()
    {
        this((StatusCode)null, (String)null, (Throwable)null);
    }

    public StatusException(Throwable cause)
    {
        this((StatusCode)null, (String)null, cause);
    }

    public StatusException(StatusCode status)
    {
        this(status, (String)null, (Throwable)null);
    }

    public StatusException(StatusCode status, Throwable cause)
    {
        this(status, (String)null, cause);
    }

    public StatusException(StatusCode status, String message)
    {
        this(status, message, (Throwable)null);
    }

    public StatusException(String message)
    {
        this((StatusCode)null, message, (Throwable)null);
    }

    public StatusException(String message, Throwable cause)
    {
        this((StatusCode)null, message, cause);
    }

    public StatusException(StatusCode status, String message, Throwable cause)
    {
        super(message, cause);
        // A null status is replaced by the overridable default, which is 100 here, so getStatus
        // never returns null.
        this.status =  status == null ? getDefaultStatus() : status;
    }

    public StatusCode getStatus()
    {
        return this.status;
    }

    /**
     * Called from the constructor, so an override runs before the subclass's own fields are set
     * and should return something that does not depend on them.
     */
    protected StatusCode getDefaultStatus()
    {
        return DEFAULT_STATUS;
    }

}
