/*
 * Writes whole packets, flushing after each and ignoring null; close does nothing, leaving the
 * underlying stream open.
 */
package net.rim.ippp.srp.stream;

import net.rim.ippp.srp.packet.Packet;

public class PacketWriter extends java.io.DataOutputStream {
  public PacketWriter(java.io.OutputStream p0) {
    super(p0);
  }

  @Override
  public void close() {
  }

  public synchronized void writePacket(Packet p) throws java.io.IOException {
    if (p != null) {
      p.writeTo(this);
      flush();
    }
  }
}
