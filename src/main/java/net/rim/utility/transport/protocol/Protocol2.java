package net.rim.utility.transport.protocol;

import java.io.IOException;

import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * A transport protocol describing a connection to a host and port.
 */
public interface Protocol2 {

    // Constants :
    public static final String TCP_TYPE = "tcp";
    /**
     * ProtocolFactory maps TCP_TYPE to TcpProtocol and TCP_CHANNEL_TYPE to TcpChannel. Only these
     * two strings are accepted by createProtocol.
     */
    public static final String TCP_CHANNEL_TYPE = "tcpchannel";

    // Methods :
    /**
     * Append the log attributes of this protocol to the provided log attribute instance.
     * @param logAttribute The log attribute to append to.
     */
    public void appendLogAttributes(final net.rim.utility.logging.attribute.PaneLogAttribute logAttribute);

    /**
     * Pass an existing socket to the protocol.
     * @param socket The socket to give to the protocol
     */
    public void setSocket(Object socket) throws IOException;

    /**
     * Establish a connection using the settings in this protocol instance (parameters)
     */
    public void connect() throws IOException;

    /**
     * Terminates the socket connection.
     */
    public void disconnect() throws IOException;

    /**
     * Tells if the protocol is secure.
     * @return The secure flag ( true if secure: HTTPs or other secure mechanism ).
     */
    public boolean isSecure();

    /**
     * Get the host address for this connection (may be a URL).
     */
    public String getHostAddress();

    /**
     * Get the port this connection operates on
     */
    public int getPortNumber();

    /**
     * Set the host address for this connection (may be a URL).
     */
    public void setHostAddress(String hostAddress);

    /**
     * Set the port this connection operates on
     */
    public void setPortNumber(int portNumber);

    /**
     * Get the timeout value for this connection.
     * @return The timeout for this connection, in milliseconds.
     */
    public long getTimeOut();

    /**
     * Set the timeout value for this connection.
     * @param timeOut The timeout for this connection, in milliseconds.
     */
    public void setTimeOut(long timeOut);

    /**
     * @return a string representing the protocol type, such as "tcp".
     */
    public String getType();
}
