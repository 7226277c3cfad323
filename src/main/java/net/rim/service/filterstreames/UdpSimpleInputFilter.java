/*
 * Reads a NamedPayload, builds a UdpPacket from its payload, sets the payload again and returns
 * it. Unlike UdpInputFilter, it ignores the name, so no destination is set.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.udplayer.NamedPayload;
import net.rim.protocol.udplayer.packet.UdpPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class UdpSimpleInputFilter extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() {
	NamedPayload np = (NamedPayload) getServiceToServicePipedInputStream()
		.readObject();
	UdpPacket packet = new UdpPacket(np.getPayload());
	packet.setPayload(np.getPayload());
	return packet;
    }
}
