/*
 * Reads the next object from the piped input stream and returns it as a GmeHigherLayerPacket.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

import net.rim.protocol.gme.GmeHigherLayerPacket;
import net.rim.service.ServiceToServiceFilterInputStream;

public class PacketInputStream extends ServiceToServiceFilterInputStream
{
  public Object readPacket()
    throws IOException
  {
    GmeHigherLayerPacket packet = new GmeHigherLayerPacket();
    // An object of any other type raises ClassCastException here.
    packet = (GmeHigherLayerPacket)getServiceToServicePipedInputStream().readObject();

    return packet;
  }
}
