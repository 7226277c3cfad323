/*
 * Output filter that converts each GmeHigherLayerPacket into an SmpPacket and writes it to the
 * service-to-service pipe. The packet's data becomes the SmpPacket payload, its source becomes the
 * device identification string and its transaction identifier becomes the packet ID.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.service.ServiceToServicePipedOutputStream;

public class GmePacketWriter extends ServiceToServiceFilterOutputStream {
	public GmePacketWriter() throws Throwable {}

	public void writePacket(Object object) throws IOException {
		// Any object that is not a GmeHigherLayerPacket fails here with ClassCastException, before
		// anything is written.
		GmeHigherLayerPacket packet = (GmeHigherLayerPacket) object;
		ServiceToServicePipedOutputStream output = getServiceToServicePipedOutputStream();
		SmpPacket smpPacket = new SmpPacket(packet.get_data());

		smpPacket.setDeviceIdentificationString(new String(packet.get_source()));
		smpPacket.setPacketID(packet.get_transactionIdentifier());
		output.writeObject(smpPacket);
	}
}
