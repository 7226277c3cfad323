package net.rim.application;

/**
 * This class defines service control manager events, such as service stopped
 * events.
 */
public class SCMEvent {
    /** Event ID sent when a service has been stopped. */
    public final static int SERVICE_STOPPED = 1;

    /** Event ID. */
    private int eventId;

    /**
     * Creates a new SCMEvent object.
     *
     * @param eventId Event ID
     */
    public SCMEvent(int eventId) {
        // Any int is accepted, with no check against SERVICE_STOPPED, so callers must compare
        // getID() with the known constants.
        this.eventId = eventId;
    }

    /**
     * Returns the ID of an SCM event.
     *
     * @return The iD value
     */
    public int getID() {
        try {
            return eventId;
        } catch (NullPointerException e) {
            throw e;
        } catch (IllegalArgumentException e) {
            throw e;
        }
    }
}
