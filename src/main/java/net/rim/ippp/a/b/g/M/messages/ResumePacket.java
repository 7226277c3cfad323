/*
 * Handles a Resume command by forwarding its payload to a "GME" service output, first marking the
 * session disconnected when the payload is empty.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.a.b.g.M.log.Log;
import net.rim.protocol.srp.packet.SrpPacket;

public class ResumePacket extends Packet
{
    private static Packet instance;

    public ResumePacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    public byte getType()
    {
        return 25;
    }

    public String getName()
    {
        return "RESUME";
    }

    public boolean expectsReply()
    {
        return true;
    }

    public int getKind()
    {
        // The only kind of 0 among the packet classes here; the others return 1.
        return 0;
    }

    public void process(SrpSession manager)
    {
        SrpPacket pkt = getPayload();
        // A length of 0 flags the session as not connected, yet the empty packet is still
        // forwarded below.
        if (pkt.getLength() == 0)
        {
            manager.setConnected(false);
        }

        try
        {
            ServiceOutputFilter out = ServiceOutputFilter.createOutput(SrpSession.getProtocol(), "GME", 1);
            out.write(pkt);
        }
        catch (Throwable t)
        {
            // Logged at level 1, whereas ReceivePacket logs its failures at level 4.
            Log.logException(1, t);
        }
    }

    public static Packet getInstance()
    {
        return instance == null ? instance = new ResumePacket() : instance;
    }
}
