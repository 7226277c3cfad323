/*
 * Describes the CREATE command as a Command2 with a fixed tag, name and mode, and one shared
 * instance from getInstance; readFromStream and process are both empty, so neither the stream nor
 * the session is touched here.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP command (tag 32) that opens the state of a device: the device id and a duration as elements. SrpFilterInputStream builds it from GME's output.
 */
public class CreateCommand extends Command2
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
        return "CREATE";
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new CreateCommand();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        // 0x20 is decimal 32, the tag in the class comment.
        return (byte) 0x20;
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
