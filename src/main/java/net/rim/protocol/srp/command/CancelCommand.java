/*
 * Implements the SRP CANCEL command as a stateless handler. Its processing and stream reading both
 * do nothing, so a received CANCEL packet is accepted and dropped.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP CANCEL command. It is ignored.
 */
public class CancelCommand extends Command2
{
    private static Command2 instance;

    @Override
    public void process (SRPSession session)
    {
        // Ignore.
    }

    @Override
    public void readFromStream (InputStream is)
    {
    }

    @Override
    public String getName ()
    {
        return "CANCEL";
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new CancelCommand();
        }

        return instance;
    }

    @Override
    public byte getTag ()
    {
        // 0x13 is decimal 19, the key under which Command2 registers this class.
        return 0x13;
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

// CancelCommand class
