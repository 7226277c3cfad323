package net.rim.protocol.iplayer.packet.v10;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.rim.protocol.iplayer.logging.IPLayerLogger;
import net.rim.protocol.iplayer.packet.IPLayerPacket;
import net.rim.protocol.iplayer.packet.IPLayerPacketFactoryInterface;

/**
 * Packet factory for version 0x10. It reads the fixed header, picks the packet class by tag, and
 * lets that class parse the body.
 */
public class IPLayerPacketFactoryV10 implements IPLayerPacketFactoryInterface
{
	private static HashMap packetsClasses;

	private static HashMap packetsNames;

	private static ArrayList tagsPool;

	static short defaultFloatControlTimeout = 600;

	static
	{
		loadPacketsClasses();
	}

	/**
	 * Constructor.
	 */
	public IPLayerPacketFactoryV10()
	{

	}

	/**
	 * Create a packet from another packet
	 * @param packet The packet to be used to create another packet
	 * @return The created packet 
	 * @exception IOException
	 */
	public IPLayerPacket create(IPLayerPacket packet) throws IOException
	{
		try
		{
			IPLayerPacket iplayerPacket = null;
			// The IOException for a missing class is itself caught below and rewrapped. Its
			// message therefore begins with the exception's class name.
			Class packetClass = (Class) packetsClasses.get(tagsPool.get(packet.getTag()));
			if (packetClass == null)
			{
				throw new IOException(IPLayerLogger.getResource("NO_PACKET_DEFINED") + " <" + packet.getTag() + ">  ");
			}
			else
			{
				iplayerPacket = (IPLayerPacket) packetClass.newInstance();
				iplayerPacket.copy(packet);
			}
			return iplayerPacket;
		}
		catch (Throwable e)
		{
			throw new IOException(e.toString());
		}
	}

	/**
	 * Create a particular packet object from the input stream to a data stream
	 * @param dataInputStream The data input stream
	 * @return The create packet
	 * @exception IOException
	 */
	public IPLayerPacket create(DataInputStream dataInputStream) throws IOException
	{
		try
		{
			// Header order: a 4-byte connection id, an unsigned sequence byte, an unsigned tag
			// byte, a 2-byte flow control timeout, then 2 skipped bytes. That is 10 bytes before
			// the body.
			int connectionId = dataInputStream.readInt();
			int sequenceNumber = dataInputStream.readUnsignedByte();
			int tag = dataInputStream.readUnsignedByte();
			short flowControlTimeout = dataInputStream.readShort();
			dataInputStream.skipBytes(2);
			IPLayerPacket sp = null;

			// Tags run 0 to 255. A tag past the end of tagsPool throws and is wrapped as an
			// IOException. An unused slot gives null and the explicit message.
			Class packetClass = (Class) packetsClasses.get(tagsPool.get(tag));
			if (packetClass == null)
			{
				throw new IOException(IPLayerLogger.getResource("NO_PACKET_DEFINED") + " <" + tag + ">  ");
			}
			else
			{
				sp = (IPLayerPacket) packetClass.newInstance();

				sp.setConnectionId(connectionId);
				sp.setSequenceNumber(sequenceNumber);
				sp.setFlowControlTimeout(flowControlTimeout);
				sp.readFromStream(dataInputStream);
			}
			return sp;
		}
		catch (EOFException e)
		{
			throw (e);
		}
		catch (IOException e)
		{
			throw (e);
		}

		catch (Throwable e)
		{
			throw new IOException(e.toString());
		}
	}

	/** 
	 * Load a packet class as well as its name to the factory.
	 * This allows the factory to create an instance of a new loaded class
	 */
	private static void loadPacketClass(Class packetClass)
	{
		try
		{
			IPLayerPacket packet = (IPLayerPacket) packetClass.newInstance();
			// For example, tag 4 on an empty pool appends five nulls, then slot 4 gets Integer 4.
			int insertInx = packet.getTag() + 1;
			int previousSize = tagsPool.size();
			if (previousSize < insertInx)
			{
				int addedNullsSize = insertInx - previousSize;
				tagsPool.ensureCapacity(insertInx);
				for (int i = 0; i < addedNullsSize; i++)
				{
					tagsPool.add(null);
				}
			}
			insertInx = insertInx - 1;
			tagsPool.set(insertInx, new Integer(insertInx));
			packetsClasses.put(tagsPool.get(insertInx), packetClass);
			packetsNames.put(tagsPool.get(insertInx), packet.getTagName());
		}
		catch (Throwable e)
		{
			IPLayerLogger.logStackTraceOfThrowable(1, e);
		}
	}

	/**
	 * Loads all the classes used to create new packets.
	 * @see net.rim.protocol.iplayer.packet.IPLayerPacket
	 */
	private static void loadPacketsClasses()
	{
		packetsClasses = new HashMap();
		packetsNames = new HashMap();
		tagsPool = new ArrayList();
		// Each constructor runs here only to learn its tag. IPLayerConnectionRequest's property
		// read therefore also happens at class load.
		loadPacketClass((new IPLayerConnectionRequest()).getClass());
		loadPacketClass((new IPLayerData()).getClass());
		loadPacketClass((new IPLayerDisconnectionOrder()).getClass());
		loadPacketClass((new IPLayerError()).getClass());
		loadPacketClass((new IPLayerNotify()).getClass());
	}
}
