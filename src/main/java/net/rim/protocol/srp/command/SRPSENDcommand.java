/*
 * Defines the SEND command with tag 0x03. It is always valid and reports one required byte, and
 * neither executing nor reading it does anything.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;

public class SRPSENDcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
    }

    public String getName()
    {
        return "SEND";
    }

    public byte getTag()
    {
        return 0x03;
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
     * Builds one instance on the first call and returns that same object on each later call, so
     * all packets share it.
     */
    public static SRPcommand getSimpleConstructedInstance()
    {
        if (simpleConstructedInstance == null)
        {
            simpleConstructedInstance = new SRPSENDcommand();
        }

        return simpleConstructedInstance;
    }
}
