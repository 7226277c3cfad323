/*
 * Defines the DATA_ACK command with tag 0x18, which DATA handling sends back when a packet asks
 * for acknowledgement. Executing a received one does nothing, and reading it consumes no input.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;

public class SRPDATA_ACKcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
    }

    public String getName()
    {
        return "DATA_ACK";
    }

    public byte getTag()
    {
        return 0x18;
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

    /**
     * Returns the one shared instance, creating it on first use. Replies built by DATA handling
     * use this object as their command.
     */
    public static SRPcommand getSimpleConstructedInstance()
    {
        if (simpleConstructedInstance == null)
        {
            simpleConstructedInstance = new SRPDATA_ACKcommand();
        }

        return simpleConstructedInstance;
    }
}
