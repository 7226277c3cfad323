/*
 * Runs a thread that reads delivery statuses for sent packets from the "DatagramStatus" pipe end
 * of the lower "GME" service and applies each one until the IP layer reports it is stopping. Each
 * status arrives as two objects: an Integer packet id, then a Byte status code. For every handled
 * code, run acks the packet in the shared sending queue manager and logs it. If a still-pending
 * push connection tracks that id, it also records delivery or the error on that connection,
 * updates the device's stored "DeviceCoverage" flag for delivered or returned packets, and acks
 * the device's ConnectionStatus.
 */
package net.rim.protocol.iplayer.thread;

import java.io.InterruptedIOException;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.connection.ServerInitiatedConnection;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.push.ConnectionStatus;
import net.rim.protocol.iplayer.queue.IPLayerSendingQueueManager;
import net.rim.service.PipeEnd;
import net.rim.service.ServiceToServicePipedInputStream;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class ListenOnDatagramStatus extends Thread {
    private PipeEnd aPipeEnd;
    /**
     * Indexed by status - 1, so status 1 maps to "DELIVERED" and 10 to "RETURNED"; with ten
     * entries, only codes 1 through 10 index safely.
     */
    private String[] statusNames = { "DELIVERED", "REFUSED", "CANCELLED", "EXPIRED", "ILLEGAL", "UNREGISTRED", "UNUSED",
            "FAILED", "SUBMMITED", "RETURNED" };

    private PaneLogAttribute paneLogAttribute;

    public ListenOnDatagramStatus() {
        initialize();
    }

    public ListenOnDatagramStatus(ThreadGroup group, String name) {
        super(group, name);
        initialize();
    }

    private void initialize() {
        // The pipe end is fetched once here, so both constructors need the IP layer protocol to be
        // available when the thread is built.
        aPipeEnd = IPLayerSharedData.getIPLayerProtocol().getVirtualPipeEndOfLowerService("GME", "DatagramStatus");
        paneLogAttribute = new PaneLogAttribute();
    }

    /**
     * Builds one pane entry with the event, tag and status name, writes it at level 4, then resets
     * the shared attribute so the next call starts empty.
     */
    private void log(int tag, int status) {
        if (paneLogAttribute == null) {
            paneLogAttribute = new PaneLogAttribute();
        }

        paneLogAttribute.append(IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_Notification);
        paneLogAttribute.append(IPLayerLogConstants.Attribute_TAG, tag);
        // Callers reach this only from the handled cases 1-8 and 10, so the index stays within
        // 0..9.
        paneLogAttribute.append(IPLayerLogConstants.Attribute_STATUS, statusNames[status - 1]);

        IPLayerLogger.log(4, paneLogAttribute);

        paneLogAttribute.reset();
    }

    public void run() {
        IPLayerLogger.logThreadStatus(4, getName(),
                IPLayerLogConstants.Value_Started);

        ServiceToServicePipedInputStream serviceToServicePipedInputStream = aPipeEnd
                .getServiceToServicePipedInputStream();

        IPLayerSendingQueueManager sendingQueueManager = IPLayerSharedData.getSendingQueueManager();

        // the method readObject returns Object
        // must be typecasted into Byte and Integer
        Object jid = null;
        Object evt = null;
        // The stop flag is checked once per id/status pair, not between the two reads.
        while (!IPLayerSharedData.isLayerStopping()) {
            try {
                // The two reads must stay in this order; dropping or adding one would pair every
                // later id with the wrong status.
                jid = serviceToServicePipedInputStream.readObject();
                evt = serviceToServicePipedInputStream.readObject();

                // A wrong object type makes these casts throw, and the Throwable handler below
                // logs the raw pair and moves on to the next read.
                int packetId = ((Integer) jid).intValue();
                byte status = ((Byte) evt).byteValue();

                // Status 9 ("SUBMMITED") and any code outside 1..10 fall to default and are only
                // logged as invalid.
                switch (status) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                case 8:
                case 10:
                    /************************************************************
                     * 
                     * remove the packet form the queue
                     * 
                     ************************************************************/
                    sendingQueueManager.ack(packetId);

                    // The ack above runs for every handled status, failures included, so the
                    // packet leaves the sending queue before any connection bookkeeping.
                    log(packetId, status);

                    // Detaches the push connection waiting on this id; null means no push
                    // connection tracks it. Connections already timed out, cancelled or confirmed
                    // are left untouched.
                    ServerInitiatedConnection anConnection = ConnectionsInputStreamesReader.removePushPacketId(jid);
                    if (anConnection != null && !anConnection.getIsTimedOut() && !anConnection.isCancelled()
                            && !anConnection.isConfirmed()) {

                        String deviceIdentificationString = null;

                        // A single-device connection has one device; multi-device and group
                        // connections resolve the device per tag.
                        if ((anConnection.isMultipleDeviceConnection() == false)
                                && (anConnection.isGroupDestConnection() == false)) {
                            deviceIdentificationString = anConnection.getDeviceConnection()
                                    .getDeviceIdentificationString();
                        } else {
                            deviceIdentificationString = anConnection.getDeviceIdForTag(jid);
                        }

                        if (deviceIdentificationString != null) {
                            // Stays null for every status except 1 and 10, so only those two
                            // change the stored coverage.
                            Boolean isDeviceCovered = null;

                            // status 1 is DELIVERED, status 10 is RETURNED (device out of coverage)
                            if (status == 1) {
                                anConnection.ackReceived(jid);
                                isDeviceCovered = new Boolean(true);
                            } else {
                                // For example, status 4 records "EXPIRED" against this tag and
                                // leaves coverage unchanged.
                                anConnection.setPacketErrorStatus(statusNames[status - 1], jid);
                                if (status == 10) {
                                    IPLayerLogger.log(4,
                                            SharedLogger.getResource("OUT_OF_COVERAGE") + ": "
                                                    + deviceIdentificationString);
                                    isDeviceCovered = new Boolean(false);
                                }
                            }
                            if (isDeviceCovered != null) {
                                DeviceStorageInterface deviceStorage = DeviceStorage
                                        .getDeviceStorageFor(deviceIdentificationString);
                                DeviceStorageRecord record = deviceStorage.get("DeviceCoverage");
                                // Writes only when there is no record or the stored value differs.
                                // For example, stored true plus status 10 replaces it with false,
                                // while repeated 10s write nothing; the cast expects the record
                                // data to be a Boolean.
                                if (record == null || !((Boolean) record.getData()).equals(isDeviceCovered)) {
                                    record = new DeviceStorageRecord("DeviceCoverage",
                                            isDeviceCovered);
                                    deviceStorage.add(record);
                                }
                            }
                            // The device-level status receives the ack for every handled code, not
                            // just deliveries.
                            ConnectionStatus connectionStatus = ConnectionsInputStreamesReader
                                    .getConnectionStatus(deviceIdentificationString);
                            if (connectionStatus != null) {
                                connectionStatus.ackReceived(packetId);
                            }
                        }
                    }

                    break;

                default:
                    IPLayerLogger.log(IPLayerLogger.getResource("INVALID_PACKET_STATUS") + " " + packetId
                            + " " + status);
                    break;
                }
            } catch (InterruptedIOException interruptedIoException) {
                // Sets this thread's interrupt flag; the loop itself keeps running until the layer
                // is stopping.
                interrupt();
            } catch (Throwable t) {
                // jid and evt live outside the loop, so if the first read fails they still hold
                // the previous pair's values.
                IPLayerLogger.log("Exception processing packet: " + String.valueOf(jid) + " status: "
                        + String.valueOf(evt));
                IPLayerLogger.logStackTraceOfThrowable(1, t);
            }
        }

        IPLayerLogger.logThreadStatus(4, getName(),
                IPLayerLogConstants.Value_Stopped);
    }
}
