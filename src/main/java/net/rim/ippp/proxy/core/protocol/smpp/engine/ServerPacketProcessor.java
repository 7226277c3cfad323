/*
 * A PacketProcessor worker wired in the opposite direction to ClientPacketListener. It reads
 * packets from the first upstream link of the session protocol and writes each one to the first
 * downstream link. processPacket always calls forward, so when no downstream writer is bound,
 * nothing is written after the optional receive log.
 */
package net.rim.ippp.proxy.core.protocol.smpp.engine;

import java.util.Enumeration;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.smpp.SmppSessionState;
import net.rim.ippp.smpp.errors.QueueException;
import net.rim.ippp.a.b.g.ap.pdu.SmppPacket;
import net.rim.protocol.smp.SmpProtocol;

public class ServerPacketProcessor extends PacketProcessor {
    public ServerPacketProcessor(ThreadGroup threadGroup, String name) throws QueueException {
        super(threadGroup, name);
    }

    @Override
    public void loadSettings() throws QueueException {
        try {
            SmpProtocol protocol = SmppSessionState.getProtocol();

            // Get the Service channel information
            Enumeration channelKeys1 = protocol.getDownstreamLinks().keys();

            // Get the Service channel information
            Enumeration channelKeys2 = protocol.getUpstreamLinks().keys();

            if (channelKeys2 != null && channelKeys2.hasMoreElements()) {
                String stationId = (String) channelKeys2.nextElement();
                ServiceConnection streams = new ServiceConnection(protocol, stationId);
                if (streams != null) {
                    this.queue = streams.getReader();
                }
            }

            // Both enumerations are taken before either connection is built, and an empty table
            // leaves that field null.
            if (channelKeys1 != null && channelKeys1.hasMoreElements()) {
                String stationId = (String) channelKeys1.nextElement();
                ServiceConnection streams = new ServiceConnection(protocol, stationId);
                if (streams != null) {
                    this.connection = streams.getWriter();
                }
            }
        } catch (Throwable t) {
            // Any failure aborts construction as a QueueException that carries only the
            // Throwable's toString text.
            throw new QueueException(t.toString());
        }
    }

    @Override
    public void processPacket(SmppPacket packet) {
        forward(packet);
    }
}
