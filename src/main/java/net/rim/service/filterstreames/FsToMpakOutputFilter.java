/*
 * Wraps the data of each fs-layer Packet written to it in a FrameFooter and forwards that. No
 * other field of the packet is carried.
 */
package net.rim.service.filterstreames;

import net.rim.protocol.fslayer.packet.Packet;
import net.rim.protocol.mpaklayer.FrameFooter;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class FsToMpakOutputFilter extends ServiceToServiceFilterOutputStream {

    @Override
    public void writePacket(Object obj) {
	Packet packet = (Packet) obj;
	FrameFooter footer = new FrameFooter();
	footer.setFooter(packet.getData());
	getServiceToServicePipedOutputStream().writeObject(footer);
    }
}
