/*
 * Thread that reads delivery-status notifications from the "DatagramStatus" pipe end of "GME" and
 * acknowledges them with the shared sending queue manager. Each notification is two objects read
 * in order: an Integer tag, then a Byte status code. Codes 1 through 8 call ack with the tag and,
 * when logging is on, are logged by name. Any other code is logged as invalid, without an ack.
 */
package net.rim.protocol.smp.thread;

import java.io.InterruptedIOException;

import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.logging.SmpLogConstants;
import net.rim.protocol.smp.logging.SmpLogger;
import net.rim.protocol.smp.queue.SmpSendingQueueManager;
import net.rim.service.PipeEnd;
import net.rim.service.ServiceToServicePipedInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * This is the thread listening for the packets coming from the GME layer.
 */
public class ListenOnDatagramStatus extends Thread {
    private PipeEnd pipeEnd;
    /**
     * Indexed by status code minus one, so code 1 maps to the first name and code 8 to the eighth.
     * run passes only codes 1 to 8 to log, so the ninth entry is not reached from there.
     */
    protected String[] statusNames = {"DELIVERED", "REFUSED", "CANCELLED", "EXPIRED", "ILLEGAL", "UNREGISTRED",
            "UNUSED", "FAILED", "SUBMMITED"};
    protected PaneLogAttribute paneLogAttribute;

    /**
     * Constructor
     */
    public ListenOnDatagramStatus() {
        initialize();
    }

    /**
     * Constructor
     *
     * @param threadGroup the thread group
     * @param threadName  the thread name
     */
    public ListenOnDatagramStatus(ThreadGroup threadGroup, String threadName) {
        super(threadGroup, threadName);
        initialize();
    }

    /**
     * Inisialize the object
     */
    protected void initialize() {
        pipeEnd = SmpSharedData.getProtocol().getOutputPipeEnd("GME", "DatagramStatus");
        if (SmpSharedData.isLoggingOn()) {
            // Created only when logging is on at construction time. run calls log only after
            // checking isLoggingOn again.
            paneLogAttribute = new PaneLogAttribute();
        }
    }

    protected void log(int tag, int status) {
        paneLogAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Value_Notification);
        paneLogAttribute.append(SmpLogConstants.Attribute_TAG, tag);
        paneLogAttribute.append(SmpLogConstants.Attribute_STATUS, statusNames[status - 1]);

        SmpLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
        paneLogAttribute.reset();
    }

    /**
     * Listening for packet from GME layer.
     */
    public void run() {
        SmpLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), SmpLogConstants.Value_Started);

        // Fetched once when the thread starts, so the queue manager must be registered in the
        // shared data before start is called.
        SmpSendingQueueManager queueManager = SmpSharedData.getSendingQueueManager();
        {
            // Declared outside the loop so that the catch block can report the last values read.
            // If a read fails partway, these may still hold values from an earlier notification.
            Object packetID = null;
            Object packetStatus = null;

            ServiceToServicePipedInputStream pipedIn = pipeEnd.getServiceToServicePipedInputStream();

            while (!SmpSharedData.isLayerStopping()) {
                try {
                    // reading from pipes
                    // read the packet id
                    packetID = pipedIn.readObject();
                    // read packet status
                    packetStatus = pipedIn.readObject();

                    // A tag that is not an Integer, or a status that is not a Byte, throws
                    // ClassCastException here. The catch block logs both raw objects, and the next
                    // read follows.
                    int tag = ((Integer) packetID).intValue();
                    byte statusCode = ((Byte) packetStatus).byteValue();

                    // status codes 1 to 8 are known datagram states
                    switch (statusCode) {
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                        case 8:

                            // Example: tag 42 with status 1 acks tag 42 and logs it as DELIVERED,
                            // while status 9 or 0 goes to the default branch and is only logged.
                            queueManager.ack(tag);
                            if (SmpSharedData.isLoggingOn()) {
                                log(tag, statusCode);
                            }
                            break;

                        default:
                            SmpLogger.log(SmpLogger.getResource("INVALID_PACKET_STATUS") + " " + tag + " " + statusCode);
                            break;

                    }
                } catch (Throwable thr) {
                    if (thr instanceof InterruptedIOException) {
                        // Timeout occurred on Read Operation
                        interrupt();
                    } else {
                        SmpLogger.log("Exception processing packet: " + String.valueOf(packetID) + " status: "
                                + String.valueOf(packetStatus));
                        SmpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, thr);
                    }
                }
            }

        }
        SmpLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), SmpLogConstants.Value_Stopped);
    }
}
