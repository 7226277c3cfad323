/*
 * Defines the STATE_REQUEST command with tag 0x20. It is always valid and needs one byte, and
 * receiving one has no effect because both execute and readFromStream are empty.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;

public class SRPSTATE_REQUESTcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
        
    }

    public String getName()
    {
        return "STATE_REQUEST";
    }

    public byte getTag()
    {
        return 0x20;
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
     * Returns the one shared instance, constructing it only when no instance exists yet.
     */
    public static SRPcommand getSimpleConstructedInstance()
    {
        if (simpleConstructedInstance == null)
        {
            simpleConstructedInstance = new SRPSTATE_REQUESTcommand();
        }

        return simpleConstructedInstance;
    }
}
