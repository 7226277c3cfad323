package net.rim.ippp.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import net.rim.ippp.service.gateway.im.yahoo.YahooSharedData;
import net.rim.ippp.logging4.LogKeys;
import net.rim.ippp.logging4.ProxyLog;
import net.rim.ippp.messaging.codes.ProtocolConstants2;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Base parser. Subclasses map a packet type to a DevicePacket class. Input that lacks the magic
 * prefix is wrapped whole in the default class.
 */
public abstract class AbstractPacketParser implements ProtocolConstants2, PacketParser {

	public DevicePacket parse(byte[] b) throws IOException {
		ByteArrayInputStream in = new ByteArrayInputStream(b);
		return parseStream(new DataInputStream(in));
	}

	public DevicePacket createPacket(int packetType) throws IOException {
		try {
			Class packetClass = packetClassFor(packetType);
			if (packetClass == null) {
				packetClass = defaultPacketClass();
			}
			return (DevicePacket) packetClass.newInstance();
		} catch (Throwable ex) {
			throw new IOException(ex.getMessage());
		}
	}

	/**
	 * Method used for parsing a data stream into the corresponding packet object based on the opcode (type).
	 * Normally, it will create a packet type of that opcode type as a result from this function.
	 * @param in inputstream in which the packet is formed from
	 * @return packet corresponding to the opcode in the stream
	 * @throws IOException
	 */
	public DevicePacket parseStream(DataInputStream in) throws IOException {
		// Layout after the 4 magic bytes: 2-byte priority, 2 skipped bytes, 2-byte header length,
		// 2-byte type, 4-byte sequence and a 4-byte footer, so 20 bytes in all. The packet body
		// follows and readFrom consumes it.
		try {
			byte[] buf = new byte[4];
			in.read(buf);
			if (!Arrays.equals(buf, magicBytes)) {
				// No magic bytes; wrap the raw bytes in a default packet.
				int size = in.available();
				byte[] data = new byte[size];
				in.readFully(data);
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				out.write(buf);
				out.write(data);
				DevicePacket packet = (DevicePacket) defaultPacketClass().newInstance();
				packet.setData(out.toByteArray());
				// The length includes the 4 bytes already read. For example, 10 trailing bytes
				// give 14. The char cast wraps above 65535.
				packet.setHeaderLength((char) (size + 4));
				packet.setFlagged(true);
				if (YahooSharedData.isVerbose()) {
					PaneLogAttribute logAttribute = new PaneLogAttribute();
					logAttribute.append(LogKeys.devicePin, packet.getDeviceId());
					logAttribute.append(LogKeys.info, size + 4);
					logAttribute.append(LogKeys.logPacket, out.toString());
					ProxyLog.log(4, logAttribute);
				} else {
					// When not verbose, the size is only kept on the packet's log attributes.
					packet.setLogAttribute(LogKeys.info, size + 4);
				}
				return packet;
			} else {
				char priority = in.readChar();
				in.skipBytes(2);//skip two unused bytes
				char headerLength = in.readChar();
				char type = in.readChar();
				int sequence = in.readInt();
				buf = new byte[4];
				in.read(buf);

				Class packetClass = packetClassFor(type);
				if (packetClass == null) {
					packetClass = defaultPacketClass();
				}
				// defaultPacketClass may itself return null. The error then reports the unmatched
				// type.
				if (packetClass == null) {
					throw new IOException(ProxyLog.localize("NO_PACKET_DEFINED") + " <" + type + ">  ");
				}
				DevicePacket packet = (DevicePacket) packetClass.newInstance();
				packet.setHeaderLength(headerLength);
				packet.setType(type);
				packet.setSequence(sequence);
				packet.setFooter(buf);
				packet.setPriority(priority);
				packet.readFrom(in);
				return packet;
			}

		} catch (EOFException eofe) {
			throw eofe;
		} catch (IOException ioe) {
			throw ioe;
		} catch (Throwable ex) {
			throw new IOException(ex.toString());
		}
	}

	public abstract Class defaultPacketClass();

	/**
	 * A null return means an unknown type. Callers then use defaultPacketClass.
	 */
	public abstract Class packetClassFor(int packetType);

	/* (non-Javadoc)
	* @see net.rim.ippp.packet.PacketParser#createDefaultPacket()
	*/
	public DevicePacket createDefaultPacket() throws IOException {
		try {
			Class packetClass = defaultPacketClass();
			if (packetClass == null) {
				throw new IOException(ProxyLog.localize("NO_PACKET_DEFINED"));
			}
			return (DevicePacket) packetClass.newInstance();
		} catch (IOException ioe) {
			throw ioe;
		} catch (Throwable ex) {
			throw new IOException(ex.getMessage());
		}
	}

}
