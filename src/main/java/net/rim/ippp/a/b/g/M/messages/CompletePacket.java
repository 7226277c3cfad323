package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

/**
 * The CompletePacket class represents a Complete packet and its content.
 * Use getPayload() to retrieve the content of the packet.
 */
public class CompletePacket extends Packet
{
    private static Packet instance;

    public CompletePacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    /**
     * StatusPacket sends this type in reply when a status asks for confirmation. Processing a
     * received one does nothing.
     */
    public byte getType()
    {
        return 20;
    }

    public String getName()
    {
        return "COMPLETE";
    }

    public boolean expectsReply()
    {
        return true;
    }

    public int getKind()
    {
        return 1;
    }

    public void process(SrpSession manager)
    {
    }

    public static Packet getInstance()
    {
        return instance == null ? instance = new CompletePacket() : instance;
    }
}
