package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.im.IMLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class GmeToBbimFilterOutputStream extends ServiceToServiceFilterOutputStream {
    
    public GmeToBbimFilterOutputStream() throws Throwable {
        super();
    }    
    
    public void writePacket(Object aPacket) throws IOException {

        GmeHigherLayerPacket inPacket      = (GmeHigherLayerPacket)aPacket;          
        final IMLowerLayerPacket lowerLayerPacket = new IMLowerLayerPacket();

        // Copy the data from the GmeHigherLayerPacket 

        lowerLayerPacket.setData(inPacket.get_data());        
        
        // new String(byte[]) decodes with the platform default charset, matching the getBytes()
        // encoding used when the GME packet was built.
        String source = new String(inPacket.get_source());

        lowerLayerPacket.setID(inPacket.get_transactionIdentifier());

        // Use the GME source as the device identification string
        lowerLayerPacket.setDeviceIdentificationString(source);

        // Keeps the lower-layer id, so GmeToBbimFilterInputStream can copy it onto the rebuilt
        // IMPacket.
        lowerLayerPacket.setLowerLayerId(inPacket.getLowerLayerId());
        
        // Send the IM layer packet out
        getServiceToServicePipedOutputStream().writeObject(lowerLayerPacket);
        
    } // end of writePacket
} // end class
