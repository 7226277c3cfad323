/*
 * Reads an IM lower layer packet from the service-to-service pipe and rebuilds an IM packet from
 * its data bytes. It copies over the device identification string, id and lower layer id, then
 * resets the incoming packet and returns the new one.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.device.apps.internal.qm.proxy.IMPacket;
import net.rim.protocol.im.IMLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class GmeToBbimFilterInputStream extends ServiceToServiceFilterInputStream {
    
    private IMLowerLayerPacket aLLPacket;
    
    public Object readPacket() throws IOException {
        
        aLLPacket = (IMLowerLayerPacket) getServiceToServicePipedInputStream().readObject();

        // Create IM Packet and set the information into the created packet
        IMPacket tempPacket = IMPacket.create(aLLPacket.getData());
        // These three values must be read from the incoming packet before the reset() call below.
        tempPacket.setDeviceIdentificationString(aLLPacket.getDeviceIdentificationString());
        tempPacket.setId(aLLPacket.getID());
        tempPacket.setLowerLayerId(aLLPacket.getLowerLayerId());

        // Reset the incoming IMLowerLayerPacket
        aLLPacket.reset();
        aLLPacket = null;
        
        return tempPacket;       
    }
}
