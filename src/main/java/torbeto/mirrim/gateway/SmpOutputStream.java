/*
 * Output filter that turns each SmpPacket it receives into a GmeHigherLayerPacket flagged FLAG_32
 * and writes it to the piped stream. Any other object is dropped without an error.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.smp.packet.SmpEmpty;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class SmpOutputStream extends ServiceToServiceFilterOutputStream{

	public SmpOutputStream() throws Throwable {
	}

	public void writePacket(Object object) throws IOException {
		if (object instanceof SmpPacket) {
			SmpPacket smpPacket = (SmpPacket) object;
			
			
			
			// getBytes() encodes the device id and source service id in the platform default
			// charset. An SmpEmpty is sent with a null payload instead of its serialized bytes.
			GmeHigherLayerPacket gmeHigherLayerPacket = new GmeHigherLayerPacket(
					GmeConstants.FLAG_32,
					new byte[0],
					smpPacket.getDeviceIdentificationString().getBytes(),
					false,
					smpPacket.getPacketID(),
					getSourceServiceId().getBytes(),
					(object instanceof SmpEmpty) ? null : smpPacket.asByteArray());
			getServiceToServicePipedOutputStream().writeObject(gmeHigherLayerPacket);
		}
	}
}
