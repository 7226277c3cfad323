/*
 * Holds an integer event id; SERVICE_STOPPED (1) is the only id Application.handleSCMEvent acts
 * on.
 */
package net.rim.application;

public class SCMEvent
{
	public static final int SERVICE_STOPPED = 1;

	private int id;

	/**
	 * Create an SCM event.
	 * @param id The event ID.
	 */
	public SCMEvent(int id)
	{
		this.id = id;
	}

	/**
	 * Get the event ID.
	 * @return The event ID.
	 */
	public int getID()
	{
		return id;
	}
}
