/*
 * Copies the source bytes and the data of each GME higher layer packet written here into a service
 * book pusher lower layer packet, and writes that packet to the service-to-service pipe.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.servicebookpusher.packet.SBPusherLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class GmeToSbpFilterOutputStream extends ServiceToServiceFilterOutputStream {
  SBPusherLowerLayerPacket sbpPusherLowerLayerPacket;
  
  public GmeToSbpFilterOutputStream() throws Throwable {
  	
  }

  public void writePacket(Object anObject) throws IOException {
  	
  	// The field is set back to null after each write, so after a completed call this check builds
  	// a new packet.
  	if (sbpPusherLowerLayerPacket == null) {
  	  sbpPusherLowerLayerPacket = new SBPusherLowerLayerPacket();
    }
  	
    GmeHigherLayerPacket gme = (GmeHigherLayerPacket)anObject;
    sbpPusherLowerLayerPacket.setDeviceIdentificationString(new String(gme.get_source()));
    sbpPusherLowerLayerPacket.setData(gme.get_data());
    /* Send the SBPusherLowerLayerPacket to the SBPusher Service. */
    getServiceToServicePipedOutputStream().writeObject(sbpPusherLowerLayerPacket);
    sbpPusherLowerLayerPacket = null;
  }

}
