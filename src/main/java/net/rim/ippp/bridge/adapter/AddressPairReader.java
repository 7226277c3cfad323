/*
 * Turns a buffered record read from the pipe into a DataPacket. The tertiary bytes become the
 * packet body, and the first four bytes of the primary and secondary buffers, read as big-endian
 * ints, become its two addresses.
 */
package net.rim.ippp.bridge.adapter;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.ippp.bridge.ServiceInputFilter;
import net.rim.ippp.proxy.core.service.relay.PacketBuffers;
import net.rim.ippp.packets.DataPacket;
import net.rim.ippp.service.gateway.im.common.protocol.packets.values.IntValue;

public class AddressPairReader extends ServiceInputFilter {
   private PacketBuffers addressRecord;

   public AddressPairReader() throws Throwable {
   }

   @Override
   public Object read() throws IOException {
      this.addressRecord = (PacketBuffers)this.getPipe().read();
      DataPacket packet = new DataPacket(this.addressRecord.getTertiary());
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(this.addressRecord.getPrimary()));
      // readInt consumes exactly four bytes; a primary buffer shorter than that throws
      // EOFException, so this read fails with an IOException.
      Integer primary = new Integer(in.readInt());
      in = new DataInputStream(new ByteArrayInputStream(this.addressRecord.getSecondary()));
      Integer secondary = new Integer(in.readInt());
      IntValue primaryValue = new IntValue(primary);
      IntValue secondaryValue = new IntValue(secondary);
      // Flag value 16 is set on every packet built here.
      packet.setFlags(16);
      packet.setPrimaryAddress(primaryValue);
      packet.setSecondaryAddress(secondaryValue);
      // The record is cleared and dropped only after all three of its buffers have been read.
      this.addressRecord.clear();
      this.addressRecord = null;
      return packet;
   }
}
