/*
 * A thread that reads pairs from a GME pipe, an Integer packet id followed by a Byte status code.
 * Codes 1 to 8 acknowledge that id in the device queue manager, the one sendPacket enqueues into,
 * and are logged by name when logging is on. Any other code is logged as invalid. Errors,
 * including casts of the wrong type, are logged with the key and value that were read, and the
 * loop runs until the layer stops.
 */
package net.rim.protocol.im.threads;

import java.io.InterruptedIOException;

import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.queue.MessageQueueManager;
import net.rim.service.PipeEnd;
import net.rim.service.ServiceToServicePipedInputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Reads (id, status) object pairs from the GME "DatagramStatus" pipe and
 * acknowledges the packet in the device queue when its status changes.
 *
 */
public class PacketStatusThread extends Thread {
    private PipeEnd pipe;

    /**
     * Indexed by status minus one: code 1 maps to "DELIVERED" at index 0 and code 8 to "FAILED" at
     * index 7. The ninth entry is never reached through the switch.
     */
    private String[] statusNames =
        {
            "DELIVERED",
            "REFUSED",
            "CANCELLED",
            "EXPIRED",
            "ILLEGAL",
            "UNREGISTRED",
            "UNUSED",
            "FAILED",
            "SUBMMITED" };

    /**
     * Created only if logging is enabled at construction; logPacketStatus is called only under the
     * same isLogging check.
     */
    private PaneLogAttribute logAttribute;

    public PacketStatusThread() {
        super();
        initialize();
    }

    public PacketStatusThread(ThreadGroup group, String name) {
        super(group, name);
        initialize();
    }

    private void initialize() {
        // The pipe end is obtained at construction, and its input stream is taken when run starts.
        pipe = IMLayerSettings.getProtocol().getOutputPipeEnd("GME", "DatagramStatus");

        if (IMLayerSettings.isLogging()) {
            logAttribute = new PaneLogAttribute();
        }
    }

    private void logPacketStatus(int pID, int status) {
        logAttribute.appendPair(LogTags.EVENT_KEY, LogTags.NOTIFICATION);
        // Masking with 0xFFFFFFFFL treats the id as unsigned, so -1 is logged as FFFFFFFF rather
        // than as a negative hex string.
        logAttribute.appendPair(LogTags.TAG, Long.toHexString(pID & 0xFFFFFFFFL).toUpperCase());
        // Only statuses 1 to 8 reach this line, giving indexes 0 to 7.
        logAttribute.appendPair(LogTags.STATUS_KEY, statusNames[status - 1]);

        Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();
    }

    @Override
    public void run() {
        Logger2
            .logThreadStatus(
                LogService.LEVEL_DEBUG,
                getName(),
                LogTags.STARTED);

        ServiceToServicePipedInputStream is = pipe.getServiceToServicePipedInputStream();

        int pID;
        byte status;
        Object key = null;
        Object value = null;
        MessageQueueManager statusManager = IMLayerSettings.getDeviceQueue();

        // Remove enqueued packet when status change.
        while (!IMLayerSettings.isLayerStopping()) {
            try {
                key = is.readObject();
                value = is.readObject();

                // A key that is not an Integer, or a value that is not a Byte, throws
                // ClassCastException, which is logged with both objects.
                pID = ((Integer) key).intValue();
                status = ((Byte) value).byteValue();

                switch (status) {
                    case 1 : // DataBuffer_DELIVERED
                    case 2 : // DataBuffer_REFUSED
                    case 3 : // DataBuffer_CANCELLED
                    case 4 : // DataBuffer_EXPIRED
                    case 5 : // DataBuffer_ILLEGAL
                    case 6 : // DataBuffer_UNREGISTED
                    case 7 : // DataBuffer_UNUSED
                    case 8 : // DataBuffer_FAILED
                        // All eight terminal statuses are handled the same way: the packet is
                        // acknowledged whether it was delivered or failed.
                        statusManager.acknowledge(pID);

                        if (IMLayerSettings.isLogging()) {
                            logPacketStatus(pID, status);
                        }
                        break;

                    default :
                        // Status 0, 9 or higher, and negative bytes land here, and nothing is
                        // acknowledged.
                        Logger2.log(Logger2.getResource("INVALID_PACKET_STATUS")
                                + " "
                                + pID
                                + " "
                                + status);
                }
            } catch (Throwable e) {
                // readObject passes an InterruptedIOException on undeclared.
                if (e instanceof InterruptedIOException) {
                    // An interrupted read sets the flag and continues without logging; the loop
                    // ends only when the layer stops.
                    interrupt();
                    continue;
                }
                Logger2.log("Exception processing packet: "
                        + String.valueOf(key)
                        + " status: "
                        + String.valueOf(value));
                Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
            }
        }

        Logger2
            .logThreadStatus(
                LogService.LEVEL_DEBUG,
                getName(),
                LogTags.STOPPED);
    }
}
