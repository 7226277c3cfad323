/*
 * Base thread for the SMPP packet pumps. Subclasses bind the input filter queue and the output
 * filter connection in loadSettings. run then reads each packet from queue, logs it as received
 * when logging is on, and hands it to processPacket. forward is the shared way to write a packet
 * to connection, and the loop continues until SmppSessionState.isVerbose() returns true.
 */
package net.rim.ippp.proxy.core.protocol.smpp.engine;

import java.io.IOException;
import java.io.InterruptedIOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.smpp.SmppSessionState;
import net.rim.ippp.smpp.errors.QueueException;
import net.rim.ippp.udp.log.LogKeys;
import net.rim.ippp.a.b.g.ap.logging.ProxyLog;
import net.rim.ippp.a.b.g.ap.pdu.SmppPacket;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class PacketProcessor extends Thread {
    public ServiceInputFilter queue;
    public ServiceOutputFilter connection;
    public static int maxQueueSize = 500;
    public ThreadGroup threadGroup;
    public PaneLogAttribute logAttribute;

    public PacketProcessor() throws QueueException {
        configureQueueSize();
        loadSettings();
    }

    /**
     * loadSettings is an overridden method called from this constructor, so it runs before any
     * subclass field initializer or constructor body and must get everything it needs from
     * SmppSessionState.
     */
    public PacketProcessor(ThreadGroup threadGroup, String name) throws QueueException {
        super(threadGroup, name);
        this.threadGroup = threadGroup;

        //size the queue for the system
        configureQueueSize();

        loadSettings();
    }

    private void configureQueueSize() {
        logAttribute = new PaneLogAttribute();

        long maxMem = Runtime.getRuntime().maxMemory();

        // The threshold is 314572800 bytes, so a 512 MB heap raises the limit to 1000 while a 256
        // MB heap leaves it at 500. Because the field is static, a raised value stays for later
        // instances.
        if (maxMem >= 300 * 1024 * 1024) //300MB or larger
        {
            maxQueueSize = 1000;
        }
        ProxyLog.logAtLevel(3, "maxMem: " + maxMem + " maxQueueSize: " + maxQueueSize);
    }

    public abstract void loadSettings() throws QueueException;

    public void logPacket(SmppPacket packet) {
        logAttribute.append(LogKeys.eventKey, LogKeys.receivingKey);
        packet.appendLogAttributes(logAttribute);
        ProxyLog.logAttribute(4, logAttribute);
        logAttribute.reset();
    }

    @Override
    public void run() {
        ProxyLog.logKeyed(4, getName(), LogKeys.startedKey);

        while (!SmppSessionState.isVerbose()) {
            try {
                SmppPacket packet = (SmppPacket) queue.read();

                if (SmppSessionState.isLogging()) {
                    logPacket(packet);
                }

                processPacket(packet);
            } catch (InterruptedIOException e) {
                // Restores the interrupt flag and goes on reading. Any other failure prints a
                // stack trace, and the loop moves on to the next packet.
                interrupt();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        ProxyLog.logKeyed(4, getName(), LogKeys.stoppedKey);
    }

    public abstract void processPacket(SmppPacket packet);

    public void forward(SmppPacket packet) {
        try {
            if (connection != null) {
                connection.write(packet);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
