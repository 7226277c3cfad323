/*
 * Reads lower layer packets from the service to service pipe and parses their data into IP layer
 * packets, copying over the lower layer id, a lower-cased device id and the packet id.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.iplayer.LowerLayerPacket;
import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactory;
import net.rim.service.ServiceToServiceFilterInputStream;
import net.rim.utility.formatting.HexDumper;
import net.rim.shared.service.log.LogService;

/**
 * Input stream that converts lower layer packets into IP layer packets.
 */
public class IpLayerFilterInputStream
    extends ServiceToServiceFilterInputStream {

    /** 
     * Read the packet read from the service to service pipe.
     * @return The <code>Object</code> returned reading from the pipe.
     */
    @Override
    public Object readPacket() throws IOException {

        LowerLayerPacket lowerLayerPacket =
            (LowerLayerPacket) getServiceToServicePipedInputStream().readObject();
        IPLayerPacket packet = null;
        try {
            // A parse failure is logged with the device id, packet id and a hex dump of the raw
            // bytes, then rethrown, so no packet is returned.
            packet = IPLayerPacketFactory.create(lowerLayerPacket.getData());
        } catch (IOException e) {
            byte[] tempArray = lowerLayerPacket.getData();
            HexDumper hd = new HexDumper(tempArray);
            LogHelper.log(
                LogService.LEVEL_ERROR,
                "DEVICEID=" + lowerLayerPacket.getDeviceIdentification() + ",ID="
                    + lowerLayerPacket.getID() + ",HEX=" + hd.toString());
            throw (e);
        }
        packet.setLowerLayerId(lowerLayerPacket.getLowerLayerId());
        // Device ids are lower-cased here; the IP layer output stream turns a leading 'u' back
        // into 'U'.
        packet.setDeviceIdentificationString(lowerLayerPacket.getDeviceIdentification().toLowerCase());
        packet.setID(lowerLayerPacket.getID());
        return packet;
    }
}
