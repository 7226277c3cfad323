/*
 * Carries raw HTTP bytes from a device and relays them to a web host through a per-device
 * HttpConnection2 kept in YahooSharedData. readFromStream runs first: it reads the body, finds the
 * target host and port in the request's Host line, and creates the TransportConnection. sendDown
 * later uses that connection when no pooled connection exists for the device. sendDown buffers
 * each packet in the connection's pending list until a packet whose status carries the
 * continuation flag arrives. It then connects and writes every buffered body followed by its own.
 * Any failure is reported to the device as a YahooError with status -252, and the connection is
 * disconnected.
 */
package net.rim.protocol.yahoo.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.ippp.service.gateway.im.yahoo.HttpConnection2;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.utility.transport.tcp.TransportConnection;
import net.rim.utility.transport.tcp.TransportConnectionFactory;
import net.rim.shared.service.log.LogService;

/**
 * This class represents a packet carrying HTTP data from the device. The data
 * is forwarded through the device's HTTP connection once the last packet of
 * the request has arrived.
 */
public class YahooHttp extends YahooPacket
{
    private String connectionHandlerName;
    private TransportConnection protocolConnection;

    /**
     * Creates an HTTP packet with an empty session id.
     */
    public YahooHttp()
    {
        // The status stays 0 unless set, and 0 masked with any flag is 0, so a packet left at the
        // default is always buffered by sendDown rather than flushed.
        setOpcode('\u2003');
        setSessionID(new byte[] {0, 0, 0, 0});
    }

    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacket#getName()
     */
    public String getName()
    {
        return "OPCODE_MDS_HTTP";
    }

    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacket#sendDown()
     */
    public void sendDown()
    {
        // Counts the packet in the device packet statistics before any forwarding is attempted.
        super.sendDown();

        Hashtable httpConnections = YahooSharedData.getHttpConnections();
        HttpConnection2 connection = null;

        try
        {
            // first attempt to get the appropriate http connection from the pool of connections.
            // if it doesn't exist, then create a new connection and initialize it
            if (httpConnections.containsKey(deviceIdentificationString))
            {
                connection = (HttpConnection2) httpConnections.get(deviceIdentificationString);
            }
            else
            {
                // A new connection is initialized from this packet's handler name and
                // TransportConnection, which exist only after readFromStream has run. It is then
                // registered so that later packets from the same device find it.
                connection = new HttpConnection2(deviceIdentificationString);
                connection.initialize(getDeviceIdentificationString(), getConnectionHandlerName(),
                    getProtocolConnection());
                connection.setLowerLayerId(getLowerLayerId());
                YahooSharedData.addHttpConnection(deviceIdentificationString, connection);
            }

            // Buffer the packets for the connection until the status marks
            // the last packet, then connect and write all of them.
            if (connection != null)
            {
                // The lower-layer id is set again on every packet, so an existing connection
                // carries the value of the most recent packet.
                connection.setLowerLayerId(getLowerLayerId());
                // A status without the continuation flag means more packets follow. For example,
                // with flags clear, clear, set, the first two packets are buffered and the third
                // writes both buffered bodies and then its own.
                if ((getStatus() & HttpConnection2.continuationFlag) == 0)
                {
                    connection.getPending().addElement(this);
                }
                else
                {
                    // connect to the protocolConnection
                    connection.connect();

                    // write the devicePackets to their destination
                    Vector devicePackets = connection.getPending();
                    int numberOfPackets = devicePackets.size();
                    for (int i = 0; i < numberOfPackets; i++)
                    {
                        connection.write(((YahooPacket) devicePackets.elementAt(i)).getData());
                    }
                    connection.write(getData());
                }
            }
        }
        catch (Throwable e)
        {
            try
            {
                // Throw an error packet!
                YahooError err = new YahooError(deviceIdentificationString, e, true);
                // The constructor picks a status from the exception type, but it is replaced here
                // with -252 for every forwarding failure. Passing true lets the constructor count
                // a dropped connection for IO errors and other throwables.
                err.setStatus(-252);
                err.setLowerLayerId(getLowerLayerId());
                // Neither the YahooError constructor nor sendUp declares IOException, so only
                // disconnect below can raise the IOException caught here.
                err.sendUp();
                if (connection != null)
                {
                    connection.disconnect();
                }
            }
            catch (IOException ioe)
            {
                YahooLogger.logStackTraceOfThrowable(
                    LogService.LEVEL_DEBUG,
                    ioe);
            }
        }
    }

