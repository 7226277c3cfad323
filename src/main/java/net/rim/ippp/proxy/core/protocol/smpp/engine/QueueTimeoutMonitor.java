/*
 * Background thread that expires per-PIN send windows in the shared flow-control queue. loadConfig
 * reads the timeout from the session properties and range-checks it. run then wakes every
 * checkInterval ms and locks the sink's queue map. For each window whose timestamp is at least
 * flowControlTimeout old, it removes the PIN, takes the unacknowledged packets and passes each
 * SmppPacket to the registered MessageSender. It relies on SmppSessionState already holding the
 * sink and the handler when run starts.
 */
package net.rim.ippp.proxy.core.protocol.smpp.engine;

import java.util.HashMap;
import java.util.Iterator;

import net.rim.ippp.smpp.SmppSessionState;
import net.rim.ippp.a.b.g.ap.logging.LogKeys;
import net.rim.ippp.a.b.g.ap.logging.ProxyLog;
import net.rim.ippp.a.b.g.ap.pdu.SmppPacket;
import net.rim.ippp.a.b.g.ap.queue.SendWindow;
import net.rim.ippp.app.common.util.threads.LoggingThreadGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This is the Queue Manger that cleans up queues that have been
 * flow controlled for too long.
 *
 * Queues that have timed out are removed.
 */
public class QueueTimeoutMonitor extends Thread {
    // Timeout period
    private long flowControlTimeout;
    /**
     * Milliseconds slept between scans. It is set in run as one hundredth of the timeout, not in
     * loadConfig.
     */
    private long checkInterval;
    private PaneLogAttribute logAttribute;

    public QueueTimeoutMonitor() {
        super(new LoggingThreadGroup("QueuesManagerGroup"), "QueuesManager");
        loadConfig();
    }

    public QueueTimeoutMonitor(ThreadGroup threadGroup, String name) {
        super(threadGroup, name);
        loadConfig();
    }

    private void loadConfig() {
        try {
            this.flowControlTimeout = Long.parseLong(SmppSessionState.getProperties().getProperty("SMP.queue.flowcontrol.timeout", "600000"));

            long minTime = Long.parseLong(SmppSessionState.getProperties().getProperty("SMP.queue.flowcontrol.timeout.min", "60000"));
            long maxTime = Long.parseLong(SmppSessionState.getProperties().getProperty("SMP.queue.flowcontrol.timeout.max", "1800000"));

            // Values outside the bounds fall back to the default: with the default bounds of 60000
            // and 1800000, a setting of 30000 or 3600000 becomes 600000, while 120000 is kept.
            if (flowControlTimeout < minTime || flowControlTimeout > maxTime) {
                this.flowControlTimeout = 600000;    // default is 10min
            }
        } catch (Throwable t) {
            // A non-numeric property value reaches here through NumberFormatException and also
            // gets the 10-minute default.
            this.flowControlTimeout = 600000;    // default is 10min
            ProxyLog.logException(1, t);
        }

        if (SmppSessionState.isLogging()) {
            logAttribute = new PaneLogAttribute();
        }
    }

    private void logTimeout(String devicePin) {
        logAttribute.append(LogKeys.event, LogKeys.removedQueue);
        logAttribute.append(LogKeys.devicePin, devicePin);
        ProxyLog.logAttribute(4, logAttribute);
        logAttribute.reset();
    }

    /**
     * Scans the queue for pins which have been flow controlled
     * beyond the acceptable timeout, and removes each matching
     * queue.
     */
    @Override
    public void run() {
        ProxyLog.logKeyed(4, Thread.currentThread().getName(), LogKeys.startedKey);

        // With the 600000 default this is 6000 ms, so a window is removed roughly one interval
        // after it passes the timeout. A timeout of 60000 gives 600 ms.
        this.checkInterval = flowControlTimeout / 100;
        if (checkInterval < 50) {
            checkInterval = 50;
        }

        HashMap mapOfQueues = SmppSessionState.getSink().getQueues();

        // Runs until SmppSessionState.isVerbose() returns true or the thread is interrupted.
        while (!SmppSessionState.isVerbose()) {
            try {
                // The scan holds the map's monitor for the whole pass, including the sends. It
                // removes entries only through the iterator, so the HashMap iteration stays valid.
                synchronized (mapOfQueues) {
                    Iterator PINs = mapOfQueues.keySet().iterator();
                    while (PINs.hasNext()) {
                        Object pinObject = PINs.next();
                        SendWindow sendWindow = (SendWindow) mapOfQueues.get(pinObject);

                        // Example: a window stamped at 1000 with the 600000 default expires on any
                        // pass where the clock reads 601000 or later.
                        if (sendWindow != null && System.currentTimeMillis() - sendWindow.getTimestamp() >= flowControlTimeout) {
                            Object[] array = sendWindow.takeUnacked();

                            // Remove the pin
                            PINs.remove();

                            // Only SmppPacket entries are resent, and any other objects in the
                            // unacked array are skipped.
                            if (array != null && array.length > 0) {
                                MessageSender handler = SmppSessionState.getHandler();

                                // Hand each pending packet to the message sender
                                for (int i = 0; i < array.length; i++) {
                                    if (array[i] instanceof SmppPacket) {
                                        SmppPacket smppPacket = (SmppPacket) array[i];
                                        handler.send(smppPacket);

                                        if (SmppSessionState.isLogging()) {
                                            logAttribute.append(LogKeys.event, LogKeys.cancelledPacket);
                                            logAttribute.append(LogKeys.devicePin, (String) pinObject);
                                            logAttribute.append(LogKeys.tag, smppPacket.getMessageId());
                                            ProxyLog.logAttribute(4, logAttribute);
                                            logAttribute.reset();
                                        }
                                    }
                                }
                            }

                            // Log the Queue Timeout
                            if (SmppSessionState.isLogging()) {
                                logTimeout((String) pinObject);
                            }
                        }
                    }
                }
                try {
                    Thread.sleep(checkInterval);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and ends the monitor, since every later sleep
                    // would fail at once.
                    interrupt();
                    break;
                }
            } catch (Throwable t) {
                ProxyLog.logException(1, t);
            }
        }

        ProxyLog.logKeyed(4, Thread.currentThread().getName(), LogKeys.stoppedKey);
    }
}
