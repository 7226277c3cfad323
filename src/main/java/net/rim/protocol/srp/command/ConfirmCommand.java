/*
 * Describes the COMPLETE command as a Command2 with no body, a fixed tag, name and mode, and a
 * single shared instance from getInstance; it consumes nothing when read and does nothing when
 * processed.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP COMPLETE command (tag 20): the reply to a STATUS that asks for one.
 */
public class ConfirmCommand extends Command2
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
        return "COMPLETE";
    }

    public static Command2 getInstance ()
    {
        // The instance is created on the first call; later calls return the same object.
        if (instance == null)
        {
            instance = new ConfirmCommand();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        return (byte) 0x14;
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
