package net.rim.ippp.protocol2;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.iplayer.packet.IPLayerPacket;

/**
 * This interface is implemented by classes that understand how to read and 
 * construct protocol command packets from a network data stream.
 */
public interface PacketFactory {
	
	/**
	 * This method is responsible for reading exactly as much information as
	 * it needs in order to construct an instance of the packet 
	 * implementation class representing a protocol command and properly 
	 * setting all of the members of the instance.
	 * 
	 * @param in the input stream of the network
	 * @return the packet instance representing a protocol command
	 * @throws java.io.IOException
	 */
	public IPLayerPacket readPacket(DataInputStream in) throws IOException;

	
	/**
	 * Creates a new packet of the same type and copies the given packet into it.
	 */
	public IPLayerPacket copyPacket(IPLayerPacket soureePacket) throws IOException;	
}
