package net.rim.application.ipproxyservice;

import java.io.IOException;
import java.net.Socket;

/**
 * Client side of EventListener: it sends the stop byte to a local port.
 */
public class IPProxyEvent
{
  private static final String SHUTDOWN_COMMAND = "shutdown";

  /**
   *  Sends the stop byte to the IPProxyService listening on the specified port
   * @param command
   * @param port
   * @return 0 once the byte is sent, -1 if the port could not be reached
   */
  public static int sendEvent(String command, int port)
  {
    int exitStatus = -1;

    try {
      // The byte 0 is written whatever the command is, and EventListener treats 0 as stop.
      new Socket("localhost", port).getOutputStream().write(0);
      exitStatus = 0;
    } catch (IOException e) {
      e.printStackTrace();
    }

    return exitStatus;
  }

  /**
   * @param args
   */
  public static void main(String[] args)
  {
    // Accepts one or two arguments: the command, then an optional port.
    if ((args.length == 0) || (args.length > 2)) {
      System.out.println("Usage: IPProxyEvent shutdown [port=8080]");
      System.exit(-1);
    }
    // Without a port argument, this is EventListener.DEFAULT_PORT, 30002.
    int port = EventListener.DEFAULT_PORT;
    if (args.length >= 2) {
      try {
        port = Integer.parseInt(args[1]);
      } catch (NumberFormatException nfe) {
        System.out.println("Usage: IPProxyEvent shutdown [port=8080]");
        System.exit(-1);
      }
    }
    // The process exit status is whatever sendEvent returns.
    System.exit(sendEvent(args[0], port));
  }

}
