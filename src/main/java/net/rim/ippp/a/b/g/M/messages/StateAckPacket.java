/*
 * Describes the State Ack command with type code 34; it reads no body, reports that it expects a
 * reply, has kind 1 and does nothing in process.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

public class StateAckPacket extends net.rim.ippp.a.b.g.M.messages.Packet
{
    private static Packet instance;

    public StateAckPacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    public byte getType()
    {
        return 34;
    }

    public String getName()
    {
        return "STATE_ACK";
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

    /**
     * Returns one lazily created shared object, while Packet.create builds a new one per call.
     */
    public static Packet getInstance()
    {
        return instance == null ? instance = new StateAckPacket() : instance;
    }
}
