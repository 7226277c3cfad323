/*
 * Opens outgoing client sockets for a host name and can try each resolved address until one
 * connects. A static block reads the loop-through mode once, at class load: "order" tries
 * addresses in resolver order and "random" shuffles them. With neither value set, looping is
 * random unless MDSMode reports relay mode, where looping is off. createSocket connects plain
 * sockets using the shared connectTimeout. createSocketWithFactory lets the given factory create
 * and connect each socket. Both report only the last connection failure, and checked exceptions
 * escape undeclared through sneakyThrow.
 */
package net.rim.protocol.iplayer.connection.handler.common.http.utility;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.net.SocketFactory;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLogger;

/**
 * Provides methods to connect a socket to the address specified by the given host name and port.
 */
public class SocketConnector2
{
    /**
     * Set only by the static block; when both flags are false, the methods hand the host to a
     * single socket call with no address loop.
     */
    private static boolean loopInOrder = false;
    private static boolean loopRandomly = false;

    /**
     * Milliseconds; 3000 unless the property overrides it. setConnectTimeout can change it later,
     * which affects only connects started afterwards.
     */
    private static int connectTimeout;

    static {

        RimPublicProperties rp = RimPublicProperties.getInstance();
        String property = rp.getProperty("application.handler.http.loop.through.addresses");

        if ("order".equals(property)) {
            loopInOrder = true;
            loopRandomly = false;
        } else if ("random".equals(property)) {
            loopInOrder = false;
            loopRandomly = true;
        } else {
            if (MDSMode.isRELAY()) {
                loopInOrder = false;
                loopRandomly = false;
            } else {
                loopInOrder = false;
                loopRandomly = true;
            }
        }

        // The chosen mode is logged once, when logging at that level is on.
        if (HttpLogger.isLoggingEnabled(100)) {
            StringBuilder sb = new StringBuilder();
            sb.append("loopThroughAddressesInOrder = ").append( loopInOrder ).append(
                            " loopThroughAddressesRandomly = ").append( loopRandomly );
            HttpLogger.log(100, sb.toString());
        }

        // timeout value in milliseconds
        connectTimeout = rp.getIntProperty("application.handler.http.server.connect.timeout", 3000);

    } // static

    /**
     * Creates a new socket and connects it to the specific address.
     * @param host  host to connect to.
     * @param port  port to connect to.
     * @return Socket.
     */
    public static Socket createSocket(String host, int port) {
        try {
            // A null host or disabled looping skips name resolution here; the host-and-port
            // constructor then connects without connectTimeout.
            if (host == null || (!loopInOrder && !loopRandomly)) {
                return new Socket(host, port);
            }

            // A resolution failure propagates unchanged through the outer catch.
            InetAddress[] addresses = InetAddress.getAllByName(host);

            IOException exception = null;
            Socket socket = null;

            // A single address takes the in-order path because shuffling one element would change
            // nothing.
            if (addresses.length == 1 || loopInOrder) {
                for (InetAddress address : addresses) {
                    try {
                        socket = new Socket();
                        // Each attempt waits at most connectTimeout; with two unreachable
                        // addresses and 3000 ms, the call can take about 6 seconds before failing.
                        socket.connect( new InetSocketAddress( address, port ), connectTimeout );

                        if (HttpLogger.isLoggingEnabled(100)) {
                            HttpLogger.log(100, "connect to " + socket.toString() );
                        }

                        // The first successful connect wins and the remaining addresses are never
                        // tried.
                        return socket;
                    } catch (IOException e) {
                        // A failed socket is closed before the next address is tried, so only the
                        // returned socket stays open.
                        if (socket != null) {
                            socket.close();
                        }
                        exception = e;
                    }
                }

                // Holds the last attempt's failure; earlier failures are discarded.
                throw exception;
            } else {
                List listAddress = Arrays.asList( addresses );
                // Arrays.asList is backed by the addresses array, so the shuffle reorders it in
                // place, with a fresh random order on each call.
                Collections.shuffle( listAddress );

                for (InetAddress address : (List<InetAddress>)listAddress) {
                    try {
                        socket = new Socket();
                        socket.connect( new InetSocketAddress( address, port ), connectTimeout );

                        if (HttpLogger.isLoggingEnabled(100)) {
                            HttpLogger.log(100, "connect to " + socket.toString() );
                        }

                        return socket;
                    } catch (IOException e) {
                        if (socket != null) {
                            socket.close();
                        }
                        exception = e;
                    }
                }

                throw exception;
            }
        } catch (Throwable t) {
            // Rethrows the original throwable without wrapping, even though the method declares no
            // IOException.
            throw sneakyThrow(t);
        }
    }

    /**
     * Creates a new socket and connects it to the specific address.
     * @param socketFactory Socket factory.
     * @param host  host to connect to.
     * @param port  port to connect to.
     * @return Socket.
     */
    public static Socket createSocketWithFactory(SocketFactory socketFactory, String host, int port) {
        try {
            if (host == null || (!loopInOrder && !loopRandomly)) {
                // The factory's host-and-port call is used as is, with no connectTimeout.
                return socketFactory.createSocket(host, port);
            }

            InetAddress[] addresses = InetAddress.getAllByName(host);
            IOException exception = null;
            Socket socket = null;
            if (addresses.length == 1 || loopInOrder) {
                for (InetAddress address : addresses) {
                    try {
                        // Here the factory both creates and connects the socket, so connectTimeout
                        // is not applied on this path.
                        socket = socketFactory.createSocket(address, port);
                        if (HttpLogger.isLoggingEnabled(100)) {
                            HttpLogger.log(100, "connect to " + socket.toString() );
                        }

                        return socket;
                    } catch (IOException e) {
                        if (socket != null) {
                            socket.close();
                        }
                        exception = e;
                    }
                }

                throw exception;
            } else {
                List listAddress = Arrays.asList( addresses );
                Collections.shuffle( listAddress );

                for (InetAddress address : (List<InetAddress>)listAddress) {
                    try {
                        socket = socketFactory.createSocket(address, port);
                        if (HttpLogger.isLoggingEnabled(100)) {
                            HttpLogger.log(100, "connect to " + socket.toString() );
                        }

                        return socket;
                    } catch (IOException e) {
                        if (socket != null) {
                            socket.close();
                        }
                        exception = e;
                    }
                }

                throw exception;
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Retrieve the connect timeout that will be used by this class
     *
     * @return int The connect timeout in milliseconds.
     */
    public static int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Specify the time to be used with connection timeout.
     * It is only applied to connections created after the invocation to setConnectTimeout().
     *
     * @param connectTimeout The connect timeout in milliseconds.
     */
    public static void setConnectTimeout(int connectTimeout) {
        SocketConnector2.connectTimeout = connectTimeout;
    }

    /**
     * Rethrows the given throwable without declaring checked exceptions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is thrown unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
