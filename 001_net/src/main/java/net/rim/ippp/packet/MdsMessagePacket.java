/*
 * Builds the status packets that report a device connection failure or error message, keyed by the
 * device PIN as session key. The error constructors start from the no-argument constructor's empty
 * packet. They pick a negative flag code from the kind of failure and log the detail with the
 * device id. When the connection was newly initialised, they may also count a dropped connection.
 */
package net.rim.ippp.packet;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

import net.rim.ippp.proxy.service.common.IdGenerator;
import net.rim.ippp.a.b.g.C.x.errors.TimeoutException;
import net.rim.ippp.proxy.service.im.yahoo.util.LogHelper;
import net.rim.shared.StatisticsLogger;

public class MdsMessagePacket extends BasePacket
{

    /**
     * Each instance gets a fresh packet id from IdGenerator, and the length of 0 matches the empty
     * data array.
     */
    public MdsMessagePacket()
    {
        setOpcode('\u2004');
        setFlags(0);
        setHeader(new byte[]{0, 0, 0, 0});
        setData(new byte[]{});
        setLength((char) 0);
        setPacketId(IdGenerator.next());
    }

    public String getOpcodeName()
    {
        return "OPCODE_MDS_MESSAGE";
    }

    public MdsMessagePacket(DataInputStream dis) throws IOException
    {
    }

    public MdsMessagePacket(String devicePIN, Throwable e, boolean newlyInitied)
    {
        this();
        setFlags(-1);
        setSessionKey(devicePIN);
        String addLessInfo = "";
        // EOFException is tested before IOException because it is a subclass of it; with the
        // branches reversed, an end of stream would get -254 instead of -255.
        if (e instanceof EOFException)
        {
            this.flags = -255;
            addLessInfo = (e.getMessage() == null) ? "EOF" : (e.getMessage());
        }
        else if (e instanceof TimeoutException)
        {
            this.flags = -253;
            addLessInfo = (e.getMessage() == null) ? "STATUS_MDS_EOF" : (e.getMessage());
        }
        else if (e instanceof IOException)
        {
            this.flags = -254;
            addLessInfo = (e.getMessage() == null) ? "STATUS_MDS_IOEXCEPTION" : (e.getMessage());
            if (newlyInitied)
                StatisticsLogger.increment("ImConnectionDropped");
        }
        else
        {
            // Any other Throwable gets -256, and its stack is logged only when it carries no
            // message.
            this.flags = -256;
            if (e.getMessage() == null)
            {
                LogHelper.logException(4, e);
            }
            if (newlyInitied)
                StatisticsLogger.increment("ImConnectionDropped");
        }

        setFlags(this.flags);
        LogHelper.logAtLevel(4, "YahooMDSPacket: " + addLessInfo + "; deviceId: " + devicePIN);
    }

    public MdsMessagePacket(String devicePIN, String errMsg, boolean newlyInitied)
    {
        this();
        setSessionKey(devicePIN);
        setFlags(-256);
        LogHelper.logAtLevel(4, "YahooMDSPacket: " + errMsg + "; deviceId: " + devicePIN);
        if (newlyInitied)
            StatisticsLogger.increment("ImConnectionDropped");
    }
}
