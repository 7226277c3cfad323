/*
 * Defines the COMPLETE command with tag 0x14. It is always valid and reports one required byte,
 * ignores the stream when read, and takes no action when executed.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;

public class SRPCOMPLETEcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
    }

    public String getName()
    {
        return "COMPLETE";
    }

    public byte getTag()
    {
        return (byte) 0x14;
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
     * Builds the command on the first call and returns that one shared object on every later call,
     * so no per-packet instances are made.
     */
    public static SRPcommand getSimpleConstructedInstance()
    {
        if (simpleConstructedInstance == null)
        {
            simpleConstructedInstance = new SRPCOMPLETEcommand();
        }

        return simpleConstructedInstance;
    }
}
