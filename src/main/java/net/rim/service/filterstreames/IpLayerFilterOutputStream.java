package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.control.NullPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.utility.text.Text;

/**
 * Output stream that converts IP layer packets into GME higher layer packets.
 */
public class IpLayerFilterOutputStream
    extends ServiceToServiceFilterOutputStream {

    /**
     * Writes a packet to the service to service pipe for a consumer thread
     * to read.
     * @param packet The <code>Object</code> packet to write.
     */
    @Override
    public void writePacket(Object packet) throws IOException {
        IPLayerPacket ipPacket = (IPLayerPacket) packet;
        HigherLayerPacket outPacket = null;
        String deviceIdentification =
            ipPacket.getDeviceIdentificationString();
         // get the correct case for the UNIQUE PIN.
        if ((deviceIdentification.length()) > 0
                && (deviceIdentification.charAt(0) == 'u')) {
            StringBuffer sb =
                new StringBuffer(deviceIdentification.substring(1));
            sb.insert(0, 'U');
            deviceIdentification = sb.toString();
        }

        // The source service id goes into the trailer. A NullPacket is sent with a null payload
        // rather than its bytes.
        outPacket = new HigherLayerPacket(
            0, // protocol version
            new byte[0], // signature
            deviceIdentification.getBytes(), // destination
            false, // compressed
            ipPacket.getID(), // transaction id
            getSourceServiceId().getBytes(), // trailer
            ( ipPacket instanceof NullPacket ? null : ipPacket.toByteArray() ) ); // payload;

        // The GUID is carried in the checksum field only when it is non-null and non-empty.
        if (!Text.isNullOrEmpty(ipPacket.getGuid())) {
            outPacket.setChecksum(ipPacket.getGuid().getBytes());
        }

        outPacket.setUsePushBack(ipPacket.getUsePushBack());
        outPacket.setLowerLayerId(ipPacket.getLowerLayerId());
        // The absolute flow control timeout travels in the timestamp field.
        outPacket.setTimestamp(ipPacket.getAbsoluteFlowControlTimeout());
        getServiceToServicePipedOutputStream().writeObject(outPacket);
    }
}
