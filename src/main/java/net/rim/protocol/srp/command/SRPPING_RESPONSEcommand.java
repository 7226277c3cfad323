/*
 * Handles a PING_RESPONSE by storing the current wall-clock time, in milliseconds, as the last
 * ping response time in the shared protocol data. It reads nothing from the stream.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;

public class SRPPING_RESPONSEcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
        sharedData.setLastPingResponseTime(System.currentTimeMillis());
    }

    public String getName()
    {
        return "PING_RESPONSE";
    }

    public byte getTag()
    {
        // As an int, 0xFD is 253, which is outside the byte range, so the cast is required and
        // yields -3.
        return (byte) 0xFD;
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
            simpleConstructedInstance = new SRPPING_RESPONSEcommand();
        }

        return simpleConstructedInstance;
    }
}
