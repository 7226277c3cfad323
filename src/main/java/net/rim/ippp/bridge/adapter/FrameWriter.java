/*
 * Splits each MdpPacket written to it into a PacketBuffers record and writes the record to the
 * pipe. The serialized packet becomes tertiary, its payload primary and its trailer secondary, the
 * same slots AddressPairReader reads back.
 */
package net.rim.ippp.bridge.adapter;

import java.io.IOException;

import net.rim.ippp.bridge.ServiceOutputFilter;
import net.rim.ippp.proxy.core.service.relay.PacketBuffers;
import net.rim.ippp.server.core.protocol.mdp.packet.MdpPacket;

public class FrameWriter extends ServiceOutputFilter {
   private PacketBuffers addressOut;

   public FrameWriter() throws Throwable {
   }

   @Override
   public void write(Object message) throws IOException {
      MdpPacket packet = (MdpPacket)message;
      this.addressOut = new PacketBuffers();
      byte[] packetBytes = packet.toBytes();
      this.addressOut.setTertiary(packetBytes);
      byte[] part = packet.getPayload();
      this.addressOut.setPrimary(part);
      part = packet.getTrailer();
      this.addressOut.setSecondary(part);
      this.getPipe().write(this.addressOut);
      this.addressOut = null;
   }
}
