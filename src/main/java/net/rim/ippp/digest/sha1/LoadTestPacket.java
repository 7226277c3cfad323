/*
 * Opens a load-test connection for a session, and validates data before counting it.
 * recordStatistics first calls loadCredentials, which sets the login name and channel. Unless the
 * shared table already holds a connection for the session key, it then opens, starts and registers
 * a YahooConnection2 with those values. Any failure is reported through an MdsMessagePacket.
 * writeTo serialises the packet with fixed header values.
 */
package net.rim.ippp.digest.sha1;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.channel.Channel;
import net.rim.ippp.proxy.service.common.transport.channel.ChannelFactory;
import net.rim.ippp.a.b.g.yahoo.YahooConnection2;
import net.rim.ippp.a.b.g.yahoo.YahooSharedData;
import net.rim.ippp.packet.BasePacket;
import net.rim.ippp.packet.MdsMessagePacket;
import net.rim.ippp.proxy.service.im.yahoo.util.LogAttributeKeys;
import net.rim.ippp.proxy.service.im.yahoo.util.LogHelper;
import net.rim.shared.StatisticsLogger;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class LoadTestPacket extends BasePacket
{

    /* username */
    private String loginName;

    /**
     * Transport channel set by loadCredentials or setCredentials and null before that;
     * addLogAttributes calls describe on it, so one of those must run first.
     */
    private Channel credentials;

    public LoadTestPacket()
    {
        super();
        setOpcode('\u2006');
    }

    public void addLogAttributes(String prefix, PaneLogAttribute logAttribute)
    {
        super.fillLogAttributes(prefix, logAttribute, 0);
        logAttribute.append(LogAttributeKeys.connectionHandlerKey, this.getLoginName());
        this.getCredentials().describe(logAttribute);
    }

    public String getOpcodeName()
    {
        return "OPCODE_LOAD_TEST";
    }

    public void recordStatistics()
    {
        super.recordStatistics();
        Hashtable connections = YahooSharedData.getConnections();
        YahooConnection2 connection = null;
        try
        {

            this.loadCredentials();

            if (!(connections.containsKey(this.getSessionKey())))
            {
                connection = new YahooConnection2(this.getSessionKey());
                connection.open(this.getSessionKey(), this.getLoginName(), this.getCredentials());
                connection.start();
                connection.transmit(this.toBytes());
                // The connection enters the shared table only after open, start and transmit all
                // succeed, so a failure in any of them leaves no entry for the session.
                YahooSharedData.putConnection(sessionKey, connection);
            }
            else
            {
                StringBuffer message = new StringBuffer();
                message.append(LogHelper.decodeText("OPEN_EXISTING_CONNECTION") + " ");
                message.append(this.getSessionKey());
            }
        }
        catch (Throwable t)
        {
            try
            {
                // Reports the failure under the session key with newlyInitied true, so
                // MdsMessagePacket counts a dropped connection unless the cause is an EOFException
                // or TimeoutException.
                new MdsMessagePacket(sessionKey, t, true).dispatch();
                if (connection != null)
                {
                    connection.disconnect();
                }
                if (YahooSharedData.getStorage() != null)
                {
                    YahooSharedData.getStorage().setOnline(false);
                }
            }
            catch (IOException ioe)
            {
                // An IOException raised while reporting or disconnecting is only logged, not
                // rethrown.
                LogHelper.logException(4, ioe);
            }
        }
    }

    /**
     * @return Returns the loginName.
     */
    public String getLoginName()
    {
        return loginName;
    }

    /**
     * @return Returns the credentials.
     */
    public Channel getCredentials()
    {
        return credentials;
    }

    public void dispatch()
    {
        IOException ioe = null;
        try
        {
            // The size limit is checked first, then header-length consistency, and the first
            // failure becomes the IOException logged below; null data skips the size check.
            if (data != null && data.length > YahooSharedData.maxBufferBytes)
            {
                String detail = "; Oversized packet " + data.length;
                throw new IOException(LogHelper.decodeText("NUM_OF_BYTES_EXCEEDED") + detail);
            }

            String details = "";
            if (!this.isLengthValid())
            {
                details = (data != null) ? ("; packet.header.length: " + (int) length + "; data.length: " + data.length) : ("; packet.header.length: " + (int) length + "; data is null");
                throw new IOException(LogHelper.decodeText("INVALID_YAHOO_PACKET") + details);
            }
            if (YahooSharedData.isVerbose() && data != null && data.length > 0)
            {
                this.logAttributes.clear();
                this.logAttributes.add(LogAttributeKeys.logPacketKey, new String(data, 0, data.length));
                LogHelper.logAttribute(4, this.logAttributes);
            }

            StatisticsLogger.increment("ImDeviceConnectionPacketCount");
        }
        catch (IOException e)
        {
            ioe = e;
        }

        // Failures are logged as a dropped packet with the error text and never rethrown, so
        // callers of dispatch see no exception.
        if (ioe != null)
        {
            this.logAttributes.clear();
            this.fillLogAttributes(LogAttributeKeys.droppedKey, this.logAttributes, 0);
            if (ioe.getMessage() != null)
            {
                this.logAttributes.add(LogAttributeKeys.errorMsgKey, ioe.getMessage());
            }
            LogHelper.logAttribute(4, this.logAttributes);
            this.logAttributes.clear();
        }
    }

    public void loadCredentials() throws IOException
    {
        try
        {
            // The channel is built from the shared transport name, host and port, and its protocol
            // name becomes the login name.
            Channel credentials = ChannelFactory.createChannelByTag(YahooSharedData.transportName, YahooSharedData.simbaHost, YahooSharedData.simbaPort);
            this.setLoginName(credentials.getProtocolName());
            this.setCredentials(credentials);

        }
        catch (Exception e)
        {
            LogHelper.logMessage(e.getMessage());
            // Any exception is logged and rewrapped as an IOException that carries only its
            // message, which may be null.
            throw new IOException(e.getMessage());
        }
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    public void setCredentials(Channel credentials)
    {
        this.credentials = credentials;
    }

    /**
     * Length, opcode, flags and header go out in the same order that BasePacketFactory.readPacket
     * reads them. The length is a 16-bit char, so 70000 data bytes are written as 4464.
     */
    public void writeTo(DataOutputStream dos) throws IOException
    {
        // Write header
        dos.write(SIGNATURE);
        dos.write(VERSION_BYTES);
        dos.writeChar(0);
        dos.writeChar((char) getData().length);
        // 8198 is 0x2006, the value the constructor sets as opcode; flags are always written as 0,
        // whatever the flags field holds.
        dos.writeChar(8198);
        dos.writeInt(0);
        // Fall back to an all-zero header when none was set
        if (header == null)
        {
            header = new byte[4];
            header[0] = 0;
            header[1] = 0;
            header[2] = 0;
            header[3] = 0;
        }
        dos.write(header);
        dos.write(getData());
    }

}
