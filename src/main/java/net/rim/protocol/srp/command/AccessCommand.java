/*
 * Describes the DATA_ACK command as a Command2 with no body, a fixed tag, name and mode, and one
 * shared instance from getInstance; reading it takes no bytes from the stream, and processing it
 * leaves the session untouched.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;

/**
 * The SRP DATA_ACK command (tag 24): sent after the STATUS of a DATA that asks for a response.
 */
public class AccessCommand extends Command2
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
        return "DATA_ACK";
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new AccessCommand();
        }
        return instance;
    }

    @Override
    public byte getTag ()
    {
        // 0x18 is decimal 24, the tag named in the class comment.
        return (byte) 0x18;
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
