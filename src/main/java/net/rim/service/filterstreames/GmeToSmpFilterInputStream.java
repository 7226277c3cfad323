/*
 * Returns every object read from the service-to-service pipe unchanged, without casting, so a null
 * read gives null.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterInputStream;

public class GmeToSmpFilterInputStream extends ServiceToServiceFilterInputStream {

  public GmeToSmpFilterInputStream() throws Throwable {  	
  }

  public Object readPacket() throws IOException {
	return getServiceToServicePipedInputStream().readObject();
  }
}
