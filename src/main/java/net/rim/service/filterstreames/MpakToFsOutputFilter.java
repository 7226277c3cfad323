/*
 * Converts each mpak Packet written to it into a PacketBuffer and forwards it. The header holds
 * the receiver id's bytes and the data holds the whole serialized packet. FsInputFilter later
 * reads that header back as the address.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.fslayer.PacketBuffer;
import net.rim.protocol.mpaklayer.packet.Packet;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class MpakToFsOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) throws IOException {
	Packet packet = (Packet) obj;
	PacketBuffer buffer = new PacketBuffer();
	byte[] bsReceiver = packet.getReceiver().asByteArray();

	byte[] bsSender = packet.asByteArray();

	buffer.setHeader(bsReceiver);
	buffer.setData(bsSender);
	getServiceToServicePipedOutputStream().writeObject(buffer);
    }
}
