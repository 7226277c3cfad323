/*
 * Command-line tool that triggers a named event by requesting a JSP page from a web server on
 * localhost, then turns the outcome into the process exit code.
 */
package net.rim.application.ipproxyservice;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class IPProxyEvent {

    public static int sendEvent (String event, int port) {
        int rc = 0;
        URL url = null;
        URLConnection conn = null;
        InputStream is = null;

        if (event != null) {
            try {
                // For event status and port 9000, the page requested is /status.jsp on localhost
                // port 9000. Opening the input stream is what sends the request.
                url = new URL("http://localhost:"+port+"/"+event+".jsp");
                conn = url.openConnection();
                is = conn.getInputStream();
            }
            catch (IOException ioException) {
                ioException.printStackTrace();
                // Any IOException, including a refused connection or an HTTP error status, maps to
                // -1. A null event sends nothing and returns 0.
                rc = -1;
            }
        }
        return rc;
    }


    public static void showUsage() {
        System.out.println("Usage: IPProxyEvent event [port=8080]");
    }


    // Main entry point.
    public static void main(String[] args) {
        
        // Exactly one or two arguments are accepted. A second argument that is not an integer also
        // prints usage and exits with -1.
        if (args.length == 0 || args.length > 2) {
            showUsage();
            System.exit(-1);
        }

        int port = 8080;
        if (args.length >= 2) {
            try {
                port = Integer.parseInt(args[1]);
            }
            catch (NumberFormatException ime) {
                showUsage();
                System.exit(-1);
            }
        }

        System.exit (IPProxyEvent.sendEvent(args[0], port));
    }

}
