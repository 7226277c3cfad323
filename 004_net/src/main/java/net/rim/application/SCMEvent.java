package net.rim.application;

/**
 * Represents an event coming from the Service Control Manager.
 */
public class SCMEvent {

  /**
   * The Service Control Manager has asked the service to stop.
   */
  public static final int SERVICE_STOPPED = 1;

  /**
   * The SCM's event ID
   */
  private int eventId;

  /**
   * Construct a new SCM event.
   * 
   * @param id
   *          the SCM's event id of the new event
   */
  public SCMEvent(int id) {
    // The id is stored as given; only SERVICE_STOPPED (1) is named here, and other values pass
    // through unchecked.
    eventId = id;
  }

  /**
   * Answers the SCM's event ID of this event.
   * 
   * @return the SCM's event ID
   */
  public int getID() {
    return eventId;
  }
}
