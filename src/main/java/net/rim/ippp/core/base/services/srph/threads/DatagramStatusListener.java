/*
 * Runs a thread that reads notifications from the registry's DatagramStatus pipe, each an Integer
 * id followed by a Byte status, and passes statuses 1 to 8 to the registry's status handler. Each
 * handled status is logged when logging is on; any other status is logged as invalid and skipped.
 * A failure in one pass is logged and the loop goes on until the registry reports stopping.
 */
package net.rim.ippp.core.base.services.srph.threads;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.PipeEnd;
import net.rim.ippp.bridge.PipedInput;
import net.rim.ippp.core.base.services.srph.ConnectionRegistry;
import net.rim.ippp.server.core.protocols.srph.logging.LogHelper;
import net.rim.ippp.server.core.protocols.srph.logging.LogTags;
import net.rim.ippp.server.core.protocols.srph.flowcontrol.FlowControlSender;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * DatagramStatusListener reads datagram status notifications from the queue.
 * Packets are handed over to the FlowControlSender context for further actions.
 * 
 */
public class DatagramStatusListener extends Thread {
    private PipeEnd statusQueue;
    /**
     * Indexed by status minus one, so status 1 gives "DELIVERED" and status 8 gives "FAILED"; run
     * never passes the ninth name's code.
     */
    private String statusNames[] = { "DELIVERED", "REFUSED", "CANCELLED",
            "EXPIRED", "ILLEGAL", "UNREGISTRED", "UNUSED", "FAILED",
            "SUBMMITED" };
    private PaneLogAttribute logAttribute;

    /**
     * Constructor. Should be used for special implementations.
     */
    public DatagramStatusListener() {
        initialize();
    }

    /**
     * Basic constructor.
     * 
     * @param tg
     *            thread group
     * @param name
     *            thread name
     */
    public DatagramStatusListener(ThreadGroup tg, String name) {
        super(tg, name);
        initialize();
    }

    /**
     * Initialize the instance.
     */
    private void initialize() {
        // The pipe is looked up while the object is built, so the registry's protocol must already
        // be set before either constructor runs.
        statusQueue = ConnectionRegistry.getProtocol().getPipe("GME",
                "DatagramStatus");

        // When logging is off at construction this stays null, and logStatus creates it later if
        // logging is turned on.
        if (ConnectionRegistry.isLogging()) {
            logAttribute = new PaneLogAttribute();
        }
    }

    /**
     * Logs given status of the SRPH.
     * 
     * @param id
     *            of the status
     */
    private void logStatus(int id, int statusCode) {
        if (logAttribute == null) {
            logAttribute = new PaneLogAttribute();
        }
        logAttribute.append(LogTags.eventKey, LogTags.notificationKey);
        logAttribute.append(LogTags.tagKey, id);
        logAttribute.append(LogTags.statusKey, statusNames[statusCode - 1]);

        LogHelper.logAttribute(4, logAttribute);
        logAttribute.reset();
    }

    /**
     * Read status notifications from the SRPH queue and forward into processing
     * to the FlowControlSender context.
     */
    @Override
    public void run() {
        LogHelper.logWithTag(4, getName(),
                LogTags.startedKey);

        PipedInput input = statusQueue.getInput();
        FlowControlSender statusHandler = ConnectionRegistry.getStatusHandler();

        // Main loop:
        Object idObj = null;
        // Declared outside the loop so the catch block can report the values read in the pass that
        // failed.
        Object statObj = null;

        while (!ConnectionRegistry.isStopping()) {
            try {
                // Read next packet and store stack indexes:
                idObj = input.read();
                // The two reads must stay in this order, since each notification is the id
                // followed by its status.
                statObj = input.read();

                int id = ((Integer) idObj).intValue();
                // A value of another type throws ClassCastException, which the generic catch below
                // logs together with both read objects.
                byte status = ((Byte) statObj).byteValue();

                switch (status) {
                    case (byte) 1:
                    case (byte) 2:
                    case (byte) 3:
                    case (byte) 4:
                    case (byte) 5:
                    case (byte) 6:
                    case (byte) 7:
                    case (byte) 8:
                        statusHandler.handleAck(id, status);

                        if (ConnectionRegistry.isLogging()) {
                            logStatus(id, status);
                        }
                        break;

                    default:
                        LogHelper.logMessage(LogHelper
                                .formatKey("INVALID_PACKET_STATUS")
                                + " " + id + " " + status);
                        break;
                }
            } catch (InterruptedIOException iox) {
                // This only sets the interrupt flag; the loop still runs until the registry
                // reports stopping.
                this.interrupt();
            } catch (Throwable t) {
                LogHelper.logMessage("Exception processing packet: "
                        + idObj + " status: " + statObj);
                LogHelper.logException(1, t);
            }
        }

        LogHelper.logWithTag(4, getName(),
                LogTags.stoppedKey);
    }
}
