/*
 * Wraps the payload of each UdpPacket written to it in a FrameFooter and forwards it. The
 * destination is not carried.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.mpaklayer.FrameFooter;
import net.rim.protocol.udplayer.packet.UdpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class UdpMpakOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) {
	UdpPacket packet = (UdpPacket) obj;
	FrameFooter footer = new FrameFooter();
	footer.setFooter(packet.getPayload());
	getServiceToServicePipedOutputStream().writeObject(footer);
    }
}
