package net.rim.application.ipproxyservice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * This class is responsible for sending an event to the running instance of
 * the IPProxyService application.
 */
public class IPProxyEvent {

  /**
   * The shutdown command
   */
  private static final String SHUTDOWN_COMMAND = "shutdown";

  /**
   * Sends a command to the server
   * 
   * @param command
   *          the command to send
   * @param port
   *          the server's port
   * @return <code>-1</code> on failure
   */
  public static int sendEvent(String command, int port) {
    // The command text is not sent. Any non-null command requests /Shutdown.jsp on localhost at
    // the given port, and only HTTP 200 returns 0.
    if (command != null) {
      try {
        URL resourceURL =
            new URL("http", "localhost", port, "/Shutdown.jsp");

        HttpURLConnection connection =
            (HttpURLConnection) resourceURL.openConnection();

        int results = connection.getResponseCode();

        if (results == HttpURLConnection.HTTP_OK) {
          return 0;
        } else {
          System.out.println("Connection to Shutdown.jsp failed"
              + " with response code of " + connection.getResponseCode());
        }
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return -1;
  }

  /**
   * Main command launcher of the command
   * 
   * @param args
   *          the arguments
   */
  public static void main(String[] args) {
    // Takes the command plus an optional port, defaulting to 8080; the process exit code is the
    // result of sendEvent.
    if (args.length == 0 || args.length > 2) {
      System.out.println("Usage: IPProxyEvent shutdown [port=8080]");
      System.exit(-1);
    }

    int port = 8080;
    if (args.length >= 2) {
      try {
        port = Integer.parseInt(args[1]);
      } catch (NumberFormatException nfe) {
        System.out.println("Usage: IPProxyEvent shutdown [port=8080]");
        System.exit(-1);
      }
    }

    System.exit(sendEvent(args[0], port));
  }
}
