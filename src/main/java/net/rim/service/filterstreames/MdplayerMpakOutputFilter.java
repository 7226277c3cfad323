/*
 * Packs each mdp-layer Packet written to it into an MpakFrame and forwards the frame. The
 * serialized packet goes in the footer, the source address in the header and the destination
 * address in the payload slot.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.packets.Packet;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class MdplayerMpakOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) throws IOException {
	Packet packet = (Packet) obj;
	net.rim.protocol.mpaklayer.MpakFrame frame = 
	    new net.rim.protocol.mpaklayer.MpakFrame();

	frame.setFooter(packet.serialize());
	frame.setHeader(packet.getSourceAddress());
	frame.setPayload(packet.getDestinationAddress());
	getServiceToServicePipedOutputStream().writeObject(frame);
    }
}
