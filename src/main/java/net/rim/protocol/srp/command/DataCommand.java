/*
 * Handles an SRP DATA packet by forwarding it to the GME service stream and then acknowledging it
 * on the session's outbound queue. A STATUS reply follows a successful forward. An ACCESS reply is
 * added when the packet carries a non-zero third element. Any failure while forwarding or replying
 * is logged at error level and skips the remaining steps.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.shared.service.log.LogService;

/**
 *  The SRP DATA command
 */
public class DataCommand extends Command2
{
    private static Command2 instance;

    @Override
    public void process (SRPSession session)
    {
        SrpPacket packet = getPacket();

        try
        {
            ServiceToServiceFilterOutputStream os =
                ServiceToServiceFilterOutputStream.create(SRPSession.getProtocol(),
                                                          "GME",
                                                          1);

            // Forwarding comes first; if creating or writing the stream throws, neither
            // acknowledgement is queued.
            os.writePacket(getPacket());

            // acknowledge the packet
            SrpPacket ack = new SrpPacket();

            ack.setVersion((byte) 2);
            ack.setCommand(StatusCommand.getInstance());
            // The STATUS reply copies the incoming first element and appends the integer 1. Its
            // version is fixed at 2 rather than taken from the session.
            ack.addElement(packet.getElement(1));
            ack.addElement(new IntegerElement(1));
            ack.setDescription(packet.getDescription());
            session.getOutboundQueue().enqueue(ack);

            // The count check guards the read of element 3; a packet with fewer elements gets only
            // the STATUS reply.
            if ( packet.getElementCount() >= 3 && // there is flow flag
                ((IntegerElement)packet.getElement(3)).getIntValue().intValue() != 0 ) // there is response expected
            {
                ack = new SrpPacket();

                ack.setVersion((byte) 2);
                ack.setCommand(AccessCommand.getInstance());
                ack.addElement(packet.getElement(1));
                ack.setDescription(packet.getDescription());
                session.getOutboundQueue().enqueue(ack);
            }
        }
        catch (Throwable t)
        {
            SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
        }
    }

    @Override
    public void readFromStream (InputStream is)
    {
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new DataCommand();
        }

        return instance;
    }

    @Override
    public String getName ()
    {
        return "DATA";
    }

    @Override
    public byte getTag ()
    {
        return 0x08;
    }

    @Override
    public boolean isValid ()
    {
        return true;
    }

    @Override
    public int getMode ()
    {
        return 1;
    }
}

// DataCommand class
