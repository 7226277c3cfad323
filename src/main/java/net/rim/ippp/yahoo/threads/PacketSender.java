/*
 * Sends packets through a GmeLayer built on the shared protocol's "GME" channel and logs each
 * packet after it is sent. YahooServiceThread registers one instance through
 * YahooSharedData.setLookup, and QueueExpiryThread fetches it to return cancelled packets.
 */
package net.rim.ippp.yahoo.threads;

import java.io.IOException;

import net.rim.ippp.gateway.core.services.yahoo.logging.LogAttributeKeys;
import net.rim.ippp.gateway.core.services.yahoo.logging.LogHelper;
import net.rim.ippp.a.b.g.yahoo.YahooSharedData;
import net.rim.ippp.packet.BasePacket;
import net.rim.ippp.translation.GmeLayer;
import net.rim.protocol.yahoo.YahooProtocol;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Helper class for sending packets.
 */
public class PacketSender {

    private GmeLayer sender;
    private ThreadGroup group;
    private YahooProtocol protocol;
    private PaneLogAttribute log;
    
    public PacketSender() throws Throwable {
        init();
    }
    
    private void init() throws Throwable {
        protocol = YahooSharedData.getProtocol();
        sender = GmeLayer.create(protocol, "GME", 1);
        log = new PaneLogAttribute();
    }

    private void logSent(BasePacket packet) {
        packet.fillLogAttributes(LogAttributeKeys.sentToDeviceKey, log, 0);
        LogHelper.logAttribute(4, log);
        log.reset();
    }

    /**
     * synchronized, so the layer and the single log attribute serve one caller at a time. In debug
     * mode the packet is neither sent nor logged.
     */
    public synchronized void send(BasePacket packet) throws IOException {
        if(YahooSharedData.isDebugEnabled()) {
            return;
        }
        
        sender.send(packet);
        // Runs only if send returned normally. A packet whose send threw is not logged.
        logSent(packet);
    }
}
