package net.rim.ippp.engine.core.gateway.mail.threads;

import java.io.IOException;

import net.rim.protocol.cmimelayer.CmimePacket;
import net.rim.ippp.engine.core.gateway.mail.MessageSender;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.protocol.cmimelayer.CmimeProtocol;

/**
 * Class used as interface to the dispatch packet queue, used to send messages out to devices.
 */
public class PacketSender {

    private ServiceToServiceFilterOutputStream gmeLayer;
    private ThreadGroup group;
    private CmimeProtocol protocol;
    private boolean ready;

    /**
     * create a new sender object
     *
     * @throws Throwable
     */
    public PacketSender() throws Throwable {
        this.init();
    }

    /**
     * initialises the object by grabing protocol handle.
     *
     * @throws Throwable
     */
    private void init() throws Throwable {
        protocol = MessageSender.getProtocol();
        // Opens a separate "GME" layer handle, so MessageSender must already hold the protocol
        // when this is constructed.
        gmeLayer = ServiceToServiceFilterOutputStream.create(protocol, "GME", 1);
    }

    /**
     * sends a message out through the GME layer
     *
     * @param message GME message to send
     */
    public synchronized void send(CmimePacket message) throws IOException {
        // Synchronized so that concurrent callers pass messages through the single layer handle
        // one at a time.
        gmeLayer.writePacket(message);
    }
}
