/*
 * Copies the data and address of each outgoing GpakPacket into a new UdpDatagram and sends that to
 * the output channel.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.gpak.packet.GpakPacket;
import net.rim.ippp.gateway.core.protocol.udp.UdpDatagram;

public class GpakUdpOutAdapter extends WriterAdapter {
    private UdpDatagram datagram;

    public GpakUdpOutAdapter() throws Throwable {}

    @Override
    public void write(Object o) throws IOException {
        // The cast runs before the datagram is created, so a wrong type fails before any datagram
        // exists.
        GpakPacket packet = (GpakPacket) o;
        datagram = new UdpDatagram();
        datagram.setPayload(packet.getData());
        datagram.setAddress(packet.getAddress());
        getOutput().send(datagram);
        // The field holds the datagram only for the span of one write.
        datagram = null;
    }
}
