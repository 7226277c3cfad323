/*
 * Defines the CONNECT command with tag 0x02 as a plain marker. Executing it changes nothing and
 * reading it consumes no bytes, and it reports itself valid with one required byte.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;

public class SRPCONNECTcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
    }

    public String getName()
    {
        return "CONNECT";
    }

    public byte getTag()
    {
        return 0x02;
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
    private static SRPcommand simpleConstructedInstance;

    /**
     * Creates a single instance on the first request. Later calls return that same object, so
     * every user of this command shares it.
     */
    public static SRPcommand getSimpleConstructedInstance()
    {
        if (simpleConstructedInstance == null)
        {
            simpleConstructedInstance = new SRPCONNECTcommand();
        }

        return simpleConstructedInstance;
    }
}
