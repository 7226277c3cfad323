/*
 * Registers every instance with the SCMEventManager singleton in the base constructor, before any
 * subclass constructor body runs, and answers a SERVICE_STOPPED event by calling stop(),
 * discarding any ApplicationException it throws.
 */
package net.rim.application;

import net.rim.application.exception.ApplicationException;

public abstract class Application implements SCMEventListener
{
	public Application() throws Throwable
	{  
		SCMEventManager.getInstance().addSCMEventListener(this);
	}   

	/**
	 * Handle SCM events.
	 * @param event SCM event.
	 */
	public void handleSCMEvent(SCMEvent event)
	{
		if (event != null)
		{
			switch (event.getID())
				{
				case SCMEvent.SERVICE_STOPPED:
					try
					{
						stop();
					}
					catch (ApplicationException e)
					{}
					break;
			}
		}

	}

	public abstract void start() throws ApplicationException;

	public abstract void stop() throws ApplicationException; 
}
