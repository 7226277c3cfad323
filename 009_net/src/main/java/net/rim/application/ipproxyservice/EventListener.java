/*
 * Runs a loopback-only control listener that starts and stops an Application on single-byte
 * commands. main takes the port from the first argument, builds an IPProxyServiceApplication from
 * the rest and starts this thread. run then reads bytes from one connection at a time until a stop
 * byte, end of stream or read failure. A running flag kept for the whole of run decides whether a
 * command really calls start or stop, so repeats are no-ops.
 */
package net.rim.application.ipproxyservice;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import net.rim.application.Application;

import support.common.util.DebugLog;

public class EventListener extends Thread {
    private ServerSocket serverSocket = null;
    private int port;
    private String[] argv;
    private Application application;

    public static final int DEFAULT_PORT = 30002;
    public static final int COMMAND_STOP_APPLICATION = 0;
    public static final int COMMAND_START_APPLICATION = 1;

    /**
     * With no arguments or a non-numeric first argument the parse throws, the trace is printed and
     * nothing starts. For example, arguments 30002 a b give port 30002 and application arguments a
     * and b.
     */
    public static void main(final String[] args) {
        try {
            int port = DEFAULT_PORT;

            try {
                port = Integer.parseInt(args[0]);
            } catch (final Throwable t) {
                t.printStackTrace();
                return;
            }

            final String argv[] = new String[args.length - 1];
            if (argv.length > 0) {
                System.arraycopy(args, 1, argv, 0, argv.length);
            }
            final IPProxyServiceApplication ipps =
                    new IPProxyServiceApplication(argv);
            final EventListener el = new EventListener();
            el.setApplication(ipps);
            el.setPort(port);
            el.start();
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            // Binding to the loopback address limits callers to the same host, and a backlog of 0
            // lets ServerSocket choose its default. The port is read here, so setPort must come
            // before the thread starts.
            serverSocket = new ServerSocket(getPort(), 0, InetAddress.getLoopbackAddress());

            DebugLog.log(4, "DEBUG: listening on port " + getPort());

            // The running state is kept across connections, so a start on a later connection
            // starts the application that an earlier one stopped.
            boolean applicationRunning = true;
            // Connections are served one after another, because accept runs again only once the
            // current one ends. The flag starts as true, so a stop on the first connection calls
            // stop without any earlier start from here.
            while (true) {
                final Socket clientSocket = serverSocket.accept();

                DebugLog.log(4, "DEBUG: inbound connection");
                boolean listening = true;

                final InputStream inputStream = new BufferedInputStream(clientSocket.getInputStream());

                int command;
                while (listening) {
                    try {
                        // read yields 0 to 255, or -1 at end of stream; an exception is handled as
                        // a stop, so a broken connection also stops the application.
                        command = inputStream.read();
                        DebugLog.log(4, "DEBUG: received: " + command);
                    } catch (final Throwable t) {
                        command = COMMAND_STOP_APPLICATION;
                    }

                    switch (command) {
                        case COMMAND_START_APPLICATION:
                            if (!applicationRunning) {
                                startApplication();
                                applicationRunning = true;
                            }
                            break;

                        case -1: // end of stream
                            // fall through
                        case COMMAND_STOP_APPLICATION:
                            listening = false;
                            if (applicationRunning) {
                                stopApplication();
                                applicationRunning = false;
                            }
                            break;

                        default:
                            // unknown commands are ignored
                            break;
                    }
                }
            }
        } catch (final Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Does nothing when no application is set; a failure is logged at level 1 and swallowed, so
     * run still marks the application as running.
     */
    private void startApplication() {
        try {
            if (application != null) {
                application.start();
            }
        } catch (final Throwable t) {
            DebugLog.log(1, "Could not start application");
            DebugLog.logThrowable(t);
        }
    }

    /**
     * Any failure is logged and swallowed here, and run then marks the application as stopped
     * regardless.
     */
    private void stopApplication() {
        try {
            if (application != null) {
                application.stop();
            }
        } catch (final Throwable t) {
            DebugLog.log(1, "Could not stop application");
            DebugLog.logThrowable(t);
        }
    }

    // ---------------------------------------------------------------------
    // Getter(s) & setter(s)
    // ---------------------------------------------------------------------
    public void setApplication(final Application application) {
        this.application = application;
    }

    public Application getApplication() {
        return application;
    }

    public void setPort(final int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void setArgv(final String[] argv) {
        this.argv = argv;
    }

    public String[] getArgv() {
        return argv;
    }
}
