/*
 * Handles an SRP PAUSE packet by forwarding it to the GME service stream. Before forwarding, it
 * switches the session to encrypted when the packet carries no data. It mirrors ResumeCommand,
 * which clears the same flag, and it reports mode 0 where most other commands shown report 1.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.service.log.LogService;

/**
 * The SRP PAUSE command
 */
public class PauseCommand extends Command2
{
    private static Command2 instance;

    @Override
    public void process (SRPSession session)
    {
        // Only an empty PAUSE changes the encryption flag; a PAUSE with data is forwarded without
        // touching it.
        if (getPacket().getDataLength() == 0)
        {
            session.setEncrypted(true);
        }

        // Pass the packet to the GME.
        try
        {
            ServiceToServiceFilterOutputStream os =
                ServiceToServiceFilterOutputStream.create(SRPSession.getProtocol(),
                                                          "GME",
                                                          1);

            os.writePacket(getPacket());
        }
        catch (Throwable t)
        {
            // Errors from the forward are logged and swallowed, so the flag set above stays set
            // even when forwarding fails.
            SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new PauseCommand();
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
        return "PAUSE";
    }

    @Override
    public byte getTag ()
    {
        return 0x09;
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

// PauseCommand class
