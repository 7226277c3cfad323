/*
 * Describes the Resend command with type code 10; it reads no body, reports that it expects a
 * reply and has kind 1.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

public class ResendPacket extends Packet
{
    private static Packet instance;

    public ResendPacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    public byte getType()
    {
        return 10;
    }

    public String getName()
    {
        return "RESEND";
    }

    public boolean expectsReply()
    {
        return true;
    }

    public int getKind()
    {
        return 1;
    }

    /**
     * Nothing is done for a received Resend, so a packet built by Packet.create for code 10 is
     * recognized but has no effect.
     */
    public void process(SrpSession manager)
    {
    }

    public static Packet getInstance()
    {
        return instance == null ? instance = new ResendPacket() : instance;
    }
}
