/*
 * Reads whole packets from a wrapped data stream, one per synchronized call; close does nothing,
 * so the underlying stream stays open.
 */
package net.rim.ippp.srp.stream;

import net.rim.ippp.srp.packet.Packet;

public class PacketReader extends java.io.DataInputStream {
  public PacketReader(java.io.DataInputStream p0) {
    super(p0);
  }

  @Override
  public void close() throws java.io.IOException {
  }

  public synchronized Packet readPacket() throws java.io.IOException {
    return new Packet(this);
  }
}
