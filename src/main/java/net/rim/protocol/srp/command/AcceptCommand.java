/*
 * Describes the RETURN_ACK command as a Command2 with no body, a fixed tag, name and mode, and one
 * shared instance handed out by getInstance; receiving it reads nothing from the stream and
 * changes nothing in the session.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP RETURN_ACK command (tag 23): the acknowledgement of a RETURN.
 */
public class AcceptCommand extends Command2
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
        return "RETURN_ACK";
    }

    public static Command2 getInstance ()
    {
        // The instance is built on the first call, and every later call returns that same object.
        if (instance == null)
        {
            instance = new AcceptCommand();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        return (byte) 0x17;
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
