/*
 * Answers an SRP PING by sending a PROBE packet straight through the session dispatcher, echoing
 * the ping's first element and description.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.shared.service.log.LogService;

/**
 * The SRP PING command
 */
public class PingCommand extends Command2
{
    private static Command2 instance;


    @Override
    public void process (SRPSession session)
    {
        SrpPacket packet = getPacket();

        try
        {
            SrpPacket response = new SrpPacket();

            // Unlike the queued acknowledgements of DATA and RETURN, this reply uses the session's
            // version and bypasses the outbound queue.
            response.setVersion(session.getVersion());
            response.setCommand(ProbeCommand.getInstance());
            response.addElement(packet.getElement(1));

            response.setDescription(packet.getDescription());

            session.getDispatcher().sendPacket(response);
        }
        catch (Throwable t)
        {
            // A ping with no packet or no usable first element ends here at debug level, and no
            // reply is sent.
            SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
        }
    }

    @Override
    public String getName ()
    {
        return "PING";
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new PingCommand();
        }

        return instance;
    }

    @Override
    public byte getTag ()
    {
        // -4 is the signed form of 0xFC; Command2 masks it back to 252 when looking it up.
        return -4; // 0xFC
    }

    @Override
    public boolean isValid ()
    {
        return true;
    }

    @Override
    public int getMode ()
    {
        return 1;
    }

    @Override
    public void readFromStream (InputStream is)
    {
    }

}

// PingCommand class
