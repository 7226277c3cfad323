package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gpaklayer.packet.Packet;
import net.rim.protocol.mdplayer.PacketData;
import net.rim.service.ServiceToServiceFilterOutputStream;

/** 
 * Output stream that converts GPAK packets into MDP packet data.
 */
public class GpakFilterOutputStream extends ServiceToServiceFilterOutputStream {

    /**
     * Write the given <code>Object</code> to the service to service pipe. A
     * consumer thread on the other end will read the data.
     * @param packet The <code>Object</code> to be written to the pipe. 
     * @throws IOException If the packet can't be written to the pipe for some
     * reason.
     */
    @Override
    public void writePacket(Object packet) throws IOException {
        PacketData outPacket = new PacketData();
        Packet gpaketStreamFrameFooter = (Packet) packet;
        // Fields are mapped by position: source into the signature, destination into the payload,
        // body into the session key. MdpPacketFilterInputStream reads this same layout back.
        outPacket.setSignature(gpaketStreamFrameFooter.getSource().asByteArray());
        outPacket.setPayload(gpaketStreamFrameFooter.getDestination().asByteArray());
        outPacket.setSessionKey(gpaketStreamFrameFooter.getPayload().toByteArray());
        getServiceToServicePipedOutputStream().writeObject(outPacket);
    }
}
