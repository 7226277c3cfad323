/*
 * Each pipe read turns one lower-layer record into an IP layer packet, copying the source id,
 * lower-cased destination and status onto the packet before the record's data is cleared.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.server.core.protocol.lowerlayer.LowerLayerRecord;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactory;

public class IpLayerPacketReader extends ServiceInputFilter {
   /**
    * Set only inside read() and reset to null before it returns.
    */
   private LowerLayerRecord ipSource;

   public IpLayerPacketReader() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      // An item of any other type fails with ClassCastException.
      this.ipSource = (LowerLayerRecord)this.getPipe().read();
      // The packet is built from the data before clearData(); the destination is lower-cased, and
      // a null destination throws NullPointerException.
      IPLayerPacket packet = IPLayerPacketFactory.create(this.ipSource.getData());
      packet.setLowerLayerId(this.ipSource.getSourceId());
      packet.setDeviceIdentificationString(this.ipSource.getDestination().toLowerCase());
      // The record's status becomes the packet ID.
      packet.setID(this.ipSource.getStatus());
      this.ipSource.clearData();
      this.ipSource = null;
      return packet;
   }
}
