/*
 * Holds what the MSP service versions share. getInstance always hands out the msp30 singleton, and
 * session creation in this class refuses every client. One scheduler is created on first use and
 * then shared by the delayed jobs.
 */
package net.rim.protocol.im.service.msp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import net.rim.protocol.im.logging.Logger2;
import net.rim.protocol.im.service.ImService;
import net.rim.protocol.im.service.ImServiceSession;
import net.rim.protocol.im.service.msp30.Msp30Service;
import net.rim.protocol.im.threads.PacketProcessorThread;
import net.rim.shared.service.log.LogService;

/**
 * The live messaging (MSP) service that the registry loads for the "msp" feature. The protocol
 * versions extend it; the one in use is msp30.
 */
public abstract class MspService extends ImService {

    private ScheduledExecutorService scheduler;

    protected MspService(String type, String version) {
        super(type, version);
    }

    /**
     * The registry's entry point.
     */
    public static MspService getInstance() {
        return Msp30Service.getInstance();
    }

    /**
     * Clients older than the minimum version of the protocol in use get no session: no older
     * protocol session stands in this server.
     */
    @Override
    protected ImServiceSession createSessionCallback(String lowerLayerSessionId, String sessionId, PacketProcessorThread pktProcessorThread, int version) {
        if (Logger2.isEnabled(LogService.LEVEL_DEBUG)) {
            Logger2.log(LogService.LEVEL_DEBUG, "MSP client version " + version + " is not supported: " + sessionId);
        }
        // Returns null for every version and logs the refusal only when debug logging is enabled.
        return null;
    }

    /**
     * The scheduler shared by the service's delayed jobs, with improxy.ThreadPool.Scheduled
     * threads.
     */
    public synchronized ScheduledExecutorService getScheduler() {
        // The method is synchronized, so the first caller builds the pool, sized by
        // scheduledPoolSize, and every later caller gets that same instance.
        if (scheduler == null) {
            scheduler = Executors.newScheduledThreadPool(scheduledPoolSize);
        }
        return scheduler;
    }
}
