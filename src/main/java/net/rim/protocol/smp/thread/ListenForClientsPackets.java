package net.rim.protocol.smp.thread;

import java.util.Enumeration;

import net.rim.protocol.smp.SmpProtocol;
import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.exception.SmpException;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.service.ServicePipes;

/**
 * This class listen for client packets.
 */
public class ListenForClientsPackets extends ListenForPacketsBase {

    /**
     * Constructor
     *
     * @param threadGroup the thread group
     * @param threadName  the thread name
     * @throws SmpException on error
     */
    public ListenForClientsPackets(ThreadGroup threadGroup, String threadName) throws SmpException {
        // initialize() runs from the superclass constructor, before this constructor body and any
        // field initializers declared in this class.
        super(threadGroup, threadName);
    }

    /**
     * Initialize the class
     *
     * @throws SmpException on error
     */
    protected void initialize() throws SmpException {
        try {
            SmpProtocol smpProtocol = SmpSharedData.getProtocol();

            // Only the first lower-service key is used. If there is no key, filterIn stays null.
            Enumeration esmeKeys = smpProtocol.getDownstreamPipes().keys();
            // there should be only one key
            if (esmeKeys != null) {
                if (esmeKeys.hasMoreElements()) {
                    String esmeName = (String) esmeKeys.nextElement();
                    ServicePipes servicePipes = new ServicePipes(smpProtocol, esmeName);
                    if (servicePipes != null) {
                        this.filterIn = servicePipes.getServicetoServiceFilterInputStream();
                    }
                }
            }

            // Only the first higher-service key is used. If there is none, filterOut stays null
            // and processPacket falls back to execute().
            Enumeration routerKeys = smpProtocol.getUpstreamPipes().keys();
            // there should be only one key
            if (routerKeys != null) {
                if (routerKeys.hasMoreElements()) {
                    String routerName = (String) routerKeys.nextElement();
                    ServicePipes servicePipes = new ServicePipes(smpProtocol, routerName);
                    if (servicePipes != null) {
                        this.filterOut = servicePipes.getServiceToServiceFilterOutputStream();
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure, including a ServicePipes construction error, becomes an SmpException
            // that keeps only the cause's text.
            throw new SmpException(t.toString());
        }
    }

    /**
     * Process packet
     *
     * @param packet SmpPacket to process
     */
    public void processPacket(SmpPacket packet) {
        // client packet received
        if (filterOut != null) {
            // When a higher service exists, client packets are forwarded up to it. Otherwise the
            // packet executes itself.
            write(packet);
        } else {
            packet.execute();
        }
    }
}
