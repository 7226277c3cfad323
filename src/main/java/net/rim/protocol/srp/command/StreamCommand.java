/*
 * Describes the RESET command as a Command2 with no body, a fixed tag, name and mode, and one
 * shared instance from getInstance; it reads nothing and does nothing.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP RESET command (tag 0xF0).
 */
public class StreamCommand extends Command2
{
    private static Command2 instance;

    /**
     * Nothing is done when one is received.
     */
    @Override
    public void process (SRPSession session)
    {
    }

    @Override
    public void readFromStream (InputStream is)
    {
    }

    @Override
    public String getName ()
    {
        return "RESET";
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new StreamCommand();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        // 0xF0 does not fit a signed byte, so the cast is needed; as a Java byte the tag holds
        // -16.
        return (byte) 0xF0;
    }

    @Override
    public boolean isValid ()
    {
        return true;
    }

    @Override
    public int getMode ()
    {
        return 1;
    }
}
