package torbeto.mirrim.protocol;

/**
 * A specialization of PushException that does not add any additional
 * facilities.
 * @see PushException
 */
public class PushMessageException extends PushException
{
    /**
     * Carries only a message text; no cause is attached.
     */
    public PushMessageException(String msg)
    {
        super(msg);
    }
}
