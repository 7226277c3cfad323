/*
 * Handles a RESUME packet. An empty one clears the shared pause-sending flag, and every RESUME
 * packet, empty or not, is then forwarded to the stream created for the "GME" service. Failures
 * while forwarding are logged at level 1 and swallowed.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class SRPRESUMEcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
        // Only a packet with no data clears the flag. A packet that carries data is forwarded and
        // leaves pausing as it was.
        if (getSRPpacket().getDataLength() == 0)
        {
            sharedData.setPauseSending(false);
        }

        try
        {
            ServiceToServiceFilterOutputStream streamForLinkService = ServiceToServiceFilterOutputStream
                    .create(SRPprotocolSharedData.getSRPprotocol(),
                            "GME", 
                            1);

            streamForLinkService.writePacket(this.getSRPpacket());
        }
        catch (Throwable ex)
        {
            SRPLogger.logStackTraceOfThrowable(1, ex);
        }
    }

    public String getName()
    {
        return "RESUME";
    }

    public byte getTag()
    {
        return 0x19;
    }

    public boolean isValid()
    {
        return true;
    }

    public int numberOfBytesRequired()
    {
        // Reports zero, like PAUSE and RESET, while the other commands here report one.
        return 0;
    }

    public void readFromStream(InputStream in) throws IOException
    {
    }

    /*
     * Static methods and fields
     */
    private static SRPcommand simpleConstructedInstance;

    public static SRPcommand getSimpleConstructedInstance()
    {
        if (simpleConstructedInstance == null)
        {
            simpleConstructedInstance = new SRPRESUMEcommand();
        }

        return simpleConstructedInstance;
    }
}
