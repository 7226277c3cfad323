/*
 * Handles an SRP SUBMITTED packet by turning its first element into a datagram status notification
 * for the session. Each packet gets a new SubmittedStatus, owned by the session and given the
 * status id. A missing packet is logged, a null first element is skipped, and other failures are
 * logged at debug level.
 */
package net.rim.protocol.srp.command;

import java.io.InputStream;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.protocol.srp.packet.element.IntegerElement;
import net.rim.protocol.srp.status.Status;
import net.rim.protocol.srp.status.SubmittedStatus;
import net.rim.shared.service.log.LogService;

/**
 * The SRP SUBMITTED command
 */
public class SubmittedCommand extends Command2
{
    private static Command2 instance;

    @Override
    public void process (SRPSession session)
    {
        try
        {
            SrpPacket packet = getPacket();

            if (packet != null)
            {

                IntegerElement statusId =
                    (IntegerElement) packet
                        .getElement(1);

                // A null first element produces no notification and no log entry.
                if (statusId != null)
                {

                    Status status = new SubmittedStatus();
                    status.setOwner(session);
                    status.notifyDatagramStatus(statusId.getIntValue());
                }

            }
            else
            {
                SrpLogger.log(
                    LogService.LEVEL_ALL,
                    SrpLogger.getResource("PACKET_TAG_NULL"));
            }
        }
        catch (Throwable t)
        {
            // A cast failure, such as a first element that is not an IntegerElement, ends up here.
            SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_DEBUG, t);
        }
    }

    @Override
    public void readFromStream (InputStream is)
    {
    }

    @Override
    public String getName ()
    {
        return "SUBMITTED";
    }

    public static Command2 getInstance ()
    {
        if (instance == null)
        {
            instance = new SubmittedCommand();
        }

        return instance;
    }

    @Override
    public byte getTag ()
    {
        // 21 is 0x15, matching the registry entry for this class in Command2.
        return 21;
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

// SubmittedCommand class
