/*
 * Handles an SRP RETURN packet whose reason element equals 1 by reporting its status id to the
 * session's DatagramStatus pipe. When an optional third element equals 1, an ACCEPT reply carrying
 * the same id is queued first. Other reasons are only logged. Any exception, such as a missing or
 * non-integer element, is logged at error level.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.service.PipeEnd;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;

/**
 * The SRP RETURN command. Its packet id and a status marker are passed
 * on to the datagram status pipe.
 */
public class ReturnCommand extends Command2
{
    /**
     * Byte value 10, written to the status pipe directly after each status id.
     */
    public static final byte STATUS_MARKER = (byte) 10;

    private static Command2 instance;

    @Override
    public void process (SRPSession session)
    {
        SrpPacket packet = getPacket();

        try
        {
            // only return reason 1 is handled
            if (((IntegerElement) packet.getElement(2))
                .getIntValue()
                .intValue() == 1)
            {

                IntegerElement statusId =
                    (IntegerElement) packet.getElement(1);
                boolean smartSendViaReturn = false;
                // More than two elements means a third is present; with exactly two, the ACCEPT
                // reply is skipped and only the pipe is notified.
                if (packet.getElementCount() > 2)
                {
                    smartSendViaReturn =
                        ((IntegerElement) packet
                            .getElement(3))
                            .getIntValue()
                            .intValue()
                            == 1;
                }

                if (smartSendViaReturn)
                {
                    SrpPacket ackPacket = new SrpPacket();
                    ackPacket.setVersion((byte) 2);
                    ackPacket.setCommand(AcceptCommand.getInstance());
                    // The ACCEPT reply carries the same IntegerElement object taken from the
                    // incoming packet.
                    ackPacket.addElement(statusId);
                    ackPacket.setDescription(packet.getDescription());
                    session.getOutboundQueue().enqueue(ackPacket);
                }

                PipeEnd statusPipe = session.getInPipes().getVirtualPipeEnd("DatagramStatus");
                // The id and the marker are written as two separate objects in this order, so a
                // reader takes the Integer first and the Byte second.
                statusPipe.getServiceToServicePipedOutputStream().writeObject(statusId.getIntValue());
                statusPipe.getServiceToServicePipedOutputStream().writeObject(new Byte(STATUS_MARKER));
            }
            else
            {
                SrpLogger.log(
                    LogService.LEVEL_ERROR,
                    SharedLogger.getResource("UNKNOWN_RETURN_REASON"));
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
            instance = new ReturnCommand();
        }

        return instance;
    }

    @Override
    public String getName ()
    {
        return "RETURN";
    }

    @Override
    public byte getTag ()
    {
        return 0x07;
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

// ReturnCommand class
