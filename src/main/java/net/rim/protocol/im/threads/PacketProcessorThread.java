/*
 * A thread that reads IM packets from an inter-service input stream and hands each one to a job
 * pool. Packets from devices that already have a session in the registry go to the default pool,
 * and all others go to a dedicated login pool. The constructor sizes both pools from ImService
 * limits and opens the stream. run starts the login pool, loops until the layer stops, and then
 * stops it. A packet that a pool does not accept runs inline on this thread. sendPacket routes
 * outgoing packets either to the status listener or to the device queue.
 */
package net.rim.protocol.im.threads;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.application.ipproxyservice.MDSMode;
import net.rim.device.im.packet.DeviceRequest;
import net.rim.device.im.packet.ImPacket;
import net.rim.device.api.util.server.DataBuffer;
import net.rim.protocol.im.IMLayerSettings;
import net.rim.protocol.im.logging.LogTags;
import net.rim.protocol.im.logging.Logger2;
import net.rim.ippp.proxy.errors.PacketTooBigException;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ServiceRegistry;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.shared.service.status.HealthMonitor;
import net.rim.utility.jobpool.JobPool;
import net.rim.utility.jobpool.JobPoolSupport;
import net.rim.utility.jobpool.PoolGroup;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

public class PacketProcessorThread extends Thread {
    private ServiceToServiceFilterInputStream packetStream;

    /**
     * A single log buffer that both logging helpers reuse; each entry is reset after it is
     * written, and only run calls the helpers.
     */
    private PaneLogAttribute logAttribute;

    /**
     * Serves packets from devices without a session; its queue length equals
     * ImService.maxSessions.
     */
    private JobPool loginPool;

    public PacketProcessorThread(ThreadGroup group, String name) {
        super(group, name);
        try {
            loginPool = new JobPool("IMLogin");
            loginPool.setPoolSize(ImService.loginPoolSize);
            loginPool.setQueueLength(ImService.maxSessions);
            loginPool.setThreadGroup(group);
            JobPoolSupport.initialize();
            PoolGroup.BMS.register(loginPool);
            // The default pool serves packets from devices that already have a session, so it is
            // sized for message traffic.
            JobPool.getDefault().setPoolSize(ImService.messagePoolSize);

            packetStream =
                ServiceToServiceFilterInputStream.create(
                    IMLayerSettings.getProtocol(),
                    "GME",
                    1);
            initialize();
        } catch (Throwable e) {
            // the constructor declares no checked exceptions, so this one is thrown unchecked
            throw sneakyThrow(new Exception(e.toString()));
        }
    }

    private void initialize() {
        logAttribute = new PaneLogAttribute();
    }

    @Override
    public void run() {
        Logger2.logThreadStatus(LogService.LEVEL_DEBUG, getName(), LogTags.STARTED);

        // Report the processor state when running in BES mode
        boolean amMDSService = MDSMode.isBES();
        // The BES flag is captured once, so the value of 0 reported at exit pairs with the value
        // of 1 reported here.
        if (amMDSService)
            HealthMonitor.getInstance().connect("BBIM_PKT_PROCESSOR_RUNNING", 0, 1);

        // The pool is started here, not in the constructor, so no login job can run before this
        // thread runs.
        loginPool.start();

        // Pool sizes are logged only at the most verbose level.
        if (Logger2.isLoggingEnabled(LogService.LEVEL_ALL)) {
            JobPool defaultPool = JobPool.getDefault();
            Logger2.log(LogService.LEVEL_ALL, "loginPoolManager: maxJobQueue =" + loginPool.getQueueLength());
            Logger2.log(LogService.LEVEL_ALL, "loginPoolManager: numberOfThreads=" + loginPool.getPoolSize());
            Logger2.log(LogService.LEVEL_ALL, "defaultJobPoolManager: maxJobQueue =" + defaultPool.getQueueLength());
            Logger2.log(LogService.LEVEL_ALL, "defaultJobPoolManager: numberOfThreads=" + defaultPool.getPoolSize());
        }

        JobPool pool = null;
        ImPacket packet = null;
        while (!IMLayerSettings.isLayerStopping()) {
            try {
                // Blocks until a packet arrives; an object that is not an ImPacket throws
                // ClassCastException, which is logged below.
                packet = (ImPacket) packetStream.readPacket();
                packet.attachConnection(this);
                // Some devices are served by the default pool, all others by the login pool
                if (ServiceRegistry
                    .hasSession(packet.getDeviceIdentificationString())) {
                    pool = JobPool.getDefault();
                } else {
                    pool = loginPool;
                }
                // When tryExecute returns false, the event is logged as DROPPED and the packet
                // then runs synchronously here, which delays the next read.
                if (!pool.tryExecute(packet)) {
                    logSentPacket(packet);
                    packet.run();
                } else {
                    logReceivedPacket(packet);
                }
                // Cleared so the finished packet is not held while the next read blocks.
                packet = null;
            } catch (InterruptedIOException e) {
                // Sets this thread's interrupt flag; the loop checks only the layer state, so
                // reading resumes.
                interrupt();
            } catch (Throwable e) {
                // Any other error is logged, and the loop moves on to the next packet.
                Logger2.logStackTraceOfThrowable(LogService.LEVEL_ERROR, e);
            }
        }
        // Only the login pool is stopped; the default pool is left as it is.
        loginPool.stop();
        Logger2.logThreadStatus(LogService.LEVEL_DEBUG, getName(), LogTags.STOPPED);

        if (amMDSService)
            HealthMonitor.getInstance().connect("BBIM_PKT_PROCESSOR_RUNNING", 0, 0);
    }

    /**
     * Ignores null. A DeviceRequest goes to the status listener with no size check. Any other
     * packet whose buffer is longer than IMLayerSettings.packetSize throws PacketTooBigException and
     * is not enqueued; a buffer of exactly that length is accepted.
     */
    public void sendPacket(ImPacket packet) throws IOException {
        if (packet == null)
            return;

        if (packet instanceof DeviceRequest)
            IMLayerSettings.getStatusListener().send(packet);
        else {
            DataBuffer out = packet.getDataBuffer();
            if (out != null && out.getLength() > IMLayerSettings.packetSize)
                throw new PacketTooBigException("PacketSize too big: " + out.getLength());
            // This is the same manager that PacketStatusThread acknowledges by id and
            // QueueCleanupThread purges.
            IMLayerSettings.getDeviceQueue().enqueue(packet);
        }
    }

    /**
     * Builds one debug entry in the shared buffer, then resets it so that pairs do not carry into
     * the next entry.
     */
    private void logReceivedPacket(ImPacket packet) {
        logAttribute.appendPair(LogTags.EVENT_KEY, LogTags.RECEIVED_FROM_DEVICE);
        packet.appendLogAttributes(logAttribute);

        Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();
    }

    /**
     * Logs the DROPPED event for a packet the pool did not accept, before run executes it inline.
     */
    private void logSentPacket(ImPacket packet) {
        logAttribute.appendPair(LogTags.EVENT_KEY, LogTags.DROPPED);
        packet.appendLogAttributes(logAttribute);

        Logger2.log(LogService.LEVEL_DEBUG, logAttribute);
        logAttribute.reset();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
