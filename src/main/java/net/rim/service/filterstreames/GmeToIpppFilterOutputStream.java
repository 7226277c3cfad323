/*
 * Converts each GME higher layer packet written here into a new IP layer lower layer packet and
 * writes it to the service-to-service pipe. The lower layer id and the transaction identifier are
 * copied across. The GME source bytes become the device identification string, and the GME data
 * becomes the packet data. The field is set back to null after each write, and every call builds a
 * fresh packet.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.iplayer.IPLayerLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Converts from a <code>GmeHigherLayerPacket</code> to an <code>IPLayerLowerLayerPacket</code>.
 */
public class GmeToIpppFilterOutputStream extends ServiceToServiceFilterOutputStream {
        
    private IPLayerLowerLayerPacket iplayerLowerLayerPacket;
    
    /** Null Constructor. */
    public GmeToIpppFilterOutputStream() throws Throwable {
        super();
    }

    
    public void writePacket(Object aPacket) throws IOException {

        // Create the IPLayerLowerLayerPacket, which will hold the data of the GmeHigherLayerPacket
    iplayerLowerLayerPacket = new IPLayerLowerLayerPacket();
        
    final GmeHigherLayerPacket inPacket = (GmeHigherLayerPacket)aPacket;
    
    iplayerLowerLayerPacket.setLowerLayerId(inPacket.getLowerLayerId());
    // The source bytes are decoded with the platform default charset.
    String source =  new String(inPacket.get_source());
    iplayerLowerLayerPacket.setID(inPacket.get_transactionIdentifier());
    iplayerLowerLayerPacket.setDeviceIdentficationString(source);

    iplayerLowerLayerPacket.setData(inPacket.get_data());

        // Send the IPLayerLowerLayerPacket 
    getServiceToServicePipedOutputStream().writeObject (iplayerLowerLayerPacket);
        
        
        // Releasing Objects
        iplayerLowerLayerPacket = null;
    }
}
