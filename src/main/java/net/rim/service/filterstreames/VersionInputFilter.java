/*
 * Builds a GpakVersionMessage from each GpakPacket payload, sets its version, and turns the
 * packet's source and destination addresses into instance ids.
 */
package net.rim.service.filterstreames;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.gpaklayer.GpakPacket;
import net.rim.protocol.gpaklayer.packet.GpakVersionMessage;
import net.rim.protocol.gpaklayer.packet.field.id.GpakInstanceId;
import net.rim.service.ServiceToServiceFilterInputStream;

public class VersionInputFilter extends ServiceToServiceFilterInputStream {

	@Override
	public Object readPacket() throws IOException {
		GpakPacket aPacket = (GpakPacket)getServiceToServicePipedInputStream().readObject();

		GpakVersionMessage aVersionMessage = new GpakVersionMessage(aPacket.getPayload());

		DataInputStream empinstSer = new DataInputStream(
				new ByteArrayInputStream (aPacket.getSourceAddress()));
		// readInt takes the first 4 bytes big-endian, so {0x00,0x00,0x01,0x02} gives 258; fewer
		// than 4 bytes throws EOFException, and any bytes past the fourth are ignored.
		Integer empinstSerInt = new Integer(empinstSer.readInt());

		DataInputStream appinstSer = new DataInputStream(
				new ByteArrayInputStream (aPacket.getDestinationAddress()));
		Integer appinstSerInt = new Integer(appinstSer.readInt());

		GpakInstanceId empinst = new GpakInstanceId(empinstSerInt);
		GpakInstanceId appinst = new GpakInstanceId(appinstSerInt);

		// The version is set to 16 whatever the payload carried.
		aVersionMessage.setVersion(16);
		aVersionMessage.setSourceId(empinst);
		aVersionMessage.setDestinationId(appinst);

		return aVersionMessage;

	}
}
