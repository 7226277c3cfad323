/*
 * Passes every object read from the service-to-service pipe through unchanged, with no cast or
 * conversion, so a null read returns null.
 */
package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.service.ServiceToServiceFilterInputStream;

public class GmeToSbpFilterInputStream extends ServiceToServiceFilterInputStream {

  public GmeToSbpFilterInputStream() throws Throwable {
  }

  public Object readPacket() throws IOException {
    /* Get the incoming object from the pipe. */
    return getServiceToServicePipedInputStream().readObject();
  }

}
