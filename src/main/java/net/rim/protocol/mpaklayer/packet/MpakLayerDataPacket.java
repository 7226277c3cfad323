package net.rim.protocol.mpaklayer.packet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.protocol.mpaklayer.environment.MpakLayerEnvironment;
import net.rim.protocol.mpaklayer.environment.MpakLayerPacketBeingReceivedEnvironment;
import net.rim.protocol.mpaklayer.environment.MpakLayerPacketBeingSentEnvironment;
import net.rim.protocol.mpaklayer.logging.MpakLayerLogConstants;
import net.rim.protocol.mpaklayer.logging.MpakLayerLogger;
import net.rim.protocol.mpaklayer.packet.element.payload.MpakLayerPayLoad;
import net.rim.utility.logging.attribute.PaneLogAttribute;

/**
 * A packet sent from a Mpak device.
 * 
 * 
 * 
 */
public class MpakLayerDataPacket extends MpakLayerPacket {

	/** The pay load. */
	private MpakLayerPayLoad payLoad = new MpakLayerPayLoad();

	/**
	 * Instantiates a new mpak layer data packet.
	 */
	public MpakLayerDataPacket() {
		super();
	}

	/**
	 * Instantiates a new mpak layer data packet.
	 * 
	 * @param b
	 *            the b
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public MpakLayerDataPacket(byte[] b) throws IOException {
		this();
		// Only the payload is read. Addresses, flags, type and time stay unset until their setters
		// run, as create does after calling readFromStream.
		readFromStream(new ByteArrayInputStream(b));
	}

	/**
	 * Instantiates a new mpak layer data packet.
	 * 
	 * @param in
	 *            the input stream
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	public MpakLayerDataPacket(InputStream in) throws IOException {
		this();
		readFromStream(in);
	}

	/**
	 * Append log attributes.
	 * 
	 * @param attribute
	 *            the attribute
	 * 
	 * @see net.rim.protocol.mpaklayer.packet.MpakLayerPacket#appendLogAttributes
	 *      (net.rim.utility.logging.attribute.PaneLogAttribute)
	 */
	public void appendLogAttributes(PaneLogAttribute attribute) {
		// Addresses must be set, or toString on them throws NullPointerException. The size is
		// found by serializing the payload.
		attribute.append(MpakLayerLogConstants.Attribute_TYPE, "DATA");
		attribute.append(MpakLayerLogConstants.Attribute_SOURCE, this.getSourceAddress().toString());
		attribute.append(MpakLayerLogConstants.Attribute_DESTINATION, this.getDestinationAddress().toString());
		attribute.append(MpakLayerLogConstants.Attribute_SIZE, this.getPayLoad().toByteArray().length);
	}

	/**
	 * @see net.rim.protocol.mpaklayer.packet.MpakLayerPacket#execute(net.rim.protocol.mpaklayer.environment.MpakLayerEnvironment)
	 * 
	 */
	public void execute(MpakLayerEnvironment envionment) {
		// A received packet goes up and a sent packet goes down. Any other environment does
		// nothing. Every Throwable, including a null stream, is logged and not rethrown, so
		// callers never see a failure.
		try {
			if (envionment instanceof MpakLayerPacketBeingReceivedEnvironment) {
				((MpakLayerPacketBeingReceivedEnvironment) envionment).getHigherLayerPacketOutputStream().writePacket(
						this);
			} else if (envionment instanceof MpakLayerPacketBeingSentEnvironment) {
				((MpakLayerPacketBeingSentEnvironment) envionment).getLowerLayerPacketOutputStream().writePacket(this);
			}
		} catch (Throwable t) {
			MpakLayerLogger.logStackTraceOfThrowable(t);
		}
	}

	/**
	 * @see net.rim.protocol.mpaklayer.packet.MpakLayerPacket#getPayLoad()
	 * 
	 */
	public MpakLayerPayLoad getPayLoad() {
		return payLoad;
	}

	/**
	 * @throws IOException
	 * @see net.rim.protocol.mpaklayer.packet.MpakLayerPacket#readFromStream(java.io.InputStream)
	 * 
	 */
	public void readFromStream(InputStream in) throws IOException {
		// Only the payload is read here, because create reads the header before calling this.
		payLoad.readFromStream(in);
	}

	/**
	 * @throws IOException
	 * @see net.rim.protocol.mpaklayer.packet.MpakLayerPacket#writeToStream(java.io.OutputStream)
	 * 
	 */
	public void writeToStream(OutputStream out) throws IOException {
		// The header order must match what create reads: source, destination, flags, type, time,
		// then the payload.
		getSourceAddress().writeToStream(out);
		getDestinationAddress().writeToStream(out);
		out.write(getPacketFlags());
		// data packet type
		out.write(2);
		getPacketTime().writeToStream(out);
		payLoad.writeToStream(out);
	}

}
