/*
 * Reads an IP layer lower layer packet from the service-to-service pipe and has
 * IPLayerPacketFactory build an IP layer packet from its data. It copies over the lower layer id,
 * the lower-cased device identification string and the id, then resets the incoming packet and
 * returns the new one.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.iplayer.IPLayerLowerLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactory;
import net.rim.service.ServiceToServiceFilterInputStream;

public class GmeToIpppFilterInputStream extends ServiceToServiceFilterInputStream {
    
    private IPLayerLowerLayerPacket aIPLayerLowerLayerPacket;

    public GmeToIpppFilterInputStream() throws Throwable {
    }

    public Object readPacket() throws IOException {
        
        aIPLayerLowerLayerPacket = (IPLayerLowerLayerPacket) getServiceToServicePipedInputStream().readObject();

    // Create IP Packet and set the information into the created packet
    IPLayerPacket tempPacket = IPLayerPacketFactory.create(aIPLayerLowerLayerPacket.getData());

    tempPacket.setLowerLayerId(aIPLayerLowerLayerPacket.getLowerLayerId());
    // toLowerCase uses the default locale, so any upper-case letters in the device string are lost
    // here.
    tempPacket.setDeviceIdentificationString(aIPLayerLowerLayerPacket.getDeviceIdentficationString().toLowerCase());
        tempPacket.setID(aIPLayerLowerLayerPacket.getID());
    
        // Reset the incoming IPLayerLowerLayerPacket
        aIPLayerLowerLayerPacket.reset();
        aIPLayerLowerLayerPacket = null;
        
        return tempPacket;
    
    }

}
