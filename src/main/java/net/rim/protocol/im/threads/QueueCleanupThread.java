/*
 * Once a minute while the layer runs, walks the device queue map under its monitor and removes
 * each queue whose start time is at least the flow-control timeout old. Before a queue is removed,
 * each pending DeviceRequest in it is removed from the manager by id, sent to the status listener,
 * and logged as cancelled when logging is on. Other pending objects go away with the queue. The
 * timeout is read once at construction.
 */
package net.rim.protocol.im.threads;

import java.util.Iterator;
import java.util.Map;

import net.rim.device.im.packet.DeviceRequest;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.queue.DeviceQueue;
import net.rim.protocol.im.queue.MessageQueueManager;
import net.rim.utility.jobpool.LoggingThreadGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Removes device queues that have existed longer than the flow control
 * timeout and cancels the device requests still pending in them.
 */
public class QueueCleanupThread extends Thread {
    private long timeoutMillis;
    private long sleepMillis;
    private PaneLogAttribute logAttribute;

    /**
     * The no-argument form creates its own logging thread group for this thread.
     */
    public QueueCleanupThread() {
        super(
            new LoggingThreadGroup("QueuesManagerGroup"),
            "QueuesManager");
        initialize();
    }
    
    public QueueCleanupThread(ThreadGroup group, String name) {
        super(group, name);
        initialize();
    }
    
    private void initialize() {
        // Read once, so a later change to flowControlTimeout does not affect this thread.
        timeoutMillis = IMLayerSettings.flowControlTimeout;
        logAttribute = new PaneLogAttribute();
    }

    private void logRemoval(String deviceID) {
        logAttribute.appendPair(LogTags.EVENT_KEY, LogTags.REMOVED_QUEUE);
        logAttribute.appendPair(LogTags.DEVICE_PIN, deviceID);

        Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();
    }

    @Override
    public void run() {
        Logger2.logThreadStatus(
            LogService.LEVEL_DEBUG,
            Thread.currentThread().getName(),
            LogTags.STARTED);
        // With a fixed 60000 ms sweep, a queue can outlive the timeout by up to a minute. For
        // example, with a 300000 ms timeout, a queue created just after a sweep is removed between
        // 300000 and 360000 ms after it started.
        sleepMillis = 60000;


        MessageQueueManager manager = IMLayerSettings.getDeviceQueue();
        // The map reference is taken once; removals through its key set iterator change this same
        // map.
        Map queues = manager.getQueues();

        while (!IMLayerSettings.isLayerStopping()) {
            try {
                // The lock excludes only other code that synchronizes on this same map object.
                synchronized (queues) { // grab the lock so we don't iterate as the queue changes
                    DeviceQueue dq = null;
                    Iterator it = queues.keySet().iterator();
                    Object[] pendingData;

                    while (it.hasNext()) {
                        String deviceID = (String) it.next();
                        dq = (DeviceQueue) queues.get(deviceID);

                        // Age is measured from the queue's start time. For example, with a timeout
                        // of 300000, a queue started 310000 ms ago is removed even if it received
                        // traffic recently.
                        if (dq != null
                            && (System.currentTimeMillis() - dq.getStartTime())
                                >= timeoutMillis) {
                            // Take the pending packets
                            pendingData = dq.takePending();

                            // Cancel the messages with the queue
                            PacketSender listener = IMLayerSettings.getStatusListener();
                            DeviceRequest dRequest = null;

                            // A null or empty pending array cancels nothing, but the queue is
                            // still removed below.
                            if (pendingData != null && pendingData.length > 0)
                                for (int i = 0; i < pendingData.length; i++) {
                                    if (pendingData[i] instanceof DeviceRequest) {
                                        dRequest = (DeviceRequest) pendingData[i];
                                        // The id is removed from the manager before the request is
                                        // handed to the status listener.
                                        manager.removeMessage(dRequest.getId());
                                        listener.send(dRequest);

                                        if (IMLayerSettings.isLogging()) {
                                            logAttribute.appendPair(
                                                LogTags.EVENT_KEY,
                                                LogTags.CANCELLED_PACKET);
                                            logAttribute.appendPair(
                                                LogTags.DEVICE_PIN,
                                                deviceID);
                                            // The id is logged as unsigned hex, the same way
                                            // PacketStatusThread logs it.
                                            logAttribute.appendPair(
                                                LogTags.TAG,
                                                Long
                                                    .toHexString(
                                                        dRequest.getId() & 0xFFFFFFFFL)
                                                    .toUpperCase());

                                            Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
                                            logAttribute.reset();
                                        }
                                    }
                                }

                            // Remove the device's queue
                            it.remove();

                            if (IMLayerSettings.isLogging()) {
                                logRemoval(deviceID);
                            }
                        }
                    }
                }

                try {
                    // The sleep happens outside the synchronized block, so the map is not locked
                    // while this thread waits.
                    Thread.sleep(sleepMillis);
                } catch (InterruptedException e) {
                    // Only sets the interrupt flag again; the loop stops only when the layer
                    // stops.
                    interrupt();
                }
            } catch (Throwable e) {
                // If an error is thrown during the sweep, the sleep is skipped and the next sweep
                // starts at once.
                Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
            }
        }

        Logger2.logThreadStatus(
            LogService.LEVEL_DEBUG,
            Thread.currentThread().getName(),
            LogTags.STOPPED);

    }
}
