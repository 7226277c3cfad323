/*
 * DataInputStream that reads whole SRP packets by handing itself to the SRPpacket constructor;
 * close does nothing, so the wrapped stream stays open.
 */
package net.rim.protocol.srp.stream;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.srp.packet.SRPpacket;

public class SRPpacketInputStream extends DataInputStream {

   public SRPpacketInputStream(DataInputStream din) {
      super(din);
   }

   public void close() throws IOException {
   }

   public synchronized SRPpacket readSRPPacket() throws IOException {
      return new SRPpacket(this);
   }
}
