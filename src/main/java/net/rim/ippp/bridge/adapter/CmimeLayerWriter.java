/*
 * Wraps each CmimeLayerPacket written to it in a GmeDatagram and writes that to the pipe. The
 * datagram carries the serialized packet as its payload, along with the packet's ID, its device
 * string and this service's name.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.gme.GmeDatagram;
import net.rim.protocol.cmimelayer.CmimeLayerPacket;

public class CmimeLayerWriter extends ServiceOutputFilter {
   public CmimeLayerWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      CmimeLayerPacket packet = (CmimeLayerPacket)message;
      byte[] packetBytes = packet.toByteArray();
      // Type 0, an empty byte array and false are the same for every datagram; both strings are
      // encoded with the default charset.
      GmeDatagram datagram = new GmeDatagram(0, new byte[0], packet.getDeviceIdentificationString().getBytes(), false, packet.getID(), this.getServiceName().getBytes(), packetBytes);
      this.getPipe().write(datagram);
      datagram = null;
   }
}
