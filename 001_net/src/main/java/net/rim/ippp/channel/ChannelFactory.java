package net.rim.ippp.channel;

import java.io.EOFException;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.channel.impl.SocketChannelBinding;
import net.rim.shared.SharedLogger;

public class ChannelFactory {

    private static Hashtable protocols;

    /**
     * Always builds a non-blocking SocketChannelBinding; host and port are set, but nothing
     * connects yet.
     */
    public static Channel createChannel(String host, int port) {
        Channel channel = new SocketChannelBinding();
        channel.setHost(host);
        channel.setPort(port);
        return channel;
    }

    /**
     * Create a new channel given a protocol TAG. The TAG constants are static members
     * of the Channel class.
     * 
     * @param protocolTag Protocol TAG. Valid TAGs are: TCP_TYPE, TCP_CHANNEL_TYPE
     * @param host String Host name
     * @param port Port number
     * @return <CODE>Channel</CODE>
     */
    public static Channel createChannelByTag(String protocolTag, String host, int port)
            throws IOException {
        // Check if indeed the protocols table was initialized.
        if (protocols == null) {
            // The tag table is built on first use.
            registerProtocols();
        }

        try {
            Class protocolClass = (Class) protocols.get(protocolTag);

            // An unknown tag fails here rather than defaulting to a protocol.
            if (protocolClass == null) {
                // there was no match for this protocol tag
                throw new IOException(SharedLogger.getResource("PROTOCOLTAG") + " <" + protocolTag + "> "
                                      + SharedLogger.getResource("NOT_ELEMENT_CLASS") + " ");
            }

            // Requires a public no-argument constructor. Reflection errors become IOException
            // through the last catch.
            Channel newChannel = (Channel)protocolClass.newInstance();
            newChannel.setHost(host);
            newChannel.setPort(port);
            return newChannel;
        } catch (EOFException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Throwable e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Sequentially initialize protocols
     */
    private static void registerProtocols() {
        try {
            // Keys are the protocol tags. A failure here is only logged, so later lookups may find
            // no class.
            protocols = new Hashtable();
            protocols.put(Channel.TCP_TYPE, (new TcpConnection()).getClass());
            protocols.put(Channel.TCP_CHANNEL_TYPE, (new SocketChannelBinding()).getClass());
        } catch (Throwable t) {
            SharedLogger.logStackTraceOfThrowable(t);
        }
    }

}
