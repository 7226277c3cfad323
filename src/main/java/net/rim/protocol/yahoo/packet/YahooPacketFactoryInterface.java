/*
 * The contract for versioned packet factories: build a packet from a header-prefixed stream, from
 * an opcode, or as the default packet.
 */
package net.rim.protocol.yahoo.packet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Interface for packet factory to create all derived classes of YahooPacket.
 */
public interface YahooPacketFactoryInterface
{

    public YahooPacket create(DataInputStream is) throws IOException;

    public YahooPacket createDefaultPacket() throws IOException;

    public YahooPacket create(int op) throws IOException;

}
