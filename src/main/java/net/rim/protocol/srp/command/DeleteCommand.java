/*
 * Describes the DELETE command as a Command2 with a fixed tag, name and mode, and one shared
 * instance from getInstance; readFromStream and process are empty, so this object neither reads
 * the stream nor changes the session.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP command (tag 36) that closes the state of a device: the device id as element. It is handled in the server and never sent (see GmeListenerThread).
 */
public class DeleteCommand extends Command2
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
        return "DELETE";
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new DeleteCommand();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        // 0x24 is decimal 36, the tag in the class comment.
        return (byte) 0x24;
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
