/*
 * Forwards prelogin data to the session's existing connection and updates that connection's login
 * state. dispatch logs the LOGIN conversation event once per connection, guarded by the flagged
 * marker, then sends notices on every call. recordStatistics transmits the packet bytes. It
 * reports a missing connection or any failure back through an MdsMessagePacket.
 */
package net.rim.ippp.digest.sha1;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.ippp.a.b.g.yahoo.YahooConnection2;
import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.packet.BasePacket;
import net.rim.ippp.packet.MdsMessagePacket;
import net.rim.ippp.proxy.service.im.yahoo.util.LogHelper;
import net.rim.ippp.logging.at.ConversationLogger;

public class PreloginDataPacket extends BasePacket
{
    public PreloginDataPacket()
    {
        super();
        setOpcode('U');
    }

    public PreloginDataPacket(DataInputStream dis) throws IOException
    {
        this();
        // The opcode is already set by this() before readFrom consumes the stream.
        readFrom(dis);
    }

    public String getOpcodeName()
    {
        return "OPCODE_PRELOGIN_DATA";
    }

    public void dispatch()
    {
        super.dispatch();
        String detail = null;
        Hashtable connections = YahooSharedData.getConnections();
        if (connections.containsKey(sessionKey))
        {
            YahooConnection2 connection = (YahooConnection2) connections.get(sessionKey);
            // The flag limits the LOGIN log entry to the first prelogin packet of a connection,
            // while later packets still send both notices.
            if (connection != null && !connection.isFlagged())
            {
                ConversationLogger.getInstance().log(connection.getUserName(), sessionKey, "LOGIN");
                connection.setFlagged(true);
            }
            if (connection != null)
            {
                connection.sendNotice(0);
                connection.sendStateNotice(32);
            }
        }
    }

    public void recordStatistics()
    {
        super.recordStatistics();
        YahooConnection2 connection = null;
        Hashtable connections = YahooSharedData.getConnections();
        try
        {
            if (connections.containsKey(sessionKey))
            {
                connection = (YahooConnection2) connections.get(sessionKey);
            }
            if (connection != null)
            {
                connection.transmit(this.toBytes());
            }
            else
            {
                // With no connection for the session, the synthetic IOException yields flag -254,
                // and newlyInitied true counts a dropped connection.
                new MdsMessagePacket(sessionKey, new IOException(LogHelper.decodeText("SEND_DATA_NONEXISTING_CONNECTION")), true).dispatch();
            }
        }
        catch (Throwable t)
        {
            LogHelper.logException(4, t);
            try
            {
                if (connection != null)
                {
                    // The connection is logged off before the error report is dispatched.
                    connection.logoff();
                }
                new MdsMessagePacket(sessionKey, t, true).dispatch();
            }
            catch (IOException ioe)
            {
                LogHelper.logException(4, ioe);
            }
        }
    }

    public void writeTo(DataOutputStream dos) throws IOException
    {
        super.writeTo(dos);
        // The data bytes are appended after whatever BasePacket.writeTo writes.
        dos.write(getData());
    }
}
