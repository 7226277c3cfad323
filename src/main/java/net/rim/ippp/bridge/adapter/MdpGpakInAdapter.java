/*
 * Reads an MdpDatagram and parses its data into an MdpPacket. It copies the datagram's source and
 * destination onto the packet, releases the datagram and returns the packet.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.ReaderAdapter;
import net.rim.ippp.gateway.core.protocol.mdp.MdpDatagram;
import net.rim.ippp.gateway.core.protocol.mdp.packet.MdpPacket;

public class MdpGpakInAdapter extends ReaderAdapter {
    private MdpDatagram datagram;

    public MdpGpakInAdapter() throws Throwable {}

    @Override
    public Object read() throws IOException {
        datagram = (MdpDatagram) getInput().readObject();
        MdpPacket packet = MdpPacket.parse(datagram.getData());
        packet.setSource(datagram.getSource());
        packet.setDestination(datagram.getDestination());
        // Release follows the last use of the datagram, and clearing the field means no reference
        // outlives the call.
        datagram.release();
        datagram = null;
        return packet;
    }
}
