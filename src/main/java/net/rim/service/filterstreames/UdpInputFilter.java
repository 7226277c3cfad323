/*
 * Reads a NamedPayload from the upstream pipe and returns a UdpPacket built from its payload. The
 * payload's name becomes the destination, and the payload is set again after construction.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.udplayer.NamedPayload;
import net.rim.protocol.udplayer.packet.UdpPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class UdpInputFilter extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() {
	NamedPayload np = (NamedPayload) getServiceToServicePipedInputStream()
		.readObject();
	UdpPacket packet = new UdpPacket(np.getPayload());
	packet.setDestination(np.getName());
	packet.setPayload(np.getPayload());
	return packet;
    }
}
