/*
 * Command-line client that connects to the control listener on localhost and writes one stop byte,
 * exiting with 0 on success or -1 on bad arguments or an I/O error.
 */
package net.rim.application.ipproxyservice;

import java.io.IOException;
import java.net.Socket;

public class IPProxyEvent {
    private static final String SHUTDOWN_COMMAND = "shutdown";

    public static void main(final String[] args) {
        int port;

        // One or two arguments are accepted; the optional second is the port, otherwise
        // EventListener.DEFAULT_PORT is used.
        if (args.length == 0 || args.length > 2) {
            System.out.println("Usage: IPProxyEvent shutdown [port=8080]");
            System.exit(-1);
        }

        port = EventListener.DEFAULT_PORT;
        if (args.length >= 2) {
            try {
                port = Integer.parseInt(args[1]);
            } catch (final NumberFormatException nfe) {
                System.out.println("Usage: IPProxyEvent shutdown [port=8080]");
                System.exit(-1);
            }
        }

        System.exit(sendEvent(args[0], port));
    }

    public static int sendEvent(final String command, final int port) {
        try {
            // The byte written is COMMAND_STOP_APPLICATION, which the listener handles as stop;
            // main uses the returned status as the exit code.
            final Socket socket = new Socket("localhost", port);
            final java.io.OutputStream os = socket.getOutputStream();

            os.write(EventListener.COMMAND_STOP_APPLICATION);
            return 0;
        } catch (final IOException ioe) {
            ioe.printStackTrace();
        }
        return -1;
    }
}
