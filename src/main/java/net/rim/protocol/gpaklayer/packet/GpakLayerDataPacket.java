package net.rim.protocol.gpaklayer.packet;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.gpaklayer.environment.GpakLayerEnvironment;
import net.rim.protocol.gpaklayer.environment.GpakLayerPacketBeingReceivedEnvironment;
import net.rim.protocol.gpaklayer.environment.GpakLayerPacketBeingSentEnvironment;
import net.rim.protocol.gpaklayer.logging.GpakLayerLogConstants;
import net.rim.protocol.gpaklayer.logging.GpakLayerLogger;
import net.rim.protocol.gpaklayer.packet.element.payload.GpakLayerPayLoad;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Packet carrying a payload. On receipt it is passed to the higher layer; when sent it is passed
 * to the lower layer.
 */
public class GpakLayerDataPacket extends GpakLayerPacket {

	protected GpakLayerPayLoad payLoad;

	/**
	 * Basic constructor.
	 * 
	 */
	public GpakLayerDataPacket() {
		payLoad = new GpakLayerPayLoad();

	}

	/**
	 * Basic constructor that constructs the packet from a byte array.
	 */
	public GpakLayerDataPacket(byte[] packetRawBytes) throws IOException {
		this();
		// Only the payload is read. The version, type, address and optional header bytes that
		// writeToStream emits before it must already have been consumed from the stream.
		readFromStream(new DataInputStream(new ByteArrayInputStream(
				packetRawBytes)));
	}

	/**
	 * Basic constructor that constructs the packet from a given input stream.
	 * 
	 * 
	 */
	public GpakLayerDataPacket(DataInputStream inputStream) throws IOException {
		this();
		readFromStream(inputStream);
	}

	/**
	 * Append the logging attributes of this packet to the input logAttribute
	 */
	public void appendLogAttributes(PaneLogAttribute appendedLogAttribute) {
		appendedLogAttribute.append(
				GpakLayerLogConstants.Attribute_VERSION, this.getVersion());
		appendedLogAttribute.append(
				GpakLayerLogConstants.Attribute_TYPE, "DATA");
		// Source and destination must be set, or this throws.
		appendedLogAttribute.append(
				GpakLayerLogConstants.Attribute_SOURCE, this
						.getSourceAddress().toString());
		appendedLogAttribute.append(
				GpakLayerLogConstants.Attribute_DESTINATION,
				this.getDestinationAddress().toString());
		// Size is the length of the serialized payload, built here just to measure it.
		appendedLogAttribute.append(
				GpakLayerLogConstants.Attribute_SIZE, this.getPayLoad()
						.toByteArray().length);
	}

	/**
	 * Actual execution of the packet depending on if the packet is being received on both sender and receiver side.
	 */
	public void execute(GpakLayerEnvironment environment) {
		// Any failure, including an unset stream, is logged and swallowed, so the caller never
		// sees it. Other environment types do nothing.
		try {
			if (environment instanceof GpakLayerPacketBeingReceivedEnvironment) {
				GpakLayerPacketBeingReceivedEnvironment specificEnvironment = (GpakLayerPacketBeingReceivedEnvironment) environment;
				specificEnvironment.getHigherLayerPacketOutputStream()
						.writePacket(this);
			}

			else if (environment instanceof GpakLayerPacketBeingSentEnvironment) {
				GpakLayerPacketBeingSentEnvironment specificEnvironment = (GpakLayerPacketBeingSentEnvironment) environment;
				specificEnvironment.getLowerLayerPacketOutputStream()
						.writePacket(this);
			}
		} catch (Throwable t) {

			GpakLayerLogger.logStackTraceOfThrowable(t);
		}
	}

	/**
	 * Get the packet's payload GpakLayerPayLoad.
	 */
	public GpakLayerPayLoad getPayLoad() {
		return payLoad;
	}

	/**
	 * Packet type with the data packet bit set.
	 */
	protected byte getType() throws IOException {
		// Sets bit 0x08 on the base type; e.g. a base of 0x01 gives 0x09.
		return (byte) (super.getType() | 8);
	}

	public void readFromStream(DataInputStream inputStream) throws IOException {
		payLoad.readFromStream(inputStream);
	}

	public void writeToStream(DataOutputStream outputStream) throws IOException {
		// Wire order is version, type, source, destination, optional header if present, then
		// payload.
		outputStream.write(getVersion());
		outputStream.write(getType());
		getSourceAddress().writeToStream(outputStream);
		getDestinationAddress().writeToStream(outputStream);
		if (isOptionalHeaderProvided()) {
			getOptionalHeader().writeToStream(outputStream);
		}
		payLoad.writeToStream(outputStream);
	}

}
