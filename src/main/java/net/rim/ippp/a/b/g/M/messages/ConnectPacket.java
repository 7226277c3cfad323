package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

/**
 * The ConnectPacket class represents a Connect packet and its content.
 * Use getPayload() to retrieve the content of the packet.
 */
public class ConnectPacket extends Packet
{
    private static Packet instance;

    public ConnectPacket()
    {

    }

    public void readBody(InputStream in) throws IOException
    {
    }

    /**
     * Type 2, kind 1. Body and processing are empty. ResumePacket, not this class, changes the
     * session's connected flag.
     */
    public byte getType()
    {
        return 2;
    }

    public String getName()
    {
        return "CONNECT";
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
        return instance == null ? instance = new ConnectPacket() : instance;
    }
}
