package net.rim.ippp.proxy.core.protocol.smpp.engine;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.smpp.SmppSessionState;
import net.rim.ippp.udp.log.LogKeys;
import net.rim.ippp.a.b.g.ap.logging.ProxyLog;
import net.rim.ippp.a.b.g.ap.pdu.SmppPacket;
import net.rim.protocol.smp.SmpProtocol;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * This is SMPP message sender that sends outgoing messages to GME.
 */
public class MessageSender {
    private ServiceOutputFilter connection;
    private ThreadGroup threadGroup;
    private SmpProtocol protocol;
    private boolean initialized;
    private PaneLogAttribute logAttribute;

    /**
     * Default constructor
     */
    public MessageSender() throws Throwable {
        initialize();
    }

    /**
     * Sets up the protocol, the output connection to GME and the log attribute.
     */
    private void initialize() throws Throwable {
        protocol = SmppSessionState.getProtocol();
        connection = ServiceOutputFilter.createOutput(protocol, "GME", 1);
        logAttribute = new PaneLogAttribute();
    }

    /**
     * Reuses one attribute object and resets it after each entry. It relies on send's lock so that
     * two threads never fill it at once.
     */
    private void logPacket(SmppPacket packet) {
        logAttribute.append(LogKeys.eventKey, LogKeys.sendingKey);
        packet.appendLogAttributes(logAttribute);
        ProxyLog.logAttribute(4, logAttribute);
        logAttribute.reset();
    }

    /**
     * Sends an SMPP packet to GME and logs it when logging is enabled.
     */
    public synchronized void send(SmppPacket packet) throws IOException {
        // Synchronized so that packets written by different threads, such as the queue timeout
        // monitor, do not interleave on the single GME connection.
        connection.write(packet);
        if (SmppSessionState.isLogging())
        // log it
        {
            logPacket(packet);
        }
    }
}
