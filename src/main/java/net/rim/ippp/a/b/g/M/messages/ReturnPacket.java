/*
 * Handles a Return command, which only reason 1 acts on. For that reason the message id is
 * optionally acknowledged with a ReturnAck. It is then written with RESEND_TAG to the session's
 * "DatagramStatus" pipe, the same Integer-then-Byte pair DeliveryStatus.reportStatus writes. Any
 * other reason is only logged, and failures are logged at level 1.
 */
package net.rim.ippp.a.b.g.M.messages;

import java.io.IOException;
import java.io.InputStream;

import net.rim.ippp.bridge.PipeEnd;
import net.rim.ippp.srp.SrpSession;
import net.rim.ippp.a.b.g.M.log.Log;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.ippp.srp.element.IntegerElement;
import net.rim.shared.SharedLogger;

/**
 * The ReturnPacket class represents a Return packet and its content. When
 * the packet asks for it, a ReturnAck is sent in reply. Use getPayload() to
 * retrieve the content of the packet.
 */
public class ReturnPacket extends Packet
{
    private static Packet instance;
    /**
     * Written to the status pipe as the tag byte; 10 lies outside the tags 1 to 9 that
     * DeliveryStatus registers.
     */
    public static final byte RESEND_TAG = 10;

    public ReturnPacket()
    {
    }

    public void readBody(InputStream in) throws IOException
    {
    }

    public byte getType()
    {
        return 7;
    }

    public String getName()
    {
        return "RETURN";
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
            // Element 2 holds the reason and element 1 the message id; a missing or non-integer
            // element raises an exception that lands in the catch below.
            int reason = ((IntegerElement)pkt.getElement(2)).getInteger().intValue();
            if (reason == 1)
            {
                IntegerElement msid = (IntegerElement)pkt.getElement(1);

                // The third element is optional: with two elements no ReturnAck goes out, and with
                // three it goes out only if its value is 1. For example, elements (42, 1) only
                // report 42, while (42, 1, 1) also acknowledge 42.
                boolean acknowledge = pkt.getElementCount() > 2;
                if (acknowledge)
                {
                    int confirm = ((IntegerElement)pkt.getElement(3)).getInteger().intValue();
                    acknowledge = (confirm == 1) ? true : false;
                }

                if (acknowledge)
                {
                    SrpPacket returnAck = new SrpPacket();
                    // ReturnAck uses version 2 regardless of the received packet's version.
                    returnAck.setVersion((byte)2);
                    returnAck.setCommand(ReturnAckType.getInstance());
                    returnAck.addElement(msid); // message id
                    returnAck.setTitle(pkt.getTitle());

                    manager.getPacketManager().send(returnAck);
                }

                // The pipe entry is written whether or not an acknowledgement was sent.
                PipeEnd output = manager.getInboundStream().getPipeEnd("DatagramStatus");
                output.getOutput().write(msid.getInteger());
                output.getOutput().write(new Byte(RESEND_TAG));
            }
            else
            {
                Log.logMessage(1, SharedLogger.getResource("UNKNOWN_RETURN_REASON"));
            }
        }
        catch (Throwable t)
        {
            Log.logException(1, t);
        }
    }

    public static Packet getInstance()
    {
        return instance == null ? instance = new ReturnPacket() : instance;
    }
}
