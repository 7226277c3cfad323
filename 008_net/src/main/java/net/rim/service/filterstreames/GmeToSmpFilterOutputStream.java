package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.smp.packet.SmpPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;
import net.rim.service.ServiceToServicePipedOutputStream;

public class GmeToSmpFilterOutputStream extends ServiceToServiceFilterOutputStream {

  public GmeToSmpFilterOutputStream() throws Throwable {  	
  }

  public void writePacket(Object anObject) throws IOException {
      	
      GmeHigherLayerPacket gme = (GmeHigherLayerPacket)anObject;
       
      ServiceToServicePipedOutputStream pp = getServiceToServicePipedOutputStream();
      // Only data, source and transaction identifier are carried; the source is decoded with the
      // platform default charset to form the device string.
      SmpPacket pk = new SmpPacket(gme.get_data());
      pk.setDeviceIdentificationString(new String(gme.get_source()));
      pk.setPacketID(gme.get_transactionIdentifier());
      pp.writeObject(pk);
    }

}
