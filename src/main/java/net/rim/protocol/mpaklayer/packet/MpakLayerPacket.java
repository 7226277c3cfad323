package net.rim.protocol.mpaklayer.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mpaklayer.environment.MpakLayerEnvironment;
import net.rim.protocol.mpaklayer.packet.element.address.MpakLayerAddress;
import net.rim.protocol.mpaklayer.packet.element.payload.MpakLayerPayLoad;
import net.rim.protocol.mpaklayer.packet.element.time.MpakLayerTime;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * The Class MpakLayerPacket.
 * 
 * 
 * 
 */
public abstract class MpakLayerPacket {

	/** The source address. */
	private MpakLayerAddress sourceAddress;

	/** The destination address. */
	private MpakLayerAddress destinationAddress;

	/** The packet flags. */
	private byte packetFlags;

	/** The packet type. */
	private byte packetType;

	/** The packet time. */
	private MpakLayerTime packetTime;

	/**
	 * This is not part of the wire format. Neither create nor any writeToStream here reads or
	 * writes it.
	 */
	private String deviceDispatcherIdentifer;

	/**
	 * Append log attributes.
	 * 
	 * @param attribute
	 *            the attribute
	 */
	public abstract void appendLogAttributes(PaneLogAttribute attribute);

	/**
	 * As byte array.
	 * 
	 * @return the byte[]
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public byte[] asByteArray() throws IOException {
		// Relies on the subclass writeToStream. Closing a ByteArrayOutputStream has no effect, and
		// toByteArray has already copied the bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeToStream(out);
		try {
			return out.toByteArray();
		} finally {
			out.close();
		}
	}

	/**
	 * Creates the.
	 * 
	 * @param byteArray
	 *            the byte array
	 * @return the mpak layer packet
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static MpakLayerPacket create(byte[] byteArray) throws IOException {
		return create(new ByteArrayInputStream(byteArray));
	}

	/**
	 * Creates the.
	 * 
	 * @param in
	 *            the input stream
	 * @return the mpak layer packet
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public static MpakLayerPacket create(InputStream in) throws IOException {
		// Reads the common header first: source, destination, flags byte, type byte, time. It then
		// picks the subclass by type and lets it read the rest of the stream.
		MpakLayerAddress sourceAddress;
		MpakLayerAddress destinationAddress;
		byte packetFlags;
		byte packetType;
		MpakLayerTime packetTime;

		sourceAddress = new MpakLayerAddress(in);
		destinationAddress = new MpakLayerAddress(in);
		// At end of stream read() returns -1, so both bytes become -1, which matches no listed
		// type.
		packetFlags = (byte) in.read();
		packetType = (byte) in.read();
		packetTime = new MpakLayerTime(in);
		MpakLayerPacket packet = null;
		// packet types: 1 text, 2 data, 3 control, 4 hp data
		switch (packetType) {
		// Type 3, or any value not listed, leaves packet null, and an IOException is then thrown.
		case 1:
			packet = new MpakLayerTextPacket();
			break;
		case 2:
			packet = new MpakLayerDataPacket();
			break;
		case 3:
			packet = null;
			break;
		case 4:
			packet = new MpakLayerHpDataPacket();
			break;
		}
		if (packet == null) {
			throw new IOException("Unsupported packet type " + packetType);
		}
		// The body is read before the header setters run, so a subclass readFromStream cannot use
		// the addresses, flags, type or time.
		packet.readFromStream(in);
		packet.setSourceAddress(sourceAddress);
		packet.setDestinationAddress(destinationAddress);
		packet.setPacketFlags(packetFlags);
		packet.setPacketType(packetType);
		packet.setPacketTime(packetTime);

		return packet;
	}

	/**
	 * Execute.
	 * 
	 * @param environment
	 *            the environment in which to execute.
	 */
	public abstract void execute(MpakLayerEnvironment environment);

	/**
	 * Gets the destination address.
	 * 
	 * @return the destination address
	 */
	public MpakLayerAddress getDestinationAddress() {
		return destinationAddress;
	}

	public String getDeviceDispatcherIdentifer() {
		return deviceDispatcherIdentifer;
	}

	/**
	 * Gets the packet flags.
	 * 
	 * @return the packet flags
	 */
	protected byte getPacketFlags() {
		return packetFlags;
	}

	/**
	 * Gets the packet time.
	 * 
	 * @return the packet time
	 */
	public MpakLayerTime getPacketTime() {
		return packetTime;
	}

	/**
	 * Gets the packet type.
	 * 
	 * @return the packet type
	 * @throws IOException
	 */
	protected byte getPacketType() throws IOException {
		return packetType;
	}

	/**
	 * Gets the pay load.
	 * 
	 * @return the pay load
	 */
	public abstract MpakLayerPayLoad getPayLoad();

	/**
	 * Gets the source address.
	 * 
	 * @return the source address
	 */
	public MpakLayerAddress getSourceAddress() {
		return sourceAddress;
	}

	/**
	 * Read from stream.
	 * 
	 * @param in
	 *            the input stream
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public abstract void readFromStream(InputStream in) throws IOException;

	/**
	 * Sets the destination address.
	 * 
	 * @param destinationAddress
	 *            the new destination address
	 */
	public void setDestinationAddress(MpakLayerAddress destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public void setDeviceDispatcherIdentifer(String deviceDispatcherIdentifer) {
		this.deviceDispatcherIdentifer = deviceDispatcherIdentifer;
	}

	/**
	 * Sets the packet flags.
	 * 
	 * @param packetFlags
	 *            the new packet flags
	 */
	protected void setPacketFlags(byte packetFlags) {
		this.packetFlags = packetFlags;
	}

	/**
	 * Sets the packet time.
	 * 
	 * @param packetTime
	 *            the new packet time
	 */
	public void setPacketTime(MpakLayerTime packetTime) {
		this.packetTime = packetTime;
	}

	/**
	 * Sets the packet type.
	 * 
	 * @param packetType
	 *            the new packet type
	 */
	protected void setPacketType(byte packetType) {
		this.packetType = packetType;
	}

	/**
	 * Sets the source address.
	 * 
	 * @param sourceAddress
	 *            the new source address
	 */
	public void setSourceAddress(MpakLayerAddress sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	/**
	 * @see java.lang.Object#toString()
	 * 
	 */
	public String toString() {
		// Uses the subclass appendLogAttributes, so a packet without addresses throws
		// NullPointerException from toString.
		PaneLogAttribute attribute = new PaneLogAttribute();
		appendLogAttributes(attribute);
		return attribute.toString();
	}

	/**
	 * Write to stream.
	 * 
	 * @param out
	 *            the out
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public abstract void writeToStream(OutputStream out) throws IOException;
}
