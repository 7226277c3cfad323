package net.rim.ippp.a.b.g.m.protocol.packets;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * A packet that reads no payload and does nothing when executed.
 */
public class EmptyPacket extends IPLayerPacket {

  public EmptyPacket() {
    super();
  }

  /**
   * Consumes no bytes, so any payload stays in the stream for the caller.
   */
  public void readFromStream(DataInputStream dis) throws IOException {}

  public void execute() {}
}
