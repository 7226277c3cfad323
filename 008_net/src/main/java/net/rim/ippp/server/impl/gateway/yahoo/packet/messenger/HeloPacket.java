package net.rim.ippp.server.impl.gateway.yahoo.packet.messenger;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.logging4.LogKeys;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.service.gateway.im.yahoo.YahooConnection;
import net.rim.ippp.packet.DevicePacket;
import net.rim.ippp.packet.MdsMessagePacket;
import net.rim.ippp.packet.PacketFactory;
import net.rim.ippp.channel.Channel;
import net.rim.ippp.channel.ChannelFactory;
import net.rim.ippp.util.IdGenerator;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Yahoo IM packet requesting a connection to the Yahoo IM server.
 * 
 */
public class HeloPacket extends DevicePacket
{
        /**
         * Set in readFrom from the channel's protocol string, and logged as the connection
         * handler.
         */
        private String host;
        /**
         * The channel opened in readFrom and handed to the new connection by init().
         */
        private Channel session3;

        /**
         * Constructor for HeloPacket.
         */
        public HeloPacket()
        {
                // 'W' is the key under which OpcodeRegistry maps incoming packets to this class.
                setType('W');
        }

        public HeloPacket(DataInputStream in) throws java.io.IOException
        {
                this();
                readFrom(in);
        }

        /**
         * Method getOpcodeName.
         * 
         * @return
         */
        @Override
        public String getOpcodeName()
        {
                return "OPCODE_HELO";
        }

        /**
         * Needs readFrom to have run, because with the no-arg constructor getSession3() is null.
         */
        public void logTo(String logEventTypeKey, PaneLogAttribute logAttribute)
        {
                super.fillLogAttribute(logEventTypeKey, logAttribute, 0);
                logAttribute.append(LogKeys.connectionHandler, getHost());
                getSession3().logTo(logAttribute);
        }

        /**
         * Opens a new connection for the device and writes this packet to it.
         * 
         */
        @Override
        public synchronized void recordStatistics()
        {
                // While another connect is in progress the packet is neither recorded nor written.
                if (YahooSharedData.isConnecting())
                {
                        return;
                }

                super.recordStatistics();

                Hashtable connections = YahooSharedData.getConnections();
                // Past this limit the device receives CONNECTION_REFUSED and no connection is
                // opened.
                if (connections.size() < YahooSharedData.ioWaitMillis)
                {
                        YahooConnection con = null;
                        try
                        {

                                if (connections.containsKey(deviceId))
                                {
                                        // A connection already exists.
                                        con = (YahooConnection) connections.get(deviceId);

                                        // Log off the existing connection and give it time
                                        // to be removed before a new one is created.
                                        con.sendLogoff();

                                        try
                                        {
                                                // Gives the logoff time to remove the old entry. An
                                                // interrupt only cuts the wait short, and the check
                                                // below still runs.
                                                Thread.sleep(500);
                                        }
                                        catch (InterruptedException ie)
                                        {
                                        }
                                }

                                // If the old entry is still present, no second connection is
                                // created for the same device; the device is told one already
                                // exists.
                                if (connections.containsKey(deviceId))
                                {
                                        // By now the old connection should have been removed.
                                        // Send a MDS message informing the connection already exists.
                                        MdsMessagePacket msg = new MdsMessagePacket(deviceId, ProxyLog.localize("OPEN_EXISTING_CONNECTION"), false);
                                        msg.setConnectionId(getConnectionId());
                                        msg.send();
                                }
                                else
                                {
                                        // Send a ping packet for this device
                                        PingPacket pingPacket = (PingPacket) PacketFactory
                                                .createPacket(18);

                                        // Ping failures are ignored, so they never stop the
                                        // connection from being created.
                                        try
                                        {
                                                // The factory was given 18, which is 0x12,
                                                // PingPacket's type. A null result just skips the
                                                // ping.
                                                if (pingPacket != null)
                                                {
                                                        pingPacket.setDeviceId(getDeviceId());
                                                        pingPacket.setNumber(IdGenerator.nextId());
                                                        pingPacket.setConnectionId(getConnectionId());

                                                        // PingPacket.send() only validates and logs and does
                                                        // not reach the device; the listener dispatch is a
                                                        // separate step.
                                                        pingPacket.send();

                                                        YahooSharedData.getListener().dispatch(
                                                                pingPacket);
                                                }
                                        }
                                        catch (Throwable t)
                                        {
                                                //do nothing
                                        }

                                        // Create a new connection
                                        con = new YahooConnection(deviceId);
                                        // Order matters: init and connect come before the
                                        // connection is added to the shared map, so a failed
                                        // connect leaves the map unchanged.
                                        con.setUserId(getConnectionId());
                                        con.init(getDeviceId(), getHost(), getSession3());
                                        con.connect();
                                        YahooSharedData.addConnection(deviceId, con);

                                        // Write the helo packet to the network.
                                        con.writeData(toBytes());
                                }
                        }
                        catch (Throwable ex)
                        {
                                try{
                                        // Every failure is reported with this packet's connection
                                        // id, and a connection that was already created is
                                        // stopped.
                                        MdsMessagePacket msg = new MdsMessagePacket(deviceId, ex,true);
                                        msg.setConnectionId(getConnectionId());
                                        msg.send();
                                   
                                        if(con != null)
                                                con.stop();
                                }catch(IOException e){
                                        ProxyLog.log(4, e);
                                }
                        }
                }
                else
                {
                        // Refusal is a plain message (false), unlike the failure reports above,
                        // which pass true.
                        MdsMessagePacket msg = new MdsMessagePacket(deviceId, ProxyLog.localize("CONNECTION_REFUSED"), false);
                        msg.setConnectionId(getConnectionId());
                        msg.send();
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
         * @return Channel
         */
        public Channel getSession3()
        {
                return session3;
        }

        /**
         * Creates the channel to the partner host, then reads the packet.
         */
        @Override
        public void readFrom(DataInputStream in) throws IOException
        {
                try
                {
                        // A new channel to the partner host is opened for every packet read,
                        // before the body is parsed.
                        Channel channel = ChannelFactory.create(YahooSharedData.tcpChannelName,
                                YahooSharedData.partnerHost, YahooSharedData.partnerPort);
                        setHost(channel.getProtocol());
                        setSession(channel);
                        super.readFrom(in);
                }
                catch (Exception e)
                {
                        ProxyLog.log(e.getMessage());
                        // Any failure, including a channel error, reaches the caller as an
                        // IOException that carries only the message.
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
        public void setSession(Channel session3)
        {
                this.session3 = session3;
        }

        /**
         * The payload follows the header unchanged; getData() must not be null.
         */
        @Override
        public void writeTo(DataOutputStream out) throws IOException
        {
                super.writeTo(out);
                out.write(getData());
        }

}
