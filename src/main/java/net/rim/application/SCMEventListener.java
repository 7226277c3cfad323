/*
 * Callback through which listeners such as Application receive SCMEvent objects.
 */
package net.rim.application;

public interface SCMEventListener
{
	/**
	 * Processes Service Controller Manager events.
	 *
	 * @param event The SCM event.
	 */
	public void handleSCMEvent(SCMEvent event);
}
