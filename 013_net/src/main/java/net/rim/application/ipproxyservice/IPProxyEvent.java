/*
 * Triggers a named event in an IP Proxy service on this machine by fetching the page <event>.jsp
 * from localhost on the given port and discarding the reply. main parses the event name and an
 * optional port, then exits with the result code.
 */
package net.rim.application.ipproxyservice;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** Allows the user to send an Event to a running IP Proxy service */
public class IPProxyEvent {
    public static int sendEvent(String event, int port) {
        if (event != null) {
            try {
                URL url = new URL("http://localhost:" + port + "/" + event
                                  + ".jsp");
                URLConnection urlConnection = url.openConnection();
                // Opening the input stream is what sends the request; the body is never read.
                InputStream in = urlConnection.getInputStream();
                in.close();
                return 0;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        // -1 covers both a null event and any I/O failure; 0 means the page was fetched.
        return -1;
    }

    public static void showUsage() {
        System.out.println("Usage: IPProxyEvent event [port=8080]");
    }

    public static void main(String[] args) {
        if ((args.length == 0) || (args.length > 2)) {
            showUsage();
            System.exit(-1);
        }
        int port = 8080;
        if (args.length >= 2) {
            try {
                port = Integer.parseInt(args[1]);
            } catch (NumberFormatException nfe) {
                IPProxyEvent.showUsage();
                System.exit(-1);
            }
        }
        System.exit(sendEvent(args[0], port));
    }
}
