package net.rim.application.ipproxyservice;

import java.io.BufferedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.rim.application.Application;

/**
 * This class extends a Thread and listens for network events.
 */
public class EventListener extends Thread {

  /**
   * The server socket to listen to
   */
  private ServerSocket server;

  /**
   * The port
   */
  private int port;

  /**
   * The application that needs to be started/stopped
   */
  private Application application;

  /**
   * The arguments
   */
  private String[] argv;

  /**
   * A byte of 1 from the client starts the application; a byte of 0 or end of stream stops it and
   * ends that connection.
   */
  private static final int TRUE_FLAG = 1;

  private static final int FALSE_FLAG = 0;

  /**
   * Get the application
   * 
   * @return the application
   */
  public Application getApplication() {
    return application;
  }

  /**
   * Get the arguments
   * 
   * @return the arguments
   */
  public String[] getArgv() {
    return argv;
  }

  /**
   * Get the port number
   * 
   * @return the port number
   */
  public int getPort() {
    return port;
  }

  /**
   * Main method
   * 
   * @param args
   *          command line arguments
   */
  public static void main(String[] args) {
    int err = 300002;

    try {
      // args[0] is the port and the rest are passed to the application; with no arguments this
      // throws, and the error is only printed.
      int port = Integer.parseInt(args[0]);
      String[] newArgs = new String[args.length - 1];
      if (newArgs.length > 0) {
        System.arraycopy(args, 1, newArgs, 0, newArgs.length);
      }

      IPProxyServiceApplication app = new IPProxyServiceApplication(newArgs);

      EventListener ear = new EventListener();
      ear.setApplication(app);

      ear.setPort(port);
      ear.start();
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Run the thread and start listening for network events.
   */
  public void run() {
    try {
      // Binds to the loopback address only, with a backlog of 50, so only local processes can
      // connect. A bind or accept failure ends the thread.
      server = new ServerSocket(getPort(), 50, InetAddress.getByName(null));
      while (true) {
        // Clients are handled one at a time; the next accept waits until this connection sends 0
        // or closes.
        Socket client = server.accept();
        int keepGoing = TRUE_FLAG;
        int applicationRunning = FALSE_FLAG;

        BufferedInputStream inStream = new BufferedInputStream(
            client.getInputStream());
        while (keepGoing != FALSE_FLAG) {
          // A read failure leaves c at 0, which is handled like a stop request.
          int c = FALSE_FLAG;
          try {
            c = inStream.read();
          } catch (Throwable t1) {
            // Ignore
          }

          switch (c) {
            case TRUE_FLAG:
              // Repeated 1 bytes start the application only once per connection.
              if (applicationRunning == FALSE_FLAG) {
                startApplication();
                applicationRunning = TRUE_FLAG;
              }
              break;
            case FALSE_FLAG:
            case -1:
              keepGoing = FALSE_FLAG;
              if (applicationRunning == TRUE_FLAG) {
                stopApplication();
                applicationRunning = FALSE_FLAG;
              }
              break;
            default:
              break;
          }
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Set the arguments
   * 
   * @param a
   *          the arguments
   */
  public void setArgv(String[] a) {
    argv = a;
  }

  /**
   * Set the port
   * 
   * @param p
   *          the port
   */
  public void setPort(int p) {
    port = p;
  }

  /**
   * Start the application
   */
  private void startApplication() {
    try {
      if (application != null) {
        application.start();
      }
    } catch (Throwable t) {
      System.out.println(" Could not start "
          + " application : \n" + t.toString());
    }
  }

  /**
   * Stop the application
   */
  private void stopApplication() {
    try {
      if (application != null) {
        application.stop();
      }
    } catch (Throwable t) {
      System.out.println(" Could not stop"
          + " application : " + t.toString());
    }
  }

  /**
   * Sets the application
   * 
   * @param app
   *          the application
   */
  public void setApplication(Application app) {
    application = app;
  }
}
