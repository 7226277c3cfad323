/*
 * Exception for push-model failures, offering the usual constructors for a message, a cause, both,
 * or neither.
 */
package net.rim.server.service.push.model;

public class PushException extends Exception
{
    public PushException()
    {
        super();
    }

    public PushException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public PushException(String message)
    {
        super(message);
    }

    public PushException(Throwable cause)
    {
        super(cause);
    }
}
