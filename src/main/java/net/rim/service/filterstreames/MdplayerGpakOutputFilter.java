/*
 * Splits each mdp-layer Packet written to it into PayloadParts and forwards them. The serialized
 * packet is the body, the source address the prefix and the destination address the header.
 * GpakVersionInputFilter later reads an int from that prefix and that header.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.PayloadParts;
import net.rim.protocol.mdplayer.packets.Packet;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class MdplayerGpakOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) throws IOException {
	Packet packet = (Packet) obj;
	PayloadParts pp = new PayloadParts();
	pp.setBody(packet.serialize());
	pp.setPrefix(packet.getSourceAddress());
	pp.setHeader(packet.getDestinationAddress());
	getServiceToServicePipedOutputStream().writeObject(pp);
    }
}
