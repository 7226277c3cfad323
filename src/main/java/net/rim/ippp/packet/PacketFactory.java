package net.rim.ippp.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.server.impl.gateway.yahoo.packet.messenger.OpcodeRegistry;
import net.rim.ippp.util.IntObjectMap;

/**
 * Static entry points. Each call looks up the parser class for packetVersion and delegates to a
 * new instance of it.
 */
public class PacketFactory {

	private static IntObjectMap registry;

	/**
	 * Replaced by the "YHO.packet.version" property, default 11, when the registry is first built.
	 */
	public static int packetVersion = 11;

	public static DevicePacket parse(byte[] b) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(b);
		return parseStream(new DataInputStream(in));
	}

	/**
	 * Method used for creating packet using specified version packet factory
	 * @param packetType opcode
	 * @return device packet
	 * @throws IOException
	 */
	public static DevicePacket createPacket(int packetType) throws IOException {
		//	need synchronization here? does it make difference ?
		if (registry == null) {
			// The version must be read before initRegistry, because the registry stores its only
			// entry under this version.
			packetVersion = RimPublicProperties.getInstance().getIntProperty("YHO.packet.version", 11);
			initRegistry();
		}
		try {
			// Only the key stored by initRegistry resolves. Any other packetVersion gets null and
			// the error below.
			Class packetFactoryClass = (Class) registry.get(packetVersion);
			if (packetFactoryClass == null) {

				throw new IOException(ProxyLog.localize("PACKET_FACTORY_NOT_FOUND_1") + " [" + packetVersion + "] " + ProxyLog.localize("PACKET_FACTORY_NOT_FOUND_2"));
			}
			// A fresh parser is created on every call, so no parser state carries over between
			// packets.
			PacketParser factory = (PacketParser) packetFactoryClass.newInstance();
			return factory.createPacket(packetType);
		} catch (IndexOutOfBoundsException e) {
			throw new IOException(ProxyLog.localize("PACKET_VERSION_NOT_SUPPORTED_1") + " [" + packetVersion + "] " + ProxyLog.localize("PACKET_VERSION_NOT_SUPPORTED_2"));

		} catch (IOException ioe) {
			throw ioe;
		} catch (Throwable ex) {
			// Do not change exception type here.
			throw new IOException(ex.toString());
		}
	}

	/**
	* Method used for parsing a data stream into the corresponding packet object based on the opcode (type).
	* Normally, it will create a packet type of that opcode type as a result from this function.
	* @param in inputstream in which the packet is formed from
	* @return packet corresponding to the opcode in the stream
	* @throws IOException
	*/
	public static DevicePacket parseStream(DataInputStream in) throws IOException {
		//	need synchronization here? does it make difference ?
		if (registry == null) {
			packetVersion = RimPublicProperties.getInstance().getIntProperty("YHO.packet.version", 11);
			initRegistry();
		}
		try {
			Class packetFactoryClass = (Class) registry.get(packetVersion);
			if (packetFactoryClass == null) {

				throw new IOException(ProxyLog.localize("PACKET_FACTORY_NOT_FOUND_1") + " [" + packetVersion + "] " + ProxyLog.localize("PACKET_FACTORY_NOT_FOUND_2"));
			}
			PacketParser factory = (PacketParser) packetFactoryClass.newInstance();
			return factory.parseStream(in);
		} catch (IndexOutOfBoundsException e) {
			throw new IOException(ProxyLog.localize("PACKET_VERSION_NOT_SUPPORTED_1") + " [" + packetVersion + "] " + ProxyLog.localize("PACKET_VERSION_NOT_SUPPORTED_2"));

		} catch (IOException ioe) {
			throw ioe;
		} catch (Throwable ex) {
			// Do not change exception type here.
			throw new IOException(ex.toString());
		}
	}

	/**
	 * Create an instance of the default packet object to be used when the packet opcode is not recognized
	 * @return packet of default type
	 * @throws IOException
	 */
	public static DevicePacket createDefaultPacket() throws IOException {
		//	need synchronization here? does it make difference ?
		if (registry == null) {
			packetVersion = RimPublicProperties.getInstance().getIntProperty("YHO.packet.version", 11);
			initRegistry();
		}
		try {
			Class packetFactoryClass = (Class) registry.get(packetVersion);
			if (packetFactoryClass == null) {

				throw new IOException(ProxyLog.localize("PACKET_FACTORY_NOT_FOUND_1") + " [" + packetVersion + "] " + ProxyLog.localize("PACKET_FACTORY_NOT_FOUND_2"));
			}
			PacketParser factory = (PacketParser) packetFactoryClass.newInstance();
			return factory.createDefaultPacket();
		} catch (IOException ioe) {
			throw ioe;
		} catch (Throwable ex) {
			// Do not change exception type here.
			throw new IOException(ex.toString());
		}
	}

	/**
	 * Initialize the packet factory with specified packet factory version implementation
	 */
	private synchronized static void initRegistry() {
		try {
			// The map is assigned before the put. If building OpcodeRegistry throws, the registry
			// stays empty and non-null. It is not rebuilt, and every lookup then reports that no
			// factory was found.
			registry = new IntObjectMap();
			registry.put(packetVersion, new OpcodeRegistry().getClass());
		} catch (Throwable ex) {
			ProxyLog.log(1, ex);
		}
	}
}
