/*
 * DataOutputStream that writes one SRP packet per call and flushes after each, skipping null
 * packets; the synchronized write keeps concurrent callers' packets from interleaving, and close
 * does nothing.
 */
package net.rim.protocol.srp.stream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.rim.protocol.srp.packet.SRPpacket;

public class SRPpacketOutputStream extends DataOutputStream {

   public SRPpacketOutputStream(OutputStream out) {
      super(out);
   }

   public void close() {
   }

   public synchronized void writeSRPPacket(SRPpacket packet) throws IOException {
      if (packet != null) {
         packet.writeToStream(this);
         flush();
      }
   }
}
