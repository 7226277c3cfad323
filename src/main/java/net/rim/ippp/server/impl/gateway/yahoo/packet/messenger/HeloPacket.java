/*
 * Request packet that opens a new connection for a device and sends itself as the first packet on
 * it. readFromStream first creates a TransportConnection to the partner host and port from
 * YahooSharedData and stores it, with its type as host; sendDown later passes both to
 * YahooConnection.initialize, so reading must come before sending. sendDown does nothing while a
 * connect is marked in progress, refuses when the shared connection map is at ACTIVE_REQUESTS, and
 * replaces an existing connection for the same device. It then sends a ping and connects,
 * registers and writes. Failures are reported upward as a YahooError.
 */
package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.protocol.yahoo.YahooConnection;
import net.rim.protocol.yahoo.logging.YahooLogConstants;
import net.rim.protocol.yahoo.logging.YahooLogger;
import net.rim.protocol.yahoo.packet.YahooError;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.protocol.yahoo.packet.YahooPacketFactory;
import net.rim.utility.StampGenerator;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.transport.tcp.TransportConnection;
import net.rim.utility.transport.tcp.TransportConnectionFactory;
import net.rim.shared.service.log.LogService;

/**
 * Yahoo IM packet requesting a connection to the Yahoo IM server.
 * 
 */
public class HeloPacket extends YahooPacket
{
        /**
         * Holds the type string of the channel built in readFromStream, not a resolved address; it
         * is passed as the host argument to YahooConnection.initialize.
         */
        private String host;
        /**
         * Channel created in readFromStream; stays null until readFromStream or setSession runs.
         */
        private TransportConnection session3;

        /**
         * Constructor for HeloPacket.
         */
        public HeloPacket()
        {
                // 'W' is the key OpcodeRegistry maps to this class, so getPacketClass('W') returns
                // HeloPacket.
                setOpcode('W');
        }

        public HeloPacket(DataInputStream in) throws java.io.IOException
        {
                // this() sets the opcode before readFromStream, which also opens the partner
                // channel.
                this();
                readFromStream(in);
        }

        /**
         * Method getName.
         * 
         * @return
         */
        @Override
        public String getName()
        {
                return "OPCODE_HELO";
        }

        public void logTo(String logEventTypeKey, PaneLogAttribute logAttribute)
        {
                // Appends the inherited attributes, then the channel type and the channel's port;
                // getSession3() must be non-null, so logging needs a prior readFromStream or
                // setSession.
                super.appendLogAttributes(logEventTypeKey, logAttribute, 0);
                logAttribute.append(YahooLogConstants.Attribute_CONNECTIONHANDLER, getHost());
                logAttribute.append(YahooLogConstants.Attribute_PORT, getSession3().getPortNumber());
        }

