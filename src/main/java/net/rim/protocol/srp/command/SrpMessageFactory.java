/*
 * Describes the INFO command as a Command2 with a fixed tag, name and mode; create hands out one
 * shared instance, and both reading and processing are no-ops.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP INFO command (tag 0xF1): the server's version and service type, and data from the backend server.
 */
public class SrpMessageFactory extends Command2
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
        return "INFO";
    }

    public static Command2 create ()
    {
        // Despite its name, create builds the object on the first call only and returns that same
        // instance every time after.
        if (instance == null)
        {
            instance = new SrpMessageFactory();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        return (byte) 0xF1;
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
