package net.rim.application.ipproxyservice;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.rim.application.AbstractApplication;
import net.rim.application.ipproxyservice.logging.ProxyServiceLogger;
import net.rim.shared.service.log.LogService;

/**
 * Thread that reads one-byte commands from a loopback socket and starts or stops its Application.
 */
public class EventListener extends Thread
{

  /**
   * Default Port number for the EventListener to listen to
   */
  public static final int DEFAULT_PORT = 30002;

  /**
   * Command constant for the EventListener to stop the application
   */
  public static final int COMMAND_STOP_APPLICATION = 0;

  /**
   * Command constant for the EventListener to start the application
   */
  public static final int COMMAND_START_APPLICATION = 1;

  private ServerSocket serverSocket;

  // the EventListener's Application
  private AbstractApplication application;

  // the EventListener's arguments
  private String[] argv;

  // the EventListener's port
  private int port;

  // whether the Application is running, kept across connections
  private boolean isRunning = true;

  /**
   * Default Constructor
   */
  public EventListener()
  {
  }

  /**
   * Gets the Application
   * 
   * @return The Application
   */
  public AbstractApplication getApplication()
  {
    return application;
  }

  /**
   * Gets the Arguments
   * 
   * @return The String array of Arguments
   */
  public String[] getArgv()
  {
    return argv;
  }

  /**
   * Gets the Port
   * 
   * @return The port number
   */
  public int getPort()
  {
    return port;
  }

  /** -----------------------------------------------------------------------
   * The entry point into the application
   *
   * @param args The arguments to our thread
   * ------------------------------------------------------------------------
   */
  public static void main (String[] args)
  {
    try {
      
      // the default listener port
      int port = DEFAULT_PORT;

      // get the first port number
      try {
        // The first argument is the port and is required. If it is missing or not a number, the
        // trace is printed and main returns without starting anything.
        port = Integer.parseInt(args[0]);
      } catch (Throwable t) {
        t.printStackTrace();
        return;
      }

      // skip over first arg
      final String args2[] = new String[args.length-1];
      // The arguments after the port go to the application. With only a port given, args2 is empty
      // and nothing is copied.
      if (args2.length > 0)
        System.arraycopy(args, 1, args2, 0, args2.length);

      IPProxyServiceApplication app = new IPProxyServiceApplication(args2);
      // The listener takes the application as running at first, so it is started before listening.
      app.start();

      EventListener ippEventListener = new EventListener();
      ippEventListener.setApplication(app);
      ippEventListener.setPort(port);
      // start() runs run() on a new thread, so main returns at once while the listener thread
      // keeps the JVM alive.
      ippEventListener.start();

    } catch (Throwable t) {
      t.printStackTrace();
    }

  }

  /**
   * Listens on the port for single byte commands: 1 starts the application,
   * 0 or the end of the stream stops it and ends the connection.
   */
  @Override
  public void run()
  {
    try {
      // Binding to the loopback address accepts local connections only. The backlog is 50.
      serverSocket = new ServerSocket(getPort(), 50, InetAddress.getLoopbackAddress());
      ProxyServiceLogger.log(LogService.LEVEL_DEBUG,
               "DEBUG: listening on port "+getPort());
      // Clients are served one at a time. The next accept waits until the current client sends 0
      // or ends its stream.
      while(true) {
        Socket ippPushClient = serverSocket.accept();
        ProxyServiceLogger.log(LogService.LEVEL_DEBUG,
                 "DEBUG: inbound connection");
        // The running state is kept across connections, so a 0 or end of stream calls
        // stopApplication only while the application is running.
        boolean loop = true;

        InputStream is =
          new BufferedInputStream(ippPushClient.getInputStream());

        while (loop) {
          int ch;
          try {
            // read() returns 0 to 255 for a byte, or -1 at end of stream.
            ch = is.read();
            ProxyServiceLogger.log(LogService.LEVEL_DEBUG,
                     "DEBUG: received: "+ch);
          } catch (Throwable t) {
            // a failed read is handled like a stop command
            ch = 0;
          }
          // Bytes other than 0 and 1 are ignored and reading continues.
          switch (ch) {
            case -1:
            case 0:
              // stop application
              loop = false;
              if (isRunning) {
                stopApplication();
                isRunning = false;
              }
              break;
            case 1:
              if (!isRunning) {
                startApplication();
                isRunning = true;
              }
              break;
            default:
              break;
          }
        }
      }

    } catch (Throwable t) {
      // An exception from binding or accept ends the thread, and no further commands are accepted
      // on the port.
      t.printStackTrace();
    }

  }

  /**
   * Sets the Arguments
   * 
   * @param argv
   *          The String array of Arguments
   */
  public void setArgv(String[] argv)
  {
    this.argv = argv;
  }

  /**
   * Sets the Port
   * 
   * @param port
   *          The port number
   */
  public void setPort(int port)
  {
    this.port = port;
  }

  /** 
   * Starts the application
   */
  private void startApplication()
  {
    try {
      // With no application set, start does nothing.
      if(application != null) {
        application.start();
      }
    }
    catch(Throwable t) {
      // Failures are logged at level 1 and not rethrown, so the read loop carries on.
      ProxyServiceLogger.log(LogService.LEVEL_ERROR,
               "Could not start application");
      ProxyServiceLogger.logStackTraceOfThrowable(t);
    }
  }

  /** 
   * Stops the application
   */
  private void stopApplication()
  {
    try {
      // With no application set, stop does nothing.
      if(application != null) {
        application.stop();
      }
    }
    catch(Throwable t) {
      ProxyServiceLogger.log(LogService.LEVEL_ERROR,
               "Could not stop application");
      ProxyServiceLogger.logStackTraceOfThrowable(t);
    }
  }

  /**
   * Sets the Application
   * 
   * @param application
   *          The Application
   */
  public void setApplication(AbstractApplication application)
  {
    this.application = application;
  }

}
