package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.mpaklayer.MpakLowerLayerPacket;
import net.rim.protocol.mpaklayer.packet.MpakLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

/**
 * The <b>FsToMpakFilterInputStream</b> class converts packets between the FS Service and the MPAK Service,
 * Service-To-Service communication.
 */
public class FsToMpakFilterInputStream extends ServiceToServiceFilterInputStream {

  /** Global references to the Lower Layer Packet. */
  private MpakLowerLayerPacket mpakLowerLayerPacket;

  /**
   * Constructor.
   * 
   * @throws Throwable
   */
  public FsToMpakFilterInputStream() throws Throwable {
    super();
  }

  /**
   * @see net.rim.service.ServiceToServiceFilterInputStream#readPacket()
   */
  public Object readPacket() throws IOException {
    /* Get the incoming MpakLowerLayerPacket from the pipe. */
    mpakLowerLayerPacket = (MpakLowerLayerPacket) getServiceToServicePipedInputStream().readObject();

    /* Create the MpakLayerPacket and initialize it. */
    MpakLayerPacket mpakLayerPacket = MpakLayerPacket.create(mpakLowerLayerPacket.getPayLoad());

    /* Reset the incoming MpakLowerLayerPacket. */
    mpakLowerLayerPacket.reset();
    // Clearing the field after reset() keeps no pipe packet between reads. If the cast or create()
    // throws, both steps are skipped and the field keeps the packet.
    mpakLowerLayerPacket = null;

    /* Return the MpakLayerPacket. */
    return mpakLayerPacket;
  }
}
