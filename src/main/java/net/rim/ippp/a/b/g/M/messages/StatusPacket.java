/*
 * Handles a Status command by turning its tag into a DeliveryStatus, reporting the message id
 * through it and optionally confirming with a Complete packet. Element 1 is the message id,
 * element 2 the status tag and element 3 an optional confirm flag. A null payload or a missing
 * first element is only logged. An unknown tag makes DeliveryStatus.fromTag throw, which is logged
 * at level 4 and nothing is reported.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.a.b.g.M.log.Log;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.srp.element.IntegerElement;
import net.rim.ippp.a.b.g.M.status.DeliveryStatus;

/**
 * The StatusPacket class represents a Status packet and its content. The
 * delivery status it carries is reported and, when confirmation is asked
 * for, a Complete packet is sent in reply. Use getPayload() to retrieve the
 * content of the packet.
 */
public class StatusPacket extends Packet
{
    private static Packet instance;

    public StatusPacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    public byte getType()
    {
        return 4;
    }

    public String getName()
    {
        return "STATUS";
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
            if (pkt != null)
            {
                IntegerElement el = (IntegerElement)pkt.getElement(1);
                if (el != null)
                {
                    // The integer is narrowed to a byte before the lookup, so 9 selects
                    // SubmittedStatus and 265 also becomes 9, while 0 or 10 throw StatusException.
                    DeliveryStatus status = DeliveryStatus.fromTag( (byte)(
                            (IntegerElement)pkt.getElement(2)).getInteger().
                            intValue());

                    // The session must be set before reportStatus, which writes to that session's
                    // inbound "DatagramStatus" pipe.
                    status.setSession(manager);
                    status.reportStatus(el.getInteger().intValue());

                    // With only two elements no confirmation is expected and no Complete is sent.
                    if (pkt.getElementCount() < 3)
                    {
                        return;
                    }

                    int confirm = ((IntegerElement)pkt.getElement(3)).getInteger().intValue();
                    if (confirm == 1)
                    {
                        SrpPacket completed = new SrpPacket();
                        // The version comes from the session's message type, unlike ReturnPacket,
                        // which fixes its ReturnAck version at 2.
                        completed.setVersion(manager.getMessageType());
                        completed.setCommand(CompletePacket.getInstance());
                        completed.addElement((IntegerElement)pkt.getElement(1));
                        completed.setTitle(pkt.getTitle());

                        manager.getPacketManager().send(completed);
                    }
                    else
                    {
                        // A confirm value other than 1 is only logged; the status has already been
                        // reported above.
                        Log.logMessage(4, Log.getResource("CONF_FIELD_NOT_1"));
                    }
                }
                else
                {
                    Log.logMessage(4, Log.getResource("PACKET_TAG_NULL"));
                }
            }
            else
            {
                Log.logMessage(4, Log.getResource("PACKET_NULL"));
            }
        }
        catch (Throwable t)
        {
            Log.logException(4, t);
        }
    }

    public static Packet getInstance()
    {
        return instance == null ? instance = new StatusPacket() : instance;
    }
}
