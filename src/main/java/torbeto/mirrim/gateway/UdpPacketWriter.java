/*
 * Output filter that copies a PacketEnvelope's token text and token bytes into a new zzwy and
 * writes it to the service-to-service pipe.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.udplayer.zzwy;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class UdpPacketWriter extends ServiceToServiceFilterOutputStream {
	private zzwy packet;

	public UdpPacketWriter() throws Throwable {}

	public void writePacket(Object packet) throws IOException {
		// A non-PacketEnvelope argument throws ClassCastException before any zzwy is built.
		PacketEnvelope p = (PacketEnvelope) packet;
		this.packet = new zzwy();
		this.packet.z$x(p.getTokenText());
		this.packet.w$x(p.getTokenBytes());
		getServiceToServicePipedOutputStream().writeObject(this.packet);
		// Cleared after each write, so the field holds a packet only during writePacket.
		this.packet = null;
	}
}
