/*
 * Handles a Receive command by forwarding its payload to a "GME" service output and then
 * acknowledging it through the session's packet manager. When the session has a secure channel, a
 * copy of the packet is built with its second element decrypted before forwarding; otherwise the
 * packet goes out unchanged. The acknowledgement carries the payload's first element and the
 * integer 1. Any failure is logged at level 4, and once a step fails the acknowledgement is not
 * sent.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.a.b.g.M.log.Log;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.srp.element.Element2;
import net.rim.ippp.srp.element.IntegerElement;
import net.rim.protocol.srp.SecureChannel;

public class ReceivePacket extends Packet
{
    private static Packet instance;

    public ReceivePacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    public byte getType()
    {
        return 5;
    }

    public String getName()
    {
        return "RECEIVE";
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
        SrpPacket pkt = getPayload();
        try
        {
            ServiceOutputFilter out = ServiceOutputFilter.createOutput(SrpSession.getProtocol(), "GME", 1);

            SecureChannel secureChannel = manager.getSecureChannel();

            if (secureChannel != null)
            {
                SrpPacket pkt2 = new SrpPacket();
                pkt2.setVersion(pkt.getVersion());
                pkt2.setCommand(pkt.getCommand());
                // The first element is reused as is; the acknowledgement below casts it to
                // IntegerElement.
                pkt2.addElement(pkt.getElement(1));

                Element2 el = pkt.getElement(2);
                // The element is decrypted in place, so the original payload's second element also
                // holds the decrypted data afterwards.
                el.setData(secureChannel.decrypt(el.getData()));
                pkt2.addElement(el);

                out.write(pkt2);
            }
            else
            {
                out.write(pkt);
            }

            // Return Acknowledge
            SrpPacket returnPacket = new SrpPacket();
            // The acknowledgement uses version 1 whatever the received version was, and the
            // Receive command itself as its command.
            returnPacket.setVersion((byte)1);
            returnPacket.setCommand(ReceivePacket.getInstance());
            returnPacket.addElement((IntegerElement)pkt.getElement(1));
            IntegerElement field = new IntegerElement();
            field.setValue(1);
            returnPacket.addElement(field);
            // getPayload() returns the same packet as pkt, so this copies the received title.
            returnPacket.setTitle(getPayload().getTitle());
            manager.getPacketManager().send(returnPacket);

        }
        catch (Throwable t)
        {
            Log.logException(4, t);
        }
    }

    public static Packet getInstance()
    {
        return instance == null ? instance = new ReceivePacket() : instance;
    }
}
