package net.rim.utility.transport.protocol;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.shared.SharedLogger;
import net.rim.utility.transport.tcp.TcpChannel;

/**
 * Creates protocol instances for a host and port.
 */
public class ProtocolFactory {

    // Methods :
    /**
     * Create a TCP channel for the given host and port, without connecting it.
     * @return The channel.
     */
    public static Protocol2 createChannel(String host, int port) {
        // Bypasses the registry and always builds a TcpChannel.
        Protocol2 channel = new TcpChannel();
        channel.setHostAddress(host);
        channel.setPortNumber(port);
        return channel;
    }

    /**
     * Create a protocol instance of the registered type for the given host and port.
     * @param protocol The protocol type to use for this connection.
     * @param host The name of the host to connect to.
     * @param port The port to connect on.
     * @return The protocol instance.
     */
    public static Protocol2 createProtocol(String protocol, String host, int port) throws IOException {
        // Check If Registry Is Null :
        if (registry == null) {
            // The registry is built on first use.
            initRegistry();
        }

        // Processing :
        try {
            Class c = (Class) registry.get(protocol);
            if (c == null) {
                throw new IOException(SharedLogger.getResource("PROTOCOLTAG") + " <" + protocol + "> " + SharedLogger.getResource("NOT_ELEMENT_CLASS") + " ");
            }
            // The class needs a public no-argument constructor. Reflection failures and a class
            // that is not a Protocol2 become IOException in the Throwable catch.
            Protocol2 impl = (Protocol2) (c.newInstance());
            impl.setHostAddress(host);
            impl.setPortNumber(port);
            return impl;
        } catch (EOFException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new IOException(e.toString());
        }
    }

    private static void initRegistry() {
        // Processing :
        try {
            registry = new Hashtable();
            // Keys match Protocol2.TCP_TYPE and TCP_CHANNEL_TYPE.
            registry.put("tcp", TcpProtocol.class);
            registry.put("tcpchannel", TcpChannel.class);
        } catch (Throwable e) {
            SharedLogger.logStackTraceOfThrowable(e);
        }
    }

    // Members :
    private static Hashtable registry;
}
