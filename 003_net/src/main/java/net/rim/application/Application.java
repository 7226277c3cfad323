package net.rim.application;

import net.rim.application.exception.ApplicationException;

/**
 * This base class allows subclasses to listen to Service Control Manager
 * events. The Application implements the methods that should be called when
 * starting or stopping the Application.
 */
public abstract class Application implements SCMEventListener
{

  /**
   * Constructor.
   * 
   */
  public Application() throws Throwable
  {
    // register for service events
    SCMEventManager.getInstance().addSCMEventListener(this);
  }

  /**
   * This is called when a <code>SCMEvent</code> is triggered
   * 
   * @param evt
   *          The <code>SCMEvent</code> that was triggered
   */
  public void handleSCMEvent(SCMEvent evt)
  {
    // A null event is ignored, so the event manager may pass events through without checking them
    // first.
    if (evt == null)
      return;

    // Only SERVICE_STOPPED is acted on. Any other ID falls out of the switch and is ignored.
    switch (evt.getID())
    {
    case SCMEvent.SERVICE_STOPPED:
      // An ApplicationException from stop() is swallowed here. Any other exception still reaches
      // whoever dispatched the event.
      try
      {
        stop();
      }
      catch (ApplicationException e)
      {
      }
    }
  }

  /**
   * All subclasses must implement a start method.
   * 
   * @exception ApplicationException
   *              will be thrown if the Application could not be started.
   */
  public abstract void start() throws ApplicationException;

  /**
   * All subclasses must implement a stop method.
   * 
   * @exception ApplicationException
   *              will be thrown if the Application could not be stopped.
   */
  public abstract void stop() throws ApplicationException;

}
