/*
 * Describes the SEND command as a Command2 with a fixed tag, name and mode, and one shared
 * instance from getInstance; reading and processing are empty, so the stream and the session are
 * left as they are.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP SEND command (tag 3): data for a device, with the transaction id and the payload as elements. SrpFilterInputStream builds it from GME's output.
 */
public class UpdateCommand extends Command2
{
    private static Command2 instance;

    /**
     * Nothing is done when one is received.
     */
    @Override
    public void process (SRPSession session)
    {
    }

    /**
     * No bytes are consumed from is here.
     */
    @Override
    public void readFromStream (InputStream is)
    {
    }

    @Override
    public String getName ()
    {
        return "SEND";
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new UpdateCommand();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        return (byte) 0x03;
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
