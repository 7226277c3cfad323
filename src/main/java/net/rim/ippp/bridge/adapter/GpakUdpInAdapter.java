/*
 * Reads a GpakDatagram and parses its data into a GpakPacket. It stamps the datagram's address
 * onto the packet, releases the datagram and returns the packet.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.ReaderAdapter;
import net.rim.ippp.gateway.core.protocol.gpak.GpakDatagram;
import net.rim.ippp.gateway.core.protocol.gpak.packet.GpakPacket;

public class GpakUdpInAdapter extends ReaderAdapter {
    private GpakDatagram datagram;

    public GpakUdpInAdapter() throws Throwable {}

    @Override
    public Object read() throws IOException {
        datagram = (GpakDatagram) getInput().readObject();
        GpakPacket packet = GpakPacket.parse(datagram.getData());
        packet.setAddress(datagram.getAddress());
        // Release comes after parse and setAddress, which are the last uses of the datagram.
        // Clearing the field then drops the reference.
        datagram.release();
        datagram = null;
        return packet;
    }
}
