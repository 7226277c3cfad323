/*
 * Contract for packet factories: decode a packet from a stream, or build one by opcode or by
 * default.
 */
package net.rim.ippp.packet;

import java.io.DataInputStream;
import java.io.IOException;

public interface PacketFactory
{
    public BasePacket readPacket(DataInputStream dis) throws IOException;

    public BasePacket createPacket(int opcode) throws IOException;

    public BasePacket createDefaultPacket() throws IOException;
}
