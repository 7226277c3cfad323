/*
 * Defines the RESET command. It reports itself valid, needs zero bytes, reads nothing from the
 * stream and does nothing when executed.
 */
package net.rim.protocol.srp.command;

import java.io.IOException;
import java.io.InputStream;

import net.rim.protocol.srp.SRPprotocolSharedData;

public class SRPRESETcommand extends SRPcommand
{
    /*
     * Implementation
     */
    public void execute(SRPprotocolSharedData sharedData)
    {
    }

    public String getName()
    {
        return "RESET";
    }

    public byte getTag()
    {
        // As an int, 0xF0 is 240, which is outside the byte range, so the cast is needed and gives
        // -16.
        return (byte) 0xF0;
    }

    public boolean isValid()
    {
        return true;
    }

    public int numberOfBytesRequired()
    {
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
            simpleConstructedInstance = new SRPRESETcommand();
        }

        return simpleConstructedInstance;
    }
}
