/*
 * Answers a PING by sending back a PING_RESPONSE packet through the shared packet manager. The
 * reply uses the shared authenticated version, echoes the ping's first data element and keeps its
 * UID. Any failure while building or sending is logged at level 4, and no response goes out.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;
import net.rim.protocol.srp.logging.SRPLogger;
import net.rim.protocol.srp.packet.SRPpacket;

public class SRPPINGcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
        SRPpacket packet = this.getSRPpacket();

        try
        {
            SRPpacket newPacket = new SRPpacket();
            newPacket.setVersion(sharedData.getAuthenticatedVersion());
            newPacket.setCommand(SRPPING_RESPONSEcommand.getSimpleConstructedInstance());
            // Element 1 is copied without a cast, so whatever element type the ping carried is
            // echoed unchanged.
            newPacket.addPacketDataElement(packet.getDataElementAt(1));

            newPacket.setUID(packet.getUID());
            sharedData.getSRPprotocolPacketManagerRunnable().sendPacket(newPacket);
        }
        catch (Throwable ex)
        {
            SRPLogger.logStackTraceOfThrowable(4, ex);
        }
    }

    public String getName()
    {
        return "PING";
    }

    public byte getTag()
    {
        // As an int, 0xFC is 252; the cast turns it into the byte -4.
        return (byte) 0xFC;
    }

    public boolean isValid()
    {
        return true;
    }

    public int numberOfBytesRequired()
    {
        return 1;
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
            simpleConstructedInstance = new SRPPINGcommand();
        }

        return simpleConstructedInstance;
    }
}
