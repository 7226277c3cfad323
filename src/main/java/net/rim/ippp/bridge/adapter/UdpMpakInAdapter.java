/*
 * Reads a UdpDatagram and builds a UdpPacket from its payload. It sets that same payload on the
 * packet, releases the datagram and returns the packet.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.ReaderAdapter;
import net.rim.ippp.gateway.core.protocol.udp.UdpDatagram;
import net.rim.ippp.gateway.core.protocol.udp.packet.UdpPacket;

public class UdpMpakInAdapter extends ReaderAdapter {
    private UdpDatagram datagram;

    public UdpMpakInAdapter() throws Throwable {}

    @Override
    public Object read() throws IOException {
        datagram = (UdpDatagram) getInput().readObject();
        UdpPacket packet = new UdpPacket(datagram.getPayload());
        packet.setPayload(datagram.getPayload());
        // Release comes after both reads of the payload, and clearing the field drops the
        // reference.
        datagram.release();
        datagram = null;
        return packet;
    }
}
