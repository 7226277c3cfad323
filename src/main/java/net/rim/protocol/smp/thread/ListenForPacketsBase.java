/*
 * Base thread that reads SMP packets from filterIn, logs each one at debug level when logging is
 * on, and hands it to the subclass's processPacket, which may forward it to filterOut through
 * write. Subclasses set filterIn and filterOut in initialize. Both constructors call initialize
 * after localInit.
 */
package net.rim.protocol.smp.thread;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.exception.SmpException;
import net.rim.protocol.smp.logging.SmpLogConstants;
import net.rim.protocol.smp.logging.SmpLogger;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * base class for threads listening for client or router packets in the SMP Protocol.
 */
public abstract class ListenForPacketsBase extends Thread {
    protected ServiceToServiceFilterInputStream filterIn;
    protected ServiceToServiceFilterOutputStream filterOut;
    protected ThreadGroup parentThreadGroup;
    protected PaneLogAttribute paneLogAttribute;
    /**
     * Static, so every instance sees the value left by the most recent constructor's memory check.
     * It starts at 500.
     */
    protected static int numberOfActiveQueues = 500;

    public ListenForPacketsBase() throws SmpException {
        localInit();

        // initialize runs inside the superclass constructor, before any subclass field
        // initializers run, so it should assign only inherited fields such as filterIn and
        // filterOut.
        initialize();
    }

    public ListenForPacketsBase(ThreadGroup threadGroup, String threadName) throws SmpException {
        super(threadGroup, threadName);
        this.parentThreadGroup = threadGroup;

        // Do local init first
        localInit();

        // Do the rest of the init
        initialize();
    }

    private void localInit() {
        paneLogAttribute = new PaneLogAttribute();
        /*
         * Queue Size Option: adjusted according to the max
         * memory available to the JVM.
         */
        long maxMem = Runtime.getRuntime().maxMemory();

        // Example: a JVM with 512 MB of maximum memory (536870912 bytes) passes this
        // 314572800-byte threshold, so the value becomes 1000.
        if (maxMem >= 300 * 1024 * 1024l) {
            // over 300 MBs of memory avail
            numberOfActiveQueues = 1000;
        }

        SmpLogger.log(LogService.LEVEL_INFO, "maxMem: " + maxMem + " maxQueueSize: " + numberOfActiveQueues);
    }

    protected abstract void initialize() throws SmpException;

    protected void log(SmpPacket smpPacket) {
        paneLogAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Value_Receiving);
        smpPacket.appendLogAttributes(paneLogAttribute);
        SmpLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
        paneLogAttribute.reset();
    }

    public void run() {
        SmpLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), SmpLogConstants.Value_Started);

        // If initialize left filterIn null, the loop never runs and the thread logs its start and
        // stop straight away.
        while (filterIn != null && !SmpSharedData.isLayerStopping()) {
            try {
                // A read timeout throws InterruptedIOException, which sets this thread's interrupt
                // flag before the stopping flag is checked again. Any other failure is printed,
                // and the loop goes on to the next read.
                SmpPacket smpPacket = (SmpPacket) filterIn.readPacket();

                if (SmpSharedData.isLoggingOn()) {
                    log(smpPacket);
                }
                processPacket(smpPacket);

            } catch (InterruptedIOException interruptedIOE) {
                // Timeout occurred on Read Operation
                interrupt();
            } catch (Throwable generic) {
                // Print exception to stderr
                generic.printStackTrace();
            }
        }
        SmpLogger.logThreadStatus(LogService.LEVEL_DEBUG, getName(), SmpLogConstants.Value_Stopped);
    }

    protected abstract void processPacket(SmpPacket smpPacket);

    protected void write(SmpPacket smpPacket) {
        try {
            if (filterOut != null) {
                filterOut.writePacket(smpPacket);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
