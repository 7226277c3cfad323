/*
 * Serializes each gpak Packet written to it into a udp-layer NamedPayload and forwards it. The
 * packet's label becomes the name, mirroring the name-to-label step GpakInputFilter does on the
 * way in.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.packet.Packet;
import net.rim.protocol.udplayer.NamedPayload;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class GpakUdpOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) throws IOException {
	Packet packet = (Packet) obj;
	NamedPayload np = new NamedPayload();
	np.setName(packet.getLabel());
	np.setPayload(packet.asByteArray());
	getServiceToServicePipedOutputStream().writeObject(np);
    }
}
