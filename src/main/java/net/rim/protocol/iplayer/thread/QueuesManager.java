/*
 * Runs a background thread that periodically scans every device's sending queue. For each queue
 * whose earliest absolute flow-control timeout has passed, it takes the timed-out packets, passes
 * each to the shared datagram packet sender, and logs it as cancelled. Queues left empty are
 * removed from the map and logged. The scan interval is one hundredth of the flow-control timeout,
 * with a 50 ms floor.
 */
package net.rim.protocol.iplayer.thread;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import net.rim.protocol.iplayer.IPLayerSharedData;
import net.rim.protocol.iplayer.logging.IPLayerLogConstants;
import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.queue.DeviceQueue;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.utility.threading.GeneralThreadGroup;

public class QueuesManager extends Thread {

    /**
     * Flow-control timeout in milliseconds, from "IPPP.queue.flowcontrol.timeout", defaulting to
     * 600000.
     */
    private long defaultFlowcontrolTimeOut;
    /**
     * Sleep between scans, derived in run from the timeout above.
     */
    private long timeToSleep;

    public QueuesManager() {
        super(new GeneralThreadGroup("QueuesManagerGroup"), "QueuesManager");
        initialize();
    }

    public QueuesManager(ThreadGroup group, String name) {
        super(group, name);
        initialize();
    }

    private void initialize() {
        try {
            defaultFlowcontrolTimeOut = Long.parseLong(
                    IPLayerSharedData.getProperties().getProperty("IPPP.queue.flowcontrol.timeout",
                            "600000"));
        } catch (Throwable t) {
            // A value that is not a parseable long falls back to the default and the error is
            // logged.
            defaultFlowcontrolTimeOut = 600000L;
            IPLayerLogger.logStackTraceOfThrowable(1, t);
        }
    }

    public void run() {
        IPLayerLogger.logThreadStatus(4, Thread.currentThread().getName(),
                IPLayerLogConstants.Value_Started);

        // For example, 600000 gives 6000 ms, while 3000 gives 30, which is raised to 50.
        timeToSleep = defaultFlowcontrolTimeOut / 100;
        if (timeToSleep < 50) {
            timeToSleep = 50;
        }

        HashMap devicesQueues = IPLayerSharedData.getSendingQueueManager().getDevicesQueues();

        while (!IPLayerSharedData.isLayerStopping()) {
            try {
                // The map is locked for the whole scan, so code locking the same map cannot change
                // it meanwhile.
                synchronized (devicesQueues) {
                    Iterator iter = devicesQueues.keySet().iterator();
                    while (iter.hasNext()) {
                        Object deviceID = iter.next();
                        DeviceQueue queue = (DeviceQueue) devicesQueues.get(deviceID);
                        if (queue != null) {
                            // Only the earliest deadline is compared against the current time, so
                            // a queue is skipped until at least one of its packets is due.
                            if (queue.getMinimumAbsoluteFlowControlTimeout() <= System.currentTimeMillis()) {
                                DeviceMappings deviceMappings = DeviceMappings.getInstance();
                                String deviceIdString = (String) deviceID;
                                String pin = deviceMappings.getPin(deviceIdString, false);
                                String userId = deviceMappings.getUserId(deviceIdString, false);
                                // Each due packet is passed to cancelPackets along with the PIN
                                // and user id looked up for the device.
                                cancelPackets(deviceIdString, pin, userId, queue.getTimedOutPackets());
                                if (queue.size() == 0) {
                                    // Removal goes through the iterator; removing from the map
                                    // directly during iteration would throw
                                    // ConcurrentModificationException.
                                    iter.remove();
                                    logRemovedQueue(pin, userId);
                                }
                            }
                        }
                    }
                }
                try {
                    // The sleep happens after the lock is released, so the map is not held while
                    // idle.
                    Thread.sleep(timeToSleep);
                } catch (InterruptedException intr) {
                    interrupt();
                }
            } catch (Throwable t) {
                IPLayerLogger.logStackTraceOfThrowable(1, t);
            }
        }
        IPLayerLogger.logThreadStatus(4, Thread.currentThread().getName(),
                IPLayerLogConstants.Value_Stopped);
    }

    /**
     * Entries that are not IPLayerPacket are skipped; a null or empty array does nothing. A send
     * failure throws out, leaving later packets in the array unprocessed.
     */
    public static void cancelPackets(String deviceIDString, String pin, String userId, Object[] packetsArray)
            throws IOException {
        PaneLogAttribute paneLog = new PaneLogAttribute();
        IPLayerPacket aPacket = null;

        if (packetsArray != null && packetsArray.length > 0) {
            DatagramPacketSender datagramPacketSender = IPLayerSharedData.getDatagramPacketSender();
            for (int i = 0; i < packetsArray.length; i++) {
                if (packetsArray[i] instanceof IPLayerPacket) {
                    aPacket = (IPLayerPacket) packetsArray[i];
                    datagramPacketSender.send(aPacket);

                    if (paneLog == null) {
                        paneLog = new PaneLogAttribute();
                    }

                    // One pane attribute is reused and reset after each packet, so every log entry
                    // holds only that packet's fields.
                    paneLog.append(IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_CancelledPacket);
                    if (pin != null && pin.length() > 0) {
                        paneLog.append(IPLayerLogConstants.Attribute_DEVICEPIN, pin);
                    }
                    if (userId != null && userId.length() > 0) {
                        paneLog.append(IPLayerLogConstants.Attribute_USERID, userId);
                    }
                    // The raw device id is logged as the PIN only when both lookups returned null;
                    // for example, an empty PIN with a null user id logs just the event and tag.
                    if (pin == null && userId == null && deviceIDString != null) {
                        paneLog.append(IPLayerLogConstants.Attribute_DEVICEPIN, deviceIDString);
                    }
                    paneLog.append(IPLayerLogConstants.Attribute_TAG, aPacket.getID());
                    IPLayerLogger.log(4, paneLog);
                    paneLog.reset();
                }
            }
        }
        aPacket = null;
        paneLog = null;
    }

    /**
     * Logs the removal of a device's queue, adding the PIN and user id only when each is
     * non-empty.
     */
    public static void logRemovedQueue(String pin, String userId) {
        PaneLogAttribute paneLog = new PaneLogAttribute();

        paneLog.append(IPLayerLogConstants.Attribute_EVENT, IPLayerLogConstants.Value_RemovedQueue);
        if (pin != null && pin.length() > 0) {
            paneLog.append(IPLayerLogConstants.Attribute_DEVICEPIN, pin);
        }
        if (userId != null && userId.length() > 0) {
            paneLog.append(IPLayerLogConstants.Attribute_USERID, userId);
        }
        IPLayerLogger.log(4, paneLog);
        paneLog = null;
    }

}
