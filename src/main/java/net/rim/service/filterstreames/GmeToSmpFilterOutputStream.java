/*
 * Builds an SMP packet from the payload of each higher layer packet written here. Its device
 * identification string comes from the trailer bytes and its packet id from the sequence, and the
 * packet is then written to the service-to-service pipe.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.HigherLayerPacket;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.service.ServiceToServicePipedOutputStream;

public class GmeToSmpFilterOutputStream extends ServiceToServiceFilterOutputStream {

  public GmeToSmpFilterOutputStream() throws Throwable {  	
  }

  public void writePacket(Object anObject) throws IOException {
      	
      HigherLayerPacket gme = (HigherLayerPacket)anObject;
       
      ServiceToServicePipedOutputStream pp = getServiceToServicePipedOutputStream();
      SmpPacket pk = new SmpPacket(gme.getPayload());
      pk.setDeviceIdentificationString(new String(gme.getTrailer()));
      pk.setPacketID(gme.getSequence());
      pp.writeObject(pk);
    }

}
