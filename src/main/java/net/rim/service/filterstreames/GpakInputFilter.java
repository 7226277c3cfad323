/*
 * Reads a NamedPayload from the upstream pipe and parses its data into a gpak Packet. The
 * payload's name becomes the packet's label, so the name survives into this layer.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.NamedPayload;
import net.rim.protocol.gpaklayer.packet.Packet;
import net.rim.service.ServiceToServiceFilterInputStream;

public class GpakInputFilter extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() throws IOException {
	NamedPayload np = (NamedPayload) getServiceToServicePipedInputStream()
		.readObject();
	Packet packet = Packet.fromBytes(np.getData());
	packet.setLabel(np.getName());
	return packet;
    }
}
