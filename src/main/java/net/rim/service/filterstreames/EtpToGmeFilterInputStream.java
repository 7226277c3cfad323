/*
 * Returns each object read from the service-to-service pipe as a GME lower layer packet, keeping
 * the latest one in a private field.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.gme.GmeLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * Reads <code>GmeLowerLayerPacket</code> objects from the pipe.
 */
public class EtpToGmeFilterInputStream extends ServiceToServiceFilterInputStream {
  private GmeLowerLayerPacket gmeLowerLayerPacket;

  public EtpToGmeFilterInputStream() throws Throwable {
  }

  public Object readPacket() throws IOException {
	// A null read is returned as null; an object of any other type throws ClassCastException.
	this.gmeLowerLayerPacket = (GmeLowerLayerPacket) getServiceToServicePipedInputStream().readObject();

	return this.gmeLowerLayerPacket;
  }
}
