package net.rim.ippp.scm;

/**
 * Interface that defines method to pass notification for SCM service
 * events to the listener.
 *
 */
public interface SCMEventListener
{
    /**
     * Method to be implemented by the listener; the SCM service
     * will call this method to notify the listener of an SCM event.
     *
     * @param event Service event
     */
    public void handleSCMEvent ( ServiceEvent event );
}
