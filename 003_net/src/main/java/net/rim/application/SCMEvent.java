package net.rim.application;

/**
 * This Event class contains Service Control Manager events, such as service
 * stopped.
 */
public class SCMEvent
{

  /**
   * Event type for service stopped
   */
  public static final int SERVICE_STOPPED = 1;

  // Event ID
  private int eventId;

  /**
   * Creates a new generic SCMEvent object.
   * 
   * @param eventId
   *          The event id of the SCM event, as described by the event
   *          constants.
   */
  public SCMEvent(int eventId)
  {
    // The ID is not checked. Any int is accepted, and listeners compare it against constants such
    // as SERVICE_STOPPED.
    this.eventId = eventId;
  }

  /**
   * Gets the event id of this SCMEvent
   * 
   * @return The event id, as described by <code>SCMEvent</code>'s event
   *         constants. (e.g. SCMEvent.SERVICE_STOPPED)
   */
  public int getID()
  {
    return eventId;
  }

}
