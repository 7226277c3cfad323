package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.cmimelayer.CmimeLayerPacket;
import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Converts from a <code>CmimeLayerPacket</code> to a <code>GmeHigherLayerPacket</code>.
 */
public class CmimeToGmeFilterOutputStream extends ServiceToServiceFilterOutputStream {

    public CmimeToGmeFilterOutputStream() throws Throwable {
    }

    /**
     * Wraps the serialized CMIME packet in a <code>GmeHigherLayerPacket</code>, using the packet's device
     * identification string, its id, and this service's id as source.
     */
    public void writePacket(Object aPacket) throws IOException {
    	GmeHigherLayerPacket  gmeHLPacket      = null;
    	CmimeLayerPacket           inPacket       = null;

    	byte[]                    packetData;
    	
      inPacket           = (CmimeLayerPacket)aPacket;

      packetData       = inPacket.toByteArray();

      // Built the same way as in BbimToGmeFilterOutputStream: device string bytes in the platform
      // default charset, the packet id, and this service's id as source.
      gmeHLPacket      = new GmeHigherLayerPacket((byte)0x00,
                                                  new byte[0], 
                            inPacket.getDeviceIdentificationString().getBytes(), 
                                                  false,
                            inPacket.getID(), 
                            getSourceServiceId().getBytes(),
                                                  packetData);

      // Unlike the IM filter, no lower-layer id is set on the GME packet before it is written.
      getServiceToServicePipedOutputStream().writeObject(gmeHLPacket);
      gmeHLPacket  = null;
      inPacket     = null;

    }
}
