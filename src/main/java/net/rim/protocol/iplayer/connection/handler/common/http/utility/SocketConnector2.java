/*
 * Opens TCP connections to a host, optionally trying each address the name resolves to until one
 * connects. The static initializer reads the looping mode and connect timeout from
 * RimPublicProperties once, when the class loads. createSocket and createSocketFromFactory share
 * that configuration and the same strategy: connect directly by name when looping is off,
 * otherwise resolve all addresses and try them in resolver order or shuffled. Each failed socket
 * is closed and the last failure is rethrown, while setConnectTimeout changes the timeout for all
 * later calls.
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

import lombok.SneakyThrows;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.handler.device.http.logging.HttpLog;
import net.rim.shared.service.log.LogService;

/**
 * A utility class for constructing socket connections with handling failover to possibly multiple IP addresses
 */
public class SocketConnector2 {
    /** loops through addresses in order? */
    private static boolean loopInOrder;

    /** loops random through addresses? */
    private static boolean loopRandomly;

    /** Connect timeout in milliseconds. */
    private static int connectTimeout;

    static {
        // determine how the DNS lookup is done
        loopInOrder = false;
        loopRandomly = false;

        RimPublicProperties properties = RimPublicProperties.getInstance();
        String loopThroughOption = properties.getProperty("application.handler.http.loop.through.addresses");

        // Only the exact values "order" and "random" select a mode; any other value, including a
        // missing property, falls through to the MDS-mode default.
        if ("order".equals(loopThroughOption)) {
            loopInOrder = true;
            loopRandomly = false;
        } else if ("random".equals(loopThroughOption)) {
            loopInOrder = false;
            loopRandomly = true;
        } else {
            // default config depends on MDS mode
            if (MDSMode.isRELAY()) {
                // In relay mode neither flag is set, so both create methods connect straight to
                // the host name without looping over addresses.
                loopInOrder = false;
                loopRandomly = false;
            } else {
                // default is "random"
                loopInOrder = false;
                loopRandomly = true;
            }
        }

        // The chosen flags are reported only at the most verbose log level.
        if (HttpLog.isLoggingEnabled(LogService.LEVEL_ALL)) {
            StringBuilder report = new StringBuilder();

            report.append("loopThroughAddressesInOrder = ");
            report.append(loopInOrder);
            report.append(" ");

            report.append("loopThroughAddressesRandomly = ");
            report.append(loopRandomly);
            HttpLog.log(LogService.LEVEL_ALL, report.toString());
        }

        // Set up default value for connect timeout.
        connectTimeout = properties.getIntProperty("application.handler.http.server.connect.timeout", 3000);
    }

    /**
     * Attempts to connect to the server as specified by the given host name and port number.
     * 
     * @param host Host name to connect to
     * @param port Port number to connect to
     * @return The connected <code>Socket</code>.
     */
    @SneakyThrows
    public static Socket createSocket(String host, int port) {
        // no host or no address looping configured: connect directly
        if (host == null || (loopInOrder == false && loopRandomly == false)) {
            // connectTimeout is not applied on this direct path.
            return new Socket(host, port);
        }

        // An unresolvable name makes getAllByName throw UnknownHostException, which SneakyThrows
        // passes to the caller although the method declares no checked exception.
        InetAddress[] hostAddresses = InetAddress.getAllByName(host);

        Socket socket = null;
        IOException failure = null;

        // a single IP address or in-order looping: try the addresses in the resolved order
        if (hostAddresses.length == 1 || loopInOrder) {
            /*
             * Loop through the IP addresses or just one IP
             */
            for (InetAddress address : hostAddresses) {
                try {
                    // The Socket is created before connecting so the catch below can close one
                    // whose connect failed.
                    socket = new Socket();
                    // Each address gets up to connectTimeout milliseconds; with three unreachable
                    // addresses and the 3000 ms default, a full failure takes about 9 seconds.
                    socket.connect(new InetSocketAddress(address, port), connectTimeout);
                    if (HttpLog.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        HttpLog.log(LogService.LEVEL_ALL, "connect to " + socket.toString());
                    }
                    return socket;
                } catch (IOException ioe) {
                    if (socket != null) {
                        socket.close();
                    }
                    // Only the latest failure is kept, and it is thrown after every address has
                    // been tried.
                    failure = ioe;
                }

            }
            throw failure;
        }

        // Randomly selects one host address to be used first
        List<InetAddress> addressList = Arrays.asList(hostAddresses);
        Collections.shuffle(addressList);
        for (InetAddress address : addressList) {
            try {
                socket = new Socket();
                socket.connect(new InetSocketAddress(address, port), connectTimeout);
                if (HttpLog.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    HttpLog.log(LogService.LEVEL_ALL, "connect to " + socket.toString());
                }
                return socket;
            } catch (IOException ioe) {
                if (socket != null) {
                    socket.close();
                }
                failure = ioe;
            }

        }
        throw failure;
    }

    /**
     * Attempts to connect to the server as specified by the given host name and port number refer to provided socket
     * factory.
     * 
     * @param factory Socket factory used to create the sockets.
     * @param host Host name to connect to.
     * @param port Port number to connect to.
     * @return The connected <code>Socket</code>.
     */
    @SneakyThrows
    public static Socket createSocketFromFactory(SocketFactory factory, String host, int port) {
        // no host or no address looping configured: connect directly
        if (host == null || (loopInOrder == false && loopRandomly == false)) {
            // Sockets from the factory are created already connected, and this method never passes
            // connectTimeout to it.
            return factory.createSocket(host, port);
        }

        InetAddress[] hostAddresses = InetAddress.getAllByName(host);

        Socket socket = null;
        IOException failure = null;

        // a single IP address or in-order looping: try the addresses in the resolved order
        if (hostAddresses.length == 1 || loopInOrder) {
            /*
             * Loop through the IP addresses or just one IP
             */
            for (InetAddress address : hostAddresses) {
                try {
                    // Creating through the factory also connects, so an unreachable address throws
                    // here.
                    socket = factory.createSocket(address, port);
                    if (HttpLog.isLoggingEnabled(LogService.LEVEL_ALL)) {
                        HttpLog.log(LogService.LEVEL_ALL, "connect to " + socket.toString());
                    }
                    return socket;
                } catch (IOException ioe) {
                    if (socket != null) {
                        socket.close();
                    }
                    failure = ioe;
                }

            }
            throw failure;
        }

        // Randomly selects one host address to be used first
        List<InetAddress> addressList = Arrays.asList(hostAddresses);
        Collections.shuffle(addressList);
        for (InetAddress address : addressList) {
            try {
                socket = factory.createSocket(address, port);
                if (HttpLog.isLoggingEnabled(LogService.LEVEL_ALL)) {
                    HttpLog.log(LogService.LEVEL_ALL, "connect to " + socket.toString());
                }
                return socket;
            } catch (IOException ioe) {
                if (socket != null) {
                    socket.close();
                }
                failure = ioe;
            }

        }
        throw failure;
    }

    /**
     * Get connection timeout used.
     * 
     * @return The value in milliseconds which will be used when trying to connect.
     */
    public static int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * Set connection timeout.
     * 
     * @param value The value in milliseconds which will be used when trying to connect.
     */
    public static void setConnectTimeout(int value) {
        // Static and shared by every caller; the new value replaces the property value read at
        // class load and applies to connections started afterwards.
        SocketConnector2.connectTimeout = value;
    }

}
