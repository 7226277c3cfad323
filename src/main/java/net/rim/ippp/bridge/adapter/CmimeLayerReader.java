/*
 * Converts each GmeDatagram written to it into a CmimeLayerPacket and writes that to the pipe. The
 * flags become the ID, the source bytes become the device identification string, and the IV bytes
 * become the data.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.gme.GmeDatagram;
import net.rim.protocol.cmimelayer.CmimeLayerPacket;

public class CmimeLayerReader extends ServiceOutputFilter {
   private CmimeLayerPacket cmimePacket;

   public CmimeLayerReader() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      this.cmimePacket = new CmimeLayerPacket();
      GmeDatagram datagram = (GmeDatagram)message;
      // The source bytes are decoded with the platform default charset.
      String source = new String(datagram.getSourceBytes());
      this.cmimePacket.setID(datagram.getFlags());
      this.cmimePacket.setDeviceIdentificationString(source);
      this.cmimePacket.setData(datagram.getIvBytes());
      this.getPipe().write(this.cmimePacket);
      this.cmimePacket = null;
   }
}