        /**
         * Opens a new connection for the device and writes this packet to it.
         * 
         */
        @Override
        public synchronized void sendDown()
        {
                // While another connect is marked in progress the request returns without sending,
                // logging or reporting anything to the device.
                if (YahooSharedData.isConnecting())
                {
                        return;
                }

                // The inherited send step runs first, even when the capacity check below then
                // refuses the request.
                super.sendDown();

                Hashtable connections = YahooSharedData.getConnections();
                // Capacity check: with ACTIVE_REQUESTS at, say, 100 and 100 entries already in the
                // map, the request falls to the refusal branch at the end.
                if (connections.size() < YahooSharedData.ACTIVE_REQUESTS)
                {
                        YahooConnection con = null;
                        try
                        {

                                if (connections.containsKey(deviceIdentificationString))
                                {
                                        // A connection already exists.
                                        con = (YahooConnection) connections.get(deviceIdentificationString);

                                        // Log off the existing connection and give it time
                                        // to be removed before a new one is created.
                                        con.logout();

                                        // The 500 ms pause gives the logout time to remove the map
                                        // entry; an interrupt just ends the pause early.
                                        try
                                        {
                                                Thread.sleep(500);
                                        }
                                        catch (InterruptedException ie)
                                        {
                                        }
                                }

                                // Checked again after the pause; if the entry is still there, no
                                // second connection is opened and the device is told with a
                                // non-fatal error (last argument false).
                                if (connections.containsKey(deviceIdentificationString))
                                {
                                        // By now the old connection should have been removed.
                                        // Send a MDS message informing the connection already exists.
                                        YahooError msg = new YahooError(deviceIdentificationString, YahooLogger.getResource("OPEN_EXISTING_CONNECTION"), false);
                                        msg.setUsername(getUsername());
                                        msg.setLowerLayerId(getLowerLayerId());
                                        msg.sendUp();
                                }
                                else
                                {
                                        // Send a ping packet for this device
                                        PingPacket pingPacket = (PingPacket) YahooPacketFactory
                                                .create(OPCODE_PING);

                                        try
                                        {
                                                // The factory was given OPCODE_PING,
                                                // PingPacket's type. A null result just skips the
                                                // ping.
                                                if (pingPacket != null)
                                                {
                                                        // The ping carries this request's device, username
                                                        // and a fresh stamp as its id.
                                                        pingPacket.setDeviceIdentificationString(getDeviceIdentificationString());
                                                        pingPacket.setId(StampGenerator.getStamp());
                                                        pingPacket.setUsername(getUsername());

                                                        // PingPacket.sendUp() only validates and logs and does
                                                        // not reach the device; the sender's send is a
                                                        // separate step.
                                                        pingPacket.sendUp();

                                                        // Any failure while building or sending the ping is
                                                        // swallowed, so it never stops the connection from
                                                        // being opened.
                                                        YahooSharedData.getDatagramPacketSender().send(
                                                                pingPacket);
                                                }
                                        }
                                        catch (Throwable t)
                                        {
                                                //do nothing
                                        }

                                        // Create a new connection
                                        con = new YahooConnection(deviceIdentificationString);
                                        // Order matters: initialize and connect come before the
                                        // connection is added to the shared map, so a failed
                                        // connect leaves the map unchanged.
                                        con.setUserId(getUsername());
                                        // host and session3 come from readFromStream; a HeloPacket
                                        // not read from a stream reaches here with both null
                                        // unless the setters were called.
                                        con.initialize(getDeviceIdentificationString(), getHost(), getSession3());
                                        con.setLowerLayerId(getLowerLayerId());
                                        con.connect();
                                        // Registered only after connect returns, so a throw from
                                        // connect skips both the map and the write.
                                        YahooSharedData.addConnection(deviceIdentificationString, con);

                                        // Write the helo packet to the network.
                                        con.write(toByteArray());
                                }
                        }
                        catch (Throwable ex)
                        {
                                // Reports the failure with the fatal flag true, then disconnects
                                // con if it was created or looked up above.
                                try{
                                        YahooError msg = new YahooError(deviceIdentificationString, ex,true);
                                        msg.setUsername(getUsername());
                                        msg.setLowerLayerId(getLowerLayerId());
                                        msg.sendUp();
                                   
                                        if(con != null)
                                                con.disconnect();
                                }catch(IOException e){
                                        // An IOException from sendUp or disconnect is only logged
                                        // at debug level.
                                        YahooLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, e);
                                }
                        }
                }
                else
                {
                        // Map full: the device gets a non-fatal CONNECTION_REFUSED error and
                        // nothing is opened.
                        YahooError msg = new YahooError(deviceIdentificationString, YahooLogger.getResource("CONNECTION_REFUSED"), false);
                        msg.setUsername(getUsername());
                        msg.setLowerLayerId(getLowerLayerId());
                        msg.sendUp();
                }
        }

        /**
         * Returns the host.
         * 
         * @return String
         */
        public String getHost()
        {
                return host;
        }

        /**
         * Returns the session.
         * 
         * @return TransportConnection
         */
        public TransportConnection getSession3()
        {
                return session3;
        }

        /**
         * Creates the channel to the partner host, then reads the packet.
         */
        @Override
        public void readFromStream(DataInputStream in) throws IOException
        {
                try
                {
                        // A new channel to the configured partner host and port is made for every
                        // HeloPacket read, before the header and body are parsed.
                        TransportConnection channel = TransportConnectionFactory.create(YahooSharedData.YAHOO_CONNECTION_TYPE,
                                YahooSharedData.partnerHost, YahooSharedData.partnerPort);
                        // The channel's type string, not an address, becomes the host.
                        setHost(channel.getType());
                        setSession(channel);
                        super.readFromStream(in);
                }
                catch (Exception e)
                {
                        YahooLogger.log(e.getMessage());
                        // Any exception, including one from channel creation, becomes an
                        // IOException that carries only the message; the original is not kept as
                        // its cause.
                        throw new IOException(e.getMessage());
                }
        }

        /**
         * Sets the host.
         * 
         * @param host
         *            The host to set
         */
        public void setHost(String host)
        {
                this.host = host;
        }

        /**
         * Sets the session.
         * 
         * @param session3
         *            The session to set
         */
        public void setSession(TransportConnection session3)
        {
                this.session3 = session3;
        }

        @Override
        public void writeToStream(DataOutputStream out) throws IOException
        {
                super.writeToStream(out);
                // The data bytes follow the inherited header unchanged.
                out.write(getData());
        }

}
