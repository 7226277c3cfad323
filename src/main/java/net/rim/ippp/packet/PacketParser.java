package net.rim.ippp.packet;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Main class used for parsing packet stream into DevicePacket object
 *
 */
public interface PacketParser {

	/**
	 * Method used for parsing a data stream into the corresponding packet object based on the opcode (type).
	 * Normally, it will create a packet type of that opcode type as a result from this function.
	 * @param in inputstream in which the packet is formed from
	 * @return packet corresponding to the opcode in the stream
	 * @throws IOException
	 */
	public DevicePacket parseStream(DataInputStream in) throws IOException;

	/**
	 * Builds an empty packet for an opcode. Unknown opcodes may fall back to the default packet
	 * class.
	 */
	public DevicePacket createPacket(int packetType) throws IOException;

	/**
	 * Builds the packet used when an opcode is not recognized.
	 */
	public DevicePacket createDefaultPacket() throws IOException;
}
