/*
 * Describes the RESET command by its constants alone, since it reads no body and processing leaves
 * the session untouched. getInstance creates one shared object on the first call and returns it on
 * every later one.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

public class ResetPacket extends Packet
{
    private static Packet instance;

    public ResetPacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    /**
     * -16 is 240 unsigned, its key in Packet.registry. The kind is 0, and process does nothing.
     */
    public byte getType()
    {
        return -16;
    }

    public String getName()
    {
        return "RESET";
    }

    public boolean expectsReply()
    {
        return true;
    }

    public int getKind()
    {
        return 0;
    }

    public void process(SrpSession manager)
    {
    }

    public static Packet getInstance()
    {
        return instance == null ? instance = new ResetPacket() : instance;
    }
}
