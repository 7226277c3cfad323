/*
 * Models a packet whose body is a single GpakLayerPayLoad. Reading from a stream fills only the
 * payload, leaving version, type, addresses and optional header to GpakLayerPacket. Writing emits
 * the version byte, the type byte, source, destination, the optional header when present, and then
 * the payload. execute does nothing in either direction.
 */
package net.rim.protocol.gpaklayer.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import net.rim.protocol.gpaklayer.environment.GpakLayerEnvironment;
import net.rim.protocol.gpaklayer.logging.GpakLayerLogConstants;
import net.rim.protocol.gpaklayer.packet.element.payload.GpakLayerPayLoad;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public class GpakLayerGCMPPacket extends GpakLayerPacket {

	private GpakLayerPayLoad payLoad;

	private Vector logAttributes = new Vector();

	/**
	 * Basic constructor that constructs the packet from a given input stream.
	 */
	public GpakLayerGCMPPacket(DataInputStream inputStream) throws IOException {
		// Chaining to the no-argument constructor creates the payload that readFromStream then
		// fills.
		this();
		readFromStream(inputStream);
	}

	/**
	 * Basic Constructor.
	 */
	public GpakLayerGCMPPacket() {
		payLoad = new GpakLayerPayLoad();
	}

	/**
	 * Append the log attributes for this packet type
	 */
	public void appendLogAttributes(PaneLogAttribute appendedLogAttributes) {
		appendedLogAttributes.append(GpakLayerLogConstants.Attribute_VERSION,
				this.getVersion());
		appendedLogAttributes.append(
				GpakLayerLogConstants.Attribute_TYPE, "GCM");
		appendedLogAttributes.append(
				GpakLayerLogConstants.Attribute_SOURCE, this
						.getSourceAddress().toString());
		appendedLogAttributes.append(
				GpakLayerLogConstants.Attribute_DESTINATION,
				this.getDestinationAddress().toString());
		// Serialises the whole payload just to count its bytes for the size attribute.
		appendedLogAttributes.append(
				GpakLayerLogConstants.Attribute_SIZE, this.getPayLoad()
						.toByteArray().length);
	}

	public void execute(GpakLayerEnvironment environment) {
	}

	/**
	 * Get the packet's payload GpakLayerPayLoad.
	 */
	public GpakLayerPayLoad getPayLoad() {
		return payLoad;
	}

	/**
	 * Packet type with the inter-protocol-layer GC bit (0x10) set.
	 */
	protected byte getType() throws IOException {
		byte packetType = super.getType();
		// ORs in bit 0x10 and keeps the base bits: if the base type were 0x01, the result would be
		// 0x11. The cast keeps the low eight bits.
		packetType = (byte) (0x10 | packetType);
		return packetType;
	}

	public void readFromStream(DataInputStream inputStream) throws IOException {
		payLoad.readFromStream(inputStream);
	}

	public void writeToStream(DataOutputStream outputStream) throws IOException {
		outputStream.write(getVersion());
		// getType can throw IOException, which would stop the write after the version byte.
		outputStream.write(getType());
		getSourceAddress().writeToStream(outputStream);
		getDestinationAddress().writeToStream(outputStream);
		// The optional header goes between the addresses and the payload, and only when one is
		// provided.
		if (isOptionalHeaderProvided()) {
			getOptionalHeader().writeToStream(outputStream);
		}
		payLoad.writeToStream(outputStream);
	}

}
