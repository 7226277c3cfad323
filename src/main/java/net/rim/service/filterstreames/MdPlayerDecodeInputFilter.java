/*
 * Parses each MdpPacket payload into an MdpMessage and copies the packet's source and destination
 * addresses onto it, using the same steps as MdPlayerInputFilter.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mdplayer.MdpPacket;
import net.rim.protocol.mdplayer.packet.MdpMessage;
import net.rim.service.ServiceToServiceFilterInputStream;

public class MdPlayerDecodeInputFilter extends ServiceToServiceFilterInputStream {

    @Override
    public Object readPacket() throws IOException {
        MdpPacket aPacket = (MdpPacket) this.getServiceToServicePipedInputStream().readObject();
        MdpMessage aTransmittedMdPlayer = MdpMessage.parse(aPacket.getPayload());
        aTransmittedMdPlayer.setSourceAddress(aPacket.getSourceAddress());
        aTransmittedMdPlayer.setDestinationAddress(aPacket.getDestinationAddress());

        return aTransmittedMdPlayer;
    }

}
