/*
 * Describes the CONNECT command as a Command2 with no body, a fixed tag, name and mode, and one
 * shared instance from getInstance; reading and processing it are both no-ops.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP CONNECT command (tag 2).
 */
public class RegisterCommand extends Command2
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
        return "CONNECT";
    }

    public static Command2 getInstance ()
    {
        // The instance is built on the first call; every later call returns the same object.
        if (instance == null)
        {
            instance = new RegisterCommand();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        return (byte) 0x02;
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
