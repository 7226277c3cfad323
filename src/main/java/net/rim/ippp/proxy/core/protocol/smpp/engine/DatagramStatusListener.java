package net.rim.ippp.proxy.core.protocol.smpp.engine;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.PipeEnd;
import net.rim.ippp.bridge.PipedInput;
import net.rim.ippp.smpp.SmppSessionState;
import net.rim.ippp.a.b.g.ap.logging.LogKeys;
import net.rim.ippp.a.b.g.ap.logging.ProxyLog;
import net.rim.ippp.a.b.g.ap.queue.FlowControlQueue;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This class handles all packet status messages received from GME.
 */
public class DatagramStatusListener extends Thread {
    private PipeEnd statusStream;
    /**
     * The index is the status minus one: status 1 is DELIVERED, status 8 is FAILED.
     */
    public String statusNames[] =
            {
                    "DELIVERED",
                    "REFUSED",
                    "CANCELLED",
                    "EXPIRED",
                    "ILLEGAL",
                    "UNREGISTRED",
                    "UNUSED",
                    "FAILED",
                    "SUBMMITED"
            };
    public PaneLogAttribute logAttribute;

    /**
     * Default constructor
     */
    public DatagramStatusListener() {
        initialize();
    }

    /**
     * Creates the listener in the given thread group.
     */
    public DatagramStatusListener(ThreadGroup threadGroup, String name) {
        super(threadGroup, name);
        initialize();
    }

    /**
     * Initialize all the resources for the object
     */
    public void initialize() {
        statusStream = SmppSessionState.getProtocol().getDownstreamLinkKeyed("GME", "DatagramStatus");

        if (SmppSessionState.isLogging()) {
            logAttribute = new PaneLogAttribute();
        }
    }

    /**
     * Status must be from 1 to 8, and run calls this only for those values. The attribute is
     * created at initialize if logging was on, otherwise here on first use.
     */
    public void logStatus(int tag, int status) {
        if (logAttribute == null) {
            logAttribute = new PaneLogAttribute();
        }
        logAttribute.append(LogKeys.event, LogKeys.notificationKey);
        logAttribute.append(LogKeys.tag, tag);
        logAttribute.append(LogKeys.statusKey, statusNames[status - 1]);
        ProxyLog.logAttribute(4, logAttribute);
        logAttribute.reset();
    }

    /**
     * This thread continuously listens on the GME pipe. When a packet status is received,
     * the packet with that tag is acknowledged in the flow controlled queue.
     */
    @Override
    public void run() {
        ProxyLog.logKeyed(4, getName(), LogKeys.startedKey);

        // get the flow controlled queue.
        FlowControlQueue _sink = SmppSessionState.getSink();

        // Stores the packet tag
        Object tag = null;
        // Stores the packet status
        Object status = null;
        PipedInput x = statusStream.getInput();

        while (!SmppSessionState.isVerbose()) {
            try {
                // Each notification arrives as a pair, an Integer tag followed by a Byte status,
                // read in that order.
                tag = x.read();
                status = x.read();

                // Statuses 1 to 8 all acknowledge the tag in the flow-control queue. Any other
                // value is only logged.
                switch (((Byte) status).byteValue()) {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:  // messages processed
                        _sink.acknowledge(((Integer) tag).intValue());

                        if (SmppSessionState.isLogging()) {
                            logStatus(((Integer) tag).intValue(), ((Byte) status).byteValue());
                        }

                        if (SmppSessionState.isLogging()) {
                            logStatus(((Integer) tag).intValue(), ((Byte) status).byteValue());
                        }
                        break;
                    default:
                        ProxyLog.logInfo(ProxyLog.lookupMessage("INVALID_PACKET_STATUS") + " " + ((Integer) tag).intValue() + " " + ((Byte) status).byteValue());
                }
            } catch (InterruptedIOException ioe) {
                // we were shutdown, don't log.
                interrupt();
            } catch (Throwable t) {
                // tag and status are never cleared, so after a failed read they may still hold
                // values from the previous pair.
                ProxyLog.logInfo("Exception processing packet: " + String.valueOf(tag) + " status: " + String.valueOf(status));
                // Cast failures on tag or status land here too, and the loop continues.
                ProxyLog.logException(1, t);
            }
        }

        ProxyLog.logKeyed(4, getName(), LogKeys.stoppedKey);
    }
}
