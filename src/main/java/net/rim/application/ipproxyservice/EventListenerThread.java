package net.rim.application.ipproxyservice;

import net.rim.application.AbstractApplication;

class EventListenerThread extends Thread
{
  final IPProxyServiceApplication serviceApplication;

  final AbstractApplication app;

  /**
   * Constructor
   *
   * @param serviceApp The IPProxyServiceApplication
   * @param app The Application
   */
  EventListenerThread(IPProxyServiceApplication serviceApp, AbstractApplication app)
  {
    serviceApplication = serviceApp;
    this.app = app;
  }

  /**
   * Runs the EventListenerThread of Application
   */
  @Override
  public void run()
  {
    // the Application's EventListenerThread
    EventListener listener = new EventListener();
    // Always the default port 30002, unlike EventListener.main, which takes the port from its
    // arguments.
    listener.setPort(EventListener.DEFAULT_PORT);
    listener.setApplication(app);
    // run() is called directly, so the accept loop runs on this thread rather than on a new one.
    listener.run();
  }
} // EventListenerThread
