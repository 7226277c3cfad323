/*
 * Writes SMP packets to an outgoing service-to-service stream created toward the "GME" service of
 * the shared protocol. When shared logging is on, it also logs each sent packet at debug level
 * through one reused log attribute. All setup happens in the constructor, so a failure to get the
 * protocol or to create the stream surfaces there.
 */
package net.rim.protocol.smp.thread;

import java.io.IOException;

import net.rim.protocol.smp.SmpProtocol;
import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.logging.SmpLogConstants;
import net.rim.protocol.smp.logging.SmpLogger;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.shared.service.log.LogService;

/**
 * Can send a packet to the lower layer
 */
public class DatagramPacketSender {
    private ThreadGroup parentThreadGroup;
    private ServiceToServiceFilterOutputStream outputStream;
    private boolean packetsBeingProcessed;
    private PaneLogAttribute paneLogAttribute;
    private SmpProtocol smpProtocol;

    public DatagramPacketSender() throws Throwable {
        initialize();
    }

    private void initialize() throws Throwable {
        smpProtocol = SmpSharedData.getProtocol();
        outputStream = ServiceToServiceFilterOutputStream.create(smpProtocol, "GME", 1);
        paneLogAttribute = new PaneLogAttribute();
    }

    private void log(SmpPacket smpPacket) {
        paneLogAttribute.append(SmpLogConstants.Attribute_EVENT, SmpLogConstants.Value_Sending);
        smpPacket.appendLogAttributes(paneLogAttribute);
        SmpLogger.log(LogService.LEVEL_DEBUG, paneLogAttribute);
        paneLogAttribute.reset();
    }

    /**
     * Synchronized so that concurrent callers neither interleave writes on the one stream nor
     * share the log attribute between append and reset. The packet is logged only after
     * writePacket returns, so a write that throws IOException leaves no log entry.
     */
    public synchronized void send(SmpPacket smpPacket) throws IOException {
        outputStream.writePacket(smpPacket);
        if (SmpSharedData.isLoggingOn()) {
            log(smpPacket);
        }
    }
}
