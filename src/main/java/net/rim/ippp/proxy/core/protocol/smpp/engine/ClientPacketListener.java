/*
 * A PacketProcessor worker that reads SMPP packets from the first downstream link of the session
 * protocol and writes them to the first upstream link. Its loadSettings runs inside the
 * PacketProcessor constructor, so queue and connection are bound before the thread starts.
 * processPacket then forwards each packet that the inherited run loop reads, or calls the packet's
 * own deliver when no upstream writer was bound.
 */
package net.rim.ippp.proxy.core.protocol.smpp.engine;

import java.util.Enumeration;

import net.rim.ippp.bridge.ServiceConnection;
import net.rim.ippp.smpp.SmppSessionState;
import net.rim.ippp.smpp.errors.QueueException;
import net.rim.ippp.a.b.g.ap.pdu.SmppPacket;
import net.rim.protocol.smp.SmpProtocol;

public class ClientPacketListener extends PacketProcessor {
    public ClientPacketListener(ThreadGroup threadGroup, String name) throws QueueException {
        super(threadGroup, name);
    }

    @Override
    public void loadSettings() throws QueueException {
        try {
            SmpProtocol protocol = SmppSessionState.getProtocol();

            // Get the Service channel information
            Enumeration channelKeys = protocol.getDownstreamLinks().keys();

            // Only the first key of each link table is used, and an empty table leaves that field
            // null.
            if (channelKeys != null && channelKeys.hasMoreElements()) {
                String stationId = (String) channelKeys.nextElement();
                ServiceConnection streams = new ServiceConnection(protocol, stationId);
                if (streams != null) {
                    this.queue = streams.getReader();
                }
            }

            // Get the Service channel information
            Enumeration channelKeys1 = protocol.getUpstreamLinks().keys();

            if (channelKeys1 != null && channelKeys1.hasMoreElements()) {
                String stationId = (String) channelKeys1.nextElement();
                ServiceConnection streams = new ServiceConnection(protocol, stationId);
                if (streams != null) {
                    this.connection = streams.getWriter();
                }
            }
        } catch (Throwable t) {
            // Any failure, including one from the ServiceConnection constructor, aborts
            // construction as a QueueException that carries only the Throwable's toString text.
            throw new QueueException(t.toString());
        }
    }

    @Override
    public void processPacket(SmppPacket packet) {
        if (connection != null) {
            forward(packet);
        } else {
            packet.deliver();
        }
    }
}
