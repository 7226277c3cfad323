/*
 * Returns each object read from the service-to-service pipe, cast to a CMIME layer packet, with no
 * conversion.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.cmimelayer.CmimeLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Reads <code>CmimeLayerPacket</code> objects from the pipe.
 */
public class GmeToCmimeFilterInputStream extends ServiceToServiceFilterInputStream {

  private CmimeLayerPacket aCmimeLayerPacket;

  public GmeToCmimeFilterInputStream() throws Throwable {
  }

  public Object readPacket() throws IOException {
    
	  // A null read is returned as null; an object of any other type throws ClassCastException.
	  return (CmimeLayerPacket) getServiceToServicePipedInputStream().readObject();

  }
}
