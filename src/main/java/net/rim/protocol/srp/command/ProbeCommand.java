/*
 * Describes the PING_RESPONSE command as a Command2 with no body, a fixed tag, name and mode, and
 * one shared instance from getInstance; it reads nothing and leaves the session unchanged.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP PING_RESPONSE command (tag 0xFD): the answer to a PING.
 */
public class ProbeCommand extends Command2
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
        return "PING_RESPONSE";
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new ProbeCommand();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        // 0xFD lies outside the signed byte range, so the cast is required; as a Java byte the tag
        // holds -3.
        return (byte) 0xFD;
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
