/*
 * Writes each FslPacket to the service-to-service piped stream as a vww object. The body bytes are
 * passed to zXW and the header to wXW before the object is written.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.fslayer.vww;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class FslPacketStream extends ServiceToServiceFilterOutputStream
{
  /**
   * Set only during writePacket and cleared after a successful write. If writeObject throws, the
   * last object stays referenced here.
   */
  private vww pendingPacket;
  
  /**
   * Constructor
   * @throws Throwable if the parent class cannot be successfully constructed
   */
  public FslPacketStream() throws Throwable
  {
    super();
  }  
  
  public void writePacket(Object packet) throws IOException
  {
    // Any object that is not an FslPacket causes a ClassCastException here, before anything is
    // written.
    FslPacket fslPacket = (FslPacket)packet;
    pendingPacket = new vww();
    pendingPacket.zXW(fslPacket.getBody().toByteArray());
    pendingPacket.wXW(fslPacket.getHeader());
    this.getServiceToServicePipedOutputStream().writeObject(pendingPacket);
    pendingPacket = null;
  }
}
