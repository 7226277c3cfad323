/*
 * Sends queued status packets for one SRP session on its own thread. enqueue adds non-null packets
 * to an unbounded queue, and run takes them in FIFO order and sends each through the session
 * dispatcher. The stop and stalled checks run only between takes, so a thread blocked in take
 * waits until a packet arrives or it is interrupted.
 */
package net.rim.protocol.srp.thread;

import java.util.concurrent.LinkedBlockingQueue;

import net.rim.protocol.srp.SRPSession;
import net.rim.protocol.srp.logging.LogStrings;
import net.rim.protocol.srp.logging.SrpLogger;
import net.rim.protocol.srp.packet.SrpPacket;
import net.rim.shared.service.log.LogService;

public class StatusPacketsThread extends Thread
{
    private SRPSession srp;
    private LinkedBlockingQueue statusQueue;
    
    /**
     * Leaves the session unset, and run reads the session in its loop condition.
     */
    public StatusPacketsThread() {
        super("SRPstatusPacketsThread");
        this.statusQueue = new LinkedBlockingQueue();
    }
    
    public StatusPacketsThread(final ThreadGroup group, final SRPSession srp) {
        super(group, "SRPstatusPacketsThread");
        this.srp = srp;
        this.statusQueue = new LinkedBlockingQueue();
    }
    
    public StatusPacketsThread(final SRPSession srp) {
        super("SRPstatusPacketsThread");
        this.srp = srp;
        this.statusQueue = new LinkedBlockingQueue();
    }
    
    public void enqueue(final SrpPacket srpPacket) {
        // Null packets are ignored, so every queued item is a packet.
        if (srpPacket != null) {
            this.statusQueue.add(srpPacket);
        }
    }
    
    @Override
    public void run() {
        SrpLogger.logThreadStatus(LogService.LEVEL_DEBUG, this.getName(), LogStrings.STARTED_KEY);
        while (!SRPSession.isLayerStopping() && !this.srp.isStalled()) {
            try {
                final SrpPacket packet = (SrpPacket)this.statusQueue.take();
                this.srp.getDispatcher().sendPacket(packet);
            }
            catch (InterruptedException ex) {
                // Clears the interrupt flag; the loop then re-checks the stop and stalled
                // conditions before taking again.
                this.interrupted();
            }
            catch (Throwable t) {
                SrpLogger.logStackTraceOfThrowable(LogService.LEVEL_ERROR, t);
            }
        }
        SrpLogger.logThreadStatus(LogService.LEVEL_DEBUG, this.getName(), LogStrings.STOPPED_KEY);
    }
}
