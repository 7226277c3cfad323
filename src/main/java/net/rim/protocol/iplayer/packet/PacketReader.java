/*
 * Contract for reading one IPLayerPacket from a DataInputStream, failing with IOException.
 */
package net.rim.protocol.iplayer.packet;

import java.io.DataInputStream;
import java.io.IOException;

public abstract interface PacketReader
{
  public abstract IPLayerPacket readPacket(DataInputStream input)
    throws IOException;
}
