/*
 * Receives packets from a "GME" channel created in the constructor and handles one packet per loop
 * pass. For a packet of a specific opcode whose session key has a connection and which carries
 * field 13, field 13 decides whether the connection starts holding packets, optionally with
 * blocked keys from field 87, or flushes what it held. The connection is then told the read is
 * finished. All other packets only go to recordStatistics. Logging of received packets shares one
 * reusable log attribute that only this thread uses.
 */
package net.rim.ippp.yahoo.threads;

import java.io.InterruptedIOException;
import java.util.Hashtable;

import net.rim.ippp.gateway.core.services.yahoo.logging.LogAttributeKeys;
import net.rim.ippp.gateway.core.services.yahoo.logging.LogHelper;
import net.rim.ippp.a.b.g.yahoo.YahooConnection2;
import net.rim.ippp.a.b.g.yahoo.YahooSharedData;
import net.rim.ippp.packet.BasePacket;
import net.rim.ippp.proxy.codec.CodedText;
import net.rim.ippp.translation.ChannelFactory;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Thread that listens for incoming packets.
 */
public class PacketReceiverThread extends Thread {

    private ChannelFactory channel;
    private PaneLogAttribute log;

    /**
     * Constructor.
     *
     * @param group - Thread group
     * @param name - Thread name
     * @exception Exception - If any throwable occured during initilization
     */
    public PacketReceiverThread(ThreadGroup group, String name) throws Exception {
        // The constructor first logs one line with the decoded text followed by
        // YahooSharedData.pollIntervalMs.
        super(group, name);

        StringBuffer buffer = new StringBuffer("Yahoo: ");
        buffer.append(LogHelper.decodeText("RECV_QUEUE_LIMIT"));

        buffer.append(YahooSharedData.pollIntervalMs);
        LogHelper.logAtLevel(3, buffer.toString());

        try {
            channel = ChannelFactory.create(YahooSharedData.getProtocol(), "GME", 1);
            initLog();
        } catch (Throwable err) { 
            // Only the text of the cause is kept. Its stack trace and type are not passed on.
            throw new Exception(err.toString());
        }
    }

    private void initLog() throws Throwable {
        log = new PaneLogAttribute();
    }

    /**
     * Fills the shared attribute and resets it after writing, so the next packet starts from an
     * empty attribute.
     */
    private void logReceived(BasePacket packet) {
        packet.fillLogAttributes(LogAttributeKeys.receivedFromDeviceKey, log, 0);
        LogHelper.logAttribute(4, log);
        log.reset();
    }

    private void logSent(BasePacket packet) {
        packet.fillLogAttributes(LogAttributeKeys.refusedKey, log, 0);
        LogHelper.logAttribute(4, log);
        log.reset();
    }

    @Override
    public void run() {
        LogHelper.logTagged(4, getName(), LogAttributeKeys.threadStartedKey);

        // Temporary buffer
        StringBuffer buffer = new StringBuffer();

        BasePacket packet;
        Hashtable connections = YahooSharedData.getConnections();

        // Run till all service is at all_offline
        while (!YahooSharedData.isOnline()) {
            try {
                // Read single packet
                packet = (BasePacket) channel.next();

                if (YahooSharedData.isLoggingEnabled()) {
                    logReceived(packet);
                }

                YahooConnection2 conn = (YahooConnection2) connections.get(packet.getSessionKey());
                if (!(conn == null || packet.getOpcode() != '\u0012')) {

                    CodedText field = packet.getField(13);

                    if (field != null) {
                        // A text of exactly "1" starts holding. Any other text, such as "0",
                        // flushes held packets.
                        if (field.text.equals("1")) {
                            // Start holding packets
                            conn.beginHold();
                            
                            // Add blocked keys
                            field = packet.getField(87);
                            if(field != null) {
                                // A field text of "a,b" becomes the keys "a" and "b".
                                conn.addBlockedKeys(field.text.split(","));
                            }
                            
                        } else {
                            // Start flushing packets
                            conn.flushHeld();
                        }

                        // Notify conn of end of packet
                        conn.finishRead();
                        // Skips recordStatistics, so these control packets are not counted.
                        continue;
                    }
                }

                // Receive packet and send statistics
                packet.recordStatistics();

            } catch (InterruptedIOException err) {
                // Sets the interrupt flag again. The loop ends only through
                // YahooSharedData.isOnline().
                interrupt();
            } catch (Throwable err) {
                LogHelper.logException(1, err);
            }
        }
        LogHelper.logTagged(4, getName(), LogAttributeKeys.threadStoppedKey);
    }
}
