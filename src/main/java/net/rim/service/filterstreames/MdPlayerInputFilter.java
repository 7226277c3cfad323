/*
 * Decodes each MdpPacket by parsing its payload into an MdpMessage, then sets the message's source
 * and destination addresses from the packet; MdPlayerToGpakOutputFilter and
 * MdPlayerToMpakOutputFilter copy these back out.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.MdpPacket;
import net.rim.protocol.mdplayer.packet.MdpMessage;
import net.rim.service.ServiceToServiceFilterInputStream;

public class MdPlayerInputFilter extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() throws IOException {
        MdpPacket aPacket = (MdpPacket) this.getServiceToServicePipedInputStream().readObject();
        MdpMessage aTransmittedMdPlayer = MdpMessage.parse(aPacket.getPayload());
        aTransmittedMdPlayer.setSourceAddress(aPacket.getSourceAddress());
        aTransmittedMdPlayer.setDestinationAddress(aPacket.getDestinationAddress());

        return aTransmittedMdPlayer;
    }
}
