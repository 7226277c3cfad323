/*
 * Copies the data, source and destination of each outgoing MdpPacket into a new MpakDatagram and
 * sends it on the output channel.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.WriterAdapter;
import net.rim.ippp.gateway.core.protocol.mdp.packet.MdpPacket;
import net.rim.ippp.gateway.core.protocol.mpak.MpakDatagram;

public class MdpMpakOutAdapter extends WriterAdapter {
    private MpakDatagram datagram;

    public MdpMpakOutAdapter() throws Throwable {}

    @Override
    public void write(Object o) throws IOException {
        // The cast runs before the datagram is created, so a wrong type throws ClassCastException
        // first.
        MdpPacket packet = (MdpPacket) o;
        datagram = new MpakDatagram();
        byte[] payload = packet.getData();
        datagram.setData(payload);
        datagram.setSource(packet.getSource());
        datagram.setDestination(packet.getDestination());
        getOutput().send(datagram);
        // The field holds the datagram only for the span of one write.
        datagram = null;
    }
}
