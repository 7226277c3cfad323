/*
 * Reads a PacketBuffer from the upstream pipe and returns an fs-layer Packet whose address is the
 * buffer's header. The buffer's data goes to the constructor and is then set again.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.fslayer.PacketBuffer;
import net.rim.protocol.fslayer.packet.Packet;
import net.rim.service.ServiceToServiceFilterInputStream;

public class FsInputFilter extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() {
	PacketBuffer buffer = (PacketBuffer) getServiceToServicePipedInputStream()
		.readObject();
	Packet packet = new Packet(buffer.getData());
	packet.setAddress(buffer.getHeader());
	packet.setData(buffer.getData());
	return packet;
    }
}
