/*
 * Contract for decoding an IP-layer packet from a data stream and for duplicating an existing
 * packet into a fresh instance.
 */
package net.rim.ippp.a.b.g.m.protocol;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.packet.IPLayerPacket;

public abstract interface PacketCodec {
  public abstract IPLayerPacket readPacket(DataInputStream dis) throws IOException;

  public abstract IPLayerPacket copyPacket(IPLayerPacket p) throws IOException;
}
