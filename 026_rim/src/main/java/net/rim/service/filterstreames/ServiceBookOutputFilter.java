/*
 * Wraps a ServiceBookPacket in a GmePacket addressed by its device id, using the request id as the
 * message id and the serialized book as the payload.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmePacket;
import net.rim.protocol.servicebookpusher.packet.ServiceBookPacket;
import net.rim.service.ServiceToServicePipedOutputStream;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class ServiceBookOutputFilter extends ServiceToServiceFilterOutputStream {

	@Override
	public void writePacket(Object packet) throws IOException {
		//Push
		try {
			ServiceToServicePipedOutputStream gmeOs =
				getServiceToServicePipedOutputStream();
			ServiceBookPacket sb = (ServiceBookPacket)packet;
			byte[] sbData = sb.asByteArray();
			
			gmeOs.writeObject(
				new GmePacket(
				0,
				new byte[0],
				sb.getDeviceIdentificationString().getBytes(),
				null,
				false,
				sb.getRequestId().intValue(),
				getSourceServiceId().getBytes(),
				sbData,
					false));
		} catch (Throwable t) {

			// Every failure, including a failed cast or a null field, is rethrown as an
			// IOException that keeps only the original's toString text, not the throwable itself.
			throw new IOException(
				t.toString());
		}
	}
}
