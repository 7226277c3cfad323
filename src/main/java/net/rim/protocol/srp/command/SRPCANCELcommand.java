/*
 * Defines the CANCEL command with tag 0x13. It always reports itself valid and needs one byte,
 * reads nothing from the stream, and does nothing when executed.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;

public class SRPCANCELcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
    }

    public String getName()
    {
        return "CANCEL";
    }

    public byte getTag()
    {
        return (byte) 0x13;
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
     * Static fields and methods
     */
    private static SRPcommand simpleConstuctedInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all callers share one command object instead of building one per packet.
     */
    public static SRPcommand getSimpleConstructedInstance()
    {
        if (simpleConstuctedInstance == null)
        {
            simpleConstuctedInstance = new SRPCANCELcommand();
        }

        return simpleConstuctedInstance;
    }
}
