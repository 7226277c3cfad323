/*
 * Works like ParcelReader: it reads a PayloadHolder, parses its data with
 * TransportPacket.fromBytes, clears the holder and returns the packet.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.server.core.protocol.transport.PayloadHolder;
import net.rim.ippp.server.core.protocol.transport.packet.TransportPacket;

public class ParcelResponseReader extends ServiceInputFilter {
   private PayloadHolder parcel;

   public ParcelResponseReader() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      this.parcel = (PayloadHolder)this.getPipe().read();
      byte[] data = this.parcel.getData();
      // An exception here leaves the holder uncleared and still referenced by the field.
      TransportPacket packet = TransportPacket.fromBytes(data);
      this.parcel.clearData();
      this.parcel = null;
      return packet;
   }
}
