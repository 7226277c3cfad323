package net.rim.protocol.gpaklayer.packet;

import java.io.DataInputStream;
import java.io.IOException;

import net.rim.protocol.gpaklayer.environment.GpakLayerEnvironment;
import net.rim.protocol.gpaklayer.environment.GpakLayerPacketBeingReceivedEnvironment;
import net.rim.protocol.gpaklayer.environment.GpakLayerPacketBeingSentEnvironment;
import net.rim.protocol.gpaklayer.logging.GpakLayerLogConstants;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * Error code 7, registered under that code so create((byte) 7) builds this class.
 */
public class GpakLayerErrorPacketWrongVersion extends GpakLayerErrorPacket {

	/**
	 * Basic constructor that constructs the packet from a given input stream.
	 * 
	 * @param inputStream
	 *            the stream to construct the packet from
	 * @throws IOException
	 */
	public GpakLayerErrorPacketWrongVersion(DataInputStream inputStream) throws IOException {
		super(inputStream);
	}

	/**
	 * Constructs a basic GpakLayerErrorPacketWrongVersion.
	 */
	public GpakLayerErrorPacketWrongVersion() {
		// create() instantiates this constructor reflectively; removing it makes create() return
		// null.
		super();
	}

	/**
	 * Append the log attributes for this packet type
	 */
	public void appendLogAttributes(PaneLogAttribute appendedLogAttributes) {
		appendedLogAttributes.append(GpakLayerLogConstants.Attribute_VERSION, getVersion());
		appendedLogAttributes.append(GpakLayerLogConstants.Attribute_TYPE, "ERROR");
		appendedLogAttributes.append(GpakLayerLogConstants.Attribute_SOURCE, getSourceAddress().toString());
		appendedLogAttributes.append(GpakLayerLogConstants.Attribute_DESTINATION, getDestinationAddress().toString());
		// Size is the length of the serialized payload.
		appendedLogAttributes.append(GpakLayerLogConstants.Attribute_SIZE, getPayLoad().toByteArray().length);
	}

	/**
	 * Nothing is done for this packet in either direction.
	 */
	public void execute(GpakLayerEnvironment environment) {
		// Both branches return without action, so this packet goes nowhere in either direction.
		// Any other environment also does nothing.
		if (environment instanceof GpakLayerPacketBeingReceivedEnvironment) {
			return;
		} else if (environment instanceof GpakLayerPacketBeingSentEnvironment) {
			return;
		}
	}

	/**
	 * @see GpakLayerErrorPacket#getErrorCode()
	 */
	protected byte getErrorCode() {
		return 7;
	}

}
