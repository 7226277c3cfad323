/*
 * Converts each GME higher layer packet written here into a new CMIME layer packet and writes it
 * to the service-to-service pipe. The GME transaction identifier becomes the CMIME id, the source
 * bytes become the device identification string, and the GME data is passed to setData.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.cmimelayer.CmimeLayerPacket;
import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * Converts from a <code>GmeHigherLayerPacket</code> to a <code>CmimeLayerPacket</code>.
 */
public class GmeToCmimeFilterOutputStream extends ServiceToServiceFilterOutputStream {

  private CmimeLayerPacket cmimeLayerPacket;
  
  public GmeToCmimeFilterOutputStream() throws Throwable {
    super();
  }

  public void writePacket(Object aPacket) throws IOException {

	cmimeLayerPacket = new CmimeLayerPacket();
	  
    GmeHigherLayerPacket inPacket = (GmeHigherLayerPacket)aPacket;

     // The source bytes are decoded with the platform default charset.
     String source =  new String(inPacket.get_source());
     cmimeLayerPacket.setID(inPacket.get_transactionIdentifier());
     cmimeLayerPacket.setDeviceIdentificationString(source);
     
     cmimeLayerPacket.setData(inPacket.get_data());
     getServiceToServicePipedOutputStream().writeObject(cmimeLayerPacket);
     cmimeLayerPacket = null;
  }
}
