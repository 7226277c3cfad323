/*
 * Turns each outgoing GpakPacket into a new MdpDatagram and sends it. The datagram carries the
 * packet's source and destination values and its body bytes.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.gpak.packet.GpakPacket;
import net.rim.ippp.gateway.core.protocol.mdp.MdpDatagram;

public class GpakMdpOutAdapter extends WriterAdapter {
    private MdpDatagram datagram;

    public GpakMdpOutAdapter() throws Throwable {}

    @Override
    public void write(Object o) throws IOException {
        datagram = new MdpDatagram();
        GpakPacket packet = (GpakPacket) o;
        datagram.setSource(packet.getSource().getValue());
        datagram.setDestination(packet.getDestination().getValue());
        // Only the body's bytes are copied into the datagram's data.
        datagram.setData(packet.getBody().getBytes());
        getOutput().send(datagram);
        // The field holds the datagram only for the span of one write.
        datagram = null;
    }
}
