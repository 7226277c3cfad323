package torbeto.mirrim.protocol;

/**
 * A specialization of Exception intended to report Push Protocol
 * related exceptions.
 *
 * @see PushMessageException
 */
public class PushException extends Exception
{
    /**
     * Carries only a message text; no cause is attached.
     */
    public PushException(String msg)
    {
        super(msg);
    }
}
