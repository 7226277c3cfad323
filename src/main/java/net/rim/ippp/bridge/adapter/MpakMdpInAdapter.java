/*
 * Reads an MpakDatagram and builds an MpakPacket from its data. It gives the packet a constant
 * source address, a destination cut from the datagram's stored destination, and a timestamp
 * computed from the clock. It then releases the datagram and returns the packet.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.gateway.core.bridge.ReaderAdapter;
import net.rim.ippp.gateway.core.protocol.mpak.MpakDatagram;
import net.rim.ippp.gateway.core.protocol.mpak.packet.MpakPacket;
import net.rim.ippp.gateway.core.protocol.mpak.packet.field.address.MpakAddress;
import net.rim.ippp.gateway.core.protocol.mpak.packet.field.time.MpakTimestamp;

public class MpakMdpInAdapter extends ReaderAdapter {
    private MpakDatagram datagram;

    public MpakMdpInAdapter() throws Throwable {}

    @Override
    public Object read() throws IOException {
        datagram = (MpakDatagram) getInput().readObject();
        MpakPacket packet = new MpakPacket(datagram.getData());
        // The source is the same constant address on every read, whatever the datagram carried.
        MpakAddress source = new MpakAddress(new Integer(123456));
        // The destination is the three bytes after the first byte of the stored address.
        byte[] destinationBytes = new byte[3];
        byte[] address = datagram.getDestination();
        // The stored destination needs at least four bytes; a shorter array throws
        // ArrayIndexOutOfBoundsException. For example, {a, b, c, d, e} yields {b, c, d}.
        for (int i = 0; i < 3; i++) {
            destinationBytes[i] = address[i + 1];
        }
        MpakAddress destination = new MpakAddress(destinationBytes);
        packet.setSource(source);
        packet.setDestination(destination);
        // Minutes since the Unix epoch, less a fixed offset.
        int minutes = new Long(System.currentTimeMillis() / 1000L / 60L - 7890060L).intValue();
        packet.setTimestamp(new MpakTimestamp(minutes));
        // Release comes after every read of the datagram's data and destination.
        datagram.release();
        datagram = null;
        return packet;
    }
}
