/*
 * Reads PayloadParts from the upstream pipe and builds a DataPacket from the body. It decodes a
 * big-endian int from the start of the prefix and one from the start of the header, and stores
 * them as the packet's source and destination. The version field is set to 16 whatever the decoded
 * version is.
 */
package net.rim.service.filterstreames;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.gpaklayer.PayloadParts;
import net.rim.protocol.gpaklayer.packet.DataPacket;
import net.rim.protocol.gpaklayer.sized.IntegerPayload;
import net.rim.service.ServiceToServiceFilterInputStream;

public class GpakVersionInputFilter extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() throws IOException {
	PayloadParts pp = (PayloadParts) getServiceToServicePipedInputStream()
		.readObject();
	DataPacket packet = new DataPacket(pp.getBody());
	DataInputStream dis = new DataInputStream(new ByteArrayInputStream(pp
		.getPrefix()));
	// readInt needs four bytes. A prefix or header shorter than that throws EOFException, which
	// leaves through the declared IOException.
	Integer version = new Integer(dis.readInt());
	dis = new DataInputStream(new ByteArrayInputStream(pp.getHeader()));
	Integer type = new Integer(dis.readInt());

	IntegerPayload versionPayload = new IntegerPayload(version);
	IntegerPayload typePayload = new IntegerPayload(type);

	packet.setVersion(16);
	packet.setSource(versionPayload);
	packet.setDestination(typePayload);
	return packet;
    }
}
