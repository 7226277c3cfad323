package net.rim.ippp.core.base.services.srph.threads;

import java.io.InterruptedIOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.gme.message.GmeMessage;
import net.rim.ippp.a.b.g.M.messages.ReceivePacket;
import net.rim.ippp.proxy.core.srp.session.errors.StatusException;
import net.rim.ippp.core.base.services.srp.packet.Packet;
import net.rim.ippp.srp.element.ByteArrayElement;
import net.rim.ippp.srp.element.IntegerElement;
import net.rim.ippp.core.base.services.srph.ConnectionRegistry;
import net.rim.ippp.server.core.protocols.srph.logging.LogHelper;
import net.rim.ippp.server.core.protocols.srph.logging.LogTags;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * ClientPacketListener is responsible for reception of packets from the MDS and
 * forwarding them to appropriate SRPHClient instance.
 * <p>
 * Client instances are found by destination id.
 */
public class ClientPacketListener extends Thread {

    private ServiceInputFilter packetChannel;
    private ThreadGroup group;
    private PaneLogAttribute logAttribute;
    private static int maxQueueSize = 150;
    
    /**
     * Constructor.
     * 
     * @param tg
     *            thread group
     * @param name
     *            thread name
     */
    public ClientPacketListener(ThreadGroup tg, String name)
            throws StatusException {
        super(tg, name);

        long maxMem = Runtime.getRuntime().maxMemory();
        if ( maxMem >= 314572800 ) { //300MB
        	maxQueueSize = 250; 
        }        
        LogHelper.logTagged(3,"maxMem: " +maxMem + " maxQueueSize: " + maxQueueSize);
        try {
            this.group = tg;
            packetChannel = ServiceInputFilter.createInput(ConnectionRegistry
                    .getProtocol(), "GME", 1);
            initLog();
        } catch (Throwable t) {
            throw new StatusException(t.toString());
        }
    }

    /**
     * Initialize the log section.
     */
    private void initLog() throws Throwable {
        logAttribute = new PaneLogAttribute();
    }

    /**
     * Logs GME packet
     * 
     * @param m
     *            GME message to be logged
     */
    private void logPacket(GmeMessage m) {
        logAttribute.append(LogTags.eventKey, LogTags.receivingKey);
        m.describeTo(logAttribute);

        LogHelper.logAttribute(4, logAttribute);
        logAttribute.reset();
    }

    /**
     * Main loop of the thread.
     */
    @Override
    public void run() {
        LogHelper.logWithTag(4, getName(),
                LogTags.startedKey);

        // Main loop:
        while (!ConnectionRegistry.isStopping()) {
            try {
                // ========================================================
                // Process next incoming message.
                // ========================================================
                GmeMessage msg = (GmeMessage) packetChannel.read();

                if (ConnectionRegistry.isLogging()) {
                    logPacket(msg);
                }

                // Get the destination client instance, where the
                // packet should be sent to:
                String clientId = new String(msg.getContentId());
                ClientSenderThread cst = ConnectionRegistry
                        .getClient(clientId);

                if (cst != null) {
                    Packet p = new Packet();
                    p.setVersion((byte)1);
                    p.setCommand(ReceivePacket.getInstance());
                    p.addElement(new IntegerElement(msg.getTransactionId()));
                    p.addElement(new ByteArrayElement(msg.toBytes())); 
                    cst.enqueue(p);
                } else {
                    // No client registered for this destination:
                    LogHelper.logTagged(1,
                            "Unknown packet destination: " + clientId);
                }
            } catch (InterruptedIOException iox) {
                this.interrupt();
            } catch (Throwable t) {
                LogHelper.logException(1, t);
            }
        }
        LogHelper.logWithTag(4, getName(),
                LogTags.stoppedKey);
    }
}
