package net.rim.ippp.scm;

/**
 * Class that defines an SCM event.
 *
 */
public class ServiceEvent
{
    /** Stop event */
    public static final int EVENT_STOP = 1;

    private int type;

    /**
     * Constructor.
     *
     * @param eventType Type of event
     */
    public ServiceEvent( int eventType )
    {
        // Any int is accepted; only EVENT_STOP has a defined meaning here.
        type = eventType;
    }

    /**
     * Get the event type.
     *
     * @return Event type
     */
    public int getType()
    {
        return type;
    }
}
