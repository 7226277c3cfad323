/*
 * Describes the STATE_ACK command as a Command2 with no body, a fixed tag, name and mode, and one
 * shared instance from getInstance; nothing is read when it arrives and nothing is done with it.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP STATE_ACK command (tag 34).
 */
public class ForwardCommand extends Command2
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
        return "STATE_ACK";
    }

    public static Command2 getInstance ()
    {
        // The instance is made on the first call and returned unchanged afterwards.
        if (instance == null)
        {
            instance = new ForwardCommand();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        return (byte) 0x22;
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
