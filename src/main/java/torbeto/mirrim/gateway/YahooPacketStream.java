/*
 * Wraps each YahooPacket in a GmeHigherLayerPacket and writes it as one object to the piped
 * service-to-service stream. The wrapper carries the packet's device identification bytes, its id,
 * this stream's source service id bytes and the packet's serialized bytes.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.protocol.yahoo.packet.YahooPacket;
import net.rim.service.ServiceToServiceFilterOutputStream;

public class YahooPacketStream extends ServiceToServiceFilterOutputStream
{
  /**
   * Constructor
   * @throws Throwable if the parent class cannot be successfully constructed
   */
  public YahooPacketStream() throws Throwable
  {
    super();
  }  
  
  public void writePacket(Object packet) throws IOException
  {
    // Any object that is not a YahooPacket causes a ClassCastException before anything is written.
    YahooPacket yp = (YahooPacket)packet;
    // The 0, empty array and false arguments are the same for every packet. Both getBytes calls
    // use the platform default charset.
    GmeHigherLayerPacket lp = new GmeHigherLayerPacket(
        0,
        new byte[0],
        yp.getDeviceIdentificationString().getBytes(),
        false, yp.getId(), getSourceServiceId().getBytes(),
        yp.toByteArray() );
    this.getServiceToServicePipedOutputStream().writeObject( lp );
  }
}
