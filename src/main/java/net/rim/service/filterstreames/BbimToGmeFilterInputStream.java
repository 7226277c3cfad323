package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Reads <code>GmeHigherLayerPacket</code> objects from the pipe.
 */
public class BbimToGmeFilterInputStream extends ServiceToServiceFilterInputStream {
    /**
     * Reads the next <code>GmeHigherLayerPacket</code> written to the pipe.
     * 
     * @return   An object.
     * @throws   IOException   Occurs if packet is not received or if received by threads after the close() method has 
     *                         been called on the pipe.
     */
    public Object readPacket() throws IOException {
    	GmeHigherLayerPacket       gmePacket     = null;
    	gmePacket = new GmeHigherLayerPacket();
    	// A null from the pipe is returned as null. Any other type fails the cast with
    	// ClassCastException.
    	gmePacket = (GmeHigherLayerPacket) getServiceToServicePipedInputStream().readObject();
    	return gmePacket;
    }
}