    /**
     * @see net.rim.protocol.yahoo.packet.YahooPacket#sendUp()
     */
    public void sendUp()
    {
        super.sendUp();
    }

    /**
     * Reads the packet data and creates the transport connection for the host
     * named in its "Host:" line, or for the default HTTP host.
     * 
     * @param is
     *            Contains the body of the datagram packet we're going to use to
     *            create this object.
     * @throws IOException
     *             if the data cannot be read or the connection cannot be created.
     */
    public void readFromStream(DataInputStream is) throws IOException
    {
        try
        {
            super.readFromStream(is);

            /*
             * Taking the data, and marching through the string looking for
             * meta-data (aka stuff we should turn into packet information).
             */
            String httpData = new String(getData(), "UTF-8");
            // Host and port default to the shared Yahoo HTTP values when the body has no "Host:"
            // line.
            String protHost = YahooSharedData.YAHOO_HTTP_HOST;
            int protPort = YahooSharedData.YAHOO_HTTP_PORT;

            int indexofhost = httpData.indexOf("Host:");
            if (indexofhost != -1)
            {
                // The Host line must end with CRLF. Without it, endOfHost is -1, substring throws,
                // and the catch below turns that into an IOException.
                int endOfHost = httpData.indexOf("\r\n", indexofhost);
                String hostLineWithPlainSentence = httpData.substring(indexofhost + 5, endOfHost);

                // The port is whatever follows the first colon. For example, " h:8080" gives host
                // " h" and port 8080; trim removes the leading space when the connection is
                // created. A non-numeric port makes parseInt throw.
                int portStartIndex = hostLineWithPlainSentence.indexOf(":");
                if (portStartIndex != -1)
                {
                    protHost = hostLineWithPlainSentence.substring(0, portStartIndex);
                    protPort = Integer.parseInt(hostLineWithPlainSentence.substring(portStartIndex + 1));
                }
                else
                {
                    protHost = hostLineWithPlainSentence;
                    // A Host line without a colon uses the standard HTTP port 80.
                    protPort = 80;
                }
            }

            /*
             * Creating the connection through the TransportConnectionFactory!
             */
            TransportConnection protCon = TransportConnectionFactory.create(YahooSharedData.YAHOO_CONNECTION_TYPE, protHost.trim(), protPort);
            // The retry count and the retry timeout for the connection come from shared settings
            // rather than from the packet.
            protCon.setLoopAttempts(YahooSharedData.loopHTTPAttempts);
            protCon.setLoopTimeout(YahooSharedData.loopHTTPTimeout);

            // The connection's type string becomes the handler name that sendDown passes to
            // HttpConnection2.initialize.
            setConnectionHandlerName(protCon.getType());
            setProtocolConnection(protCon);
        }
        catch (Exception e)
        {
            // Every failure, including parse errors, is logged and rethrown as an IOException
            // carrying only the original message, so callers see a single exception type.
            YahooLogger.log(e.getMessage());
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Writes the header followed by the data to the output stream.
     * 
     * @param os
     */
    public void writeToStream(DataOutputStream os) throws IOException
    {
        // The body is written raw after the common header, with no further framing.
        super.writeToStream(os);

        os.write(getData());
    }

    public String getConnectionHandlerName()
    {
        return connectionHandlerName;
    }

    public TransportConnection getProtocolConnection()
    {
        return protocolConnection;
    }

    public void setConnectionHandlerName(String string)
    {
        connectionHandlerName = string;
    }

    public void setProtocolConnection(TransportConnection connection)
    {
        protocolConnection = connection;
    }
}
