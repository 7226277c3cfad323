/*
 * Handles an SRP RESUME packet. It clears the session's encryption flag when the packet has no
 * data, then forwards the packet to the GME service stream. It is the counterpart of PauseCommand,
 * which sets that flag under the same empty-data condition.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.service.log.LogService;

/**
 * The SRP RESUME command
 */

public class ResumeCommand extends Command2
{
    private static Command2 instance;

    @Override
    public void process (SRPSession session)
    {
        // A packet must be set before process runs; a null packet throws here, outside the try
        // block, and the exception reaches the caller.
        if (getPacket().getDataLength() == 0)
        {
            session.setEncrypted(false);
        }

        // Pass the packet to the GME.

        try
        {
            ServiceToServiceFilterOutputStream os =
                ServiceToServiceFilterOutputStream.create(SRPSession.getProtocol(),
                                                          "GME",
                                                          1);
            SrpPacket packet = getPacket();

            os.writePacket(packet);
        }
        catch (Throwable t)
        {
            SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new ResumeCommand();
        }

        return instance;
    }

    @Override
    public void readFromStream (InputStream is)
    {
    }

    @Override
    public String getName ()
    {
        return "RESUME";
    }

    @Override
    public byte getTag ()
    {
        // 0x19 is 25, the key this class is registered under in Command2.
        return 0x19;
    }

    @Override
    public boolean isValid ()
    {
        return true;
    }

    @Override
    public int getMode ()
    {
        return 0;
    }

}

// ResumeCommand class
