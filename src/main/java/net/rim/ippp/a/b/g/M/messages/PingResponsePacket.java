/*
 * Handles a ping reply by stamping the session with the current wall-clock time in milliseconds,
 * which SrpSession stores as its last ping time. The other methods return constants, and
 * getInstance creates one shared object on first use.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;

public class PingResponsePacket extends Packet
{
    private static Packet instance;

    public PingResponsePacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    /**
     * -3 is 253 unsigned, its key in Packet.registry.
     */
    public byte getType()
    {
        return -3;
    }

    public String getName()
    {
        return "PING_RESPONSE";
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
     * Only records the arrival time; the body is ignored.
     */
    public void process(SrpSession manager)
    {
        manager.setLastPingTime(System.currentTimeMillis());

    }

    public static Packet getInstance()
    {
        // Later calls return that same cached object.
        return instance == null ? instance = new PingResponsePacket() : instance;
    }
}
