package net.rim.service.filterstreames;

import java.io.IOException;

import net.rim.protocol.fslayer.packet.FsLayerPacket;
import net.rim.protocol.mpaklayer.MpakLowerLayerPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

/**
 * The <b>FsToMpakFilterOutputStream</b> class converts packets between the FS Service and the MPAK Service,
 * Service-To-Service communication.
 */
public class FsToMpakFilterOutputStream extends ServiceToServiceFilterOutputStream {

  /** Global references to the Lower Layer Packet. */
  private MpakLowerLayerPacket mpakLowerLayerPacket;

  /**
   * Constructor.
   * 
   * @throws Throwable
   */
  public FsToMpakFilterOutputStream() throws Throwable {
    super();
  }

  /**
   * @see net.rim.service.ServiceToServiceFilterOutputStream#writePacket(java.lang.Object)
   */
  public void writePacket(Object anObject) throws IOException {

    /* Create a MpakLowerLayerPacket from the incoming FsLayerPacket. */
    mpakLowerLayerPacket = new MpakLowerLayerPacket();
    // Only the payload crosses to the MPAK side. An argument of another type fails this cast after
    // a new lower-layer packet is already stored in the field.
    FsLayerPacket fsl = (FsLayerPacket) anObject;
    mpakLowerLayerPacket.setPayLoad(fsl.getPayLoad());

    /* Send the MpakLowerLayerPacket to the MPAK Service. */
    getServiceToServicePipedOutputStream().writeObject(mpakLowerLayerPacket);

    /* Releasing memory. */
    mpakLowerLayerPacket = null;
  }
}
