package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.PacketData;
import net.rim.protocol.mdplayer.packets.Packet;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Input stream that converts MDP packet data into MDP packets.
 */
public class MdpPacketFilterInputStream
    extends ServiceToServiceFilterInputStream {

    /**
     * Read the packet read from the service to service pipe.
     * @return The <code>Object</code> returned reading from the pipe.
     */
    @Override
    public Object readPacket() throws IOException {
        PacketData message =
            (PacketData) getServiceToServicePipedInputStream().readObject();
        
        // Reverses the PacketData layout written by GpakFilterOutputStream and
        // MpakToMdpFilterOutputStream: session key is the packet, signature the source, payload
        // the destination.
        Packet p = Packet.fromBytes(message.getSessionKey());
        p.setSourceAddress(message.getSignature());
        p.setDestinationAddress(message.getPayload());
        
        return p;
    }
}
