package net.rim.protocol.smp.thread;

import java.util.Enumeration;

import net.rim.protocol.smp.SmpProtocol;
import net.rim.protocol.smp.SmpSharedData;
import net.rim.protocol.smp.exception.SmpException;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.service.ServicePipes;

/**
 * This thread listen for packets coming from the Client Interface upper layer
 */
public class ListenForHigherPackets extends ListenForPacketsBase {

    /**
     * Constructor
     *
     * @param threadGroup the thread group
     * @param threadName  the thread name
     * @throws SmpException on error
     */
    public ListenForHigherPackets(ThreadGroup threadGroup, String threadName) throws SmpException {
        // The pipe direction is the reverse of ListenForClientsPackets: input comes from the
        // higher service and output goes to the lower one.
        super(threadGroup, threadName);
    }

    /**
     * Initialize the object.
     *
     * @throws SmpException on error
     */
    protected void initialize() throws SmpException {
        try {
            SmpProtocol smpProtocol = SmpSharedData.getProtocol();

            // Both key sets are fetched before any pipe is built, so a failure in either lookup
            // aborts initialization before any stream is assigned.
            Enumeration esmes = smpProtocol.getDownstreamPipes().keys();
            Enumeration routers = smpProtocol.getUpstreamPipes().keys();

            // there should be only one key
            if (routers != null) {
                // Only the first higher-service key is read. With none, filterIn stays null.
                if (routers.hasMoreElements()) {
                    String routerName = (String) routers.nextElement();
                    ServicePipes servicePipes = new ServicePipes(smpProtocol, routerName);
                    if (servicePipes != null) {
                        this.filterIn = servicePipes.getServicetoServiceFilterInputStream();
                    }
                }
            }

            // there should be only one key
            if (esmes != null) {
                // Only the first lower-service key is read. With none, filterOut stays null and
                // write() drops every packet.
                if (esmes.hasMoreElements()) {
                    String esmeName = (String) esmes.nextElement();
                    ServicePipes servicePipes = new ServicePipes(smpProtocol, esmeName);
                    if (servicePipes != null) {
                        this.filterOut = servicePipes.getServiceToServiceFilterOutputStream();
                    }
                }
            }
        } catch (Throwable t) {
            // Only the cause's text survives in the SmpException.
            throw new SmpException(t.toString());
        }
    }

    /**
     * Process packet
     *
     * @param packet SmpPacket to process.
     */
    public void processPacket(SmpPacket packet) {
        // packet from the upper layer is passed to the lower layer
        write(packet);
    }
}
