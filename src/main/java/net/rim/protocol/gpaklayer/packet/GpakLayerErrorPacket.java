package net.rim.protocol.gpaklayer.packet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import net.rim.protocol.gpaklayer.logging.GpakLayerLogger;
import net.rim.protocol.gpaklayer.packet.element.payload.GpakLayerPayLoad;

/**
 * Base for error packets. Each subclass supplies a code that is packed into the type byte and used
 * by create() to find the class.
 */
public abstract class GpakLayerErrorPacket extends GpakLayerPacket {

	private GpakLayerPayLoad payLoad;

	private static Hashtable loadedClasses;

	static {
		// The registry is filled at class load, so create() works on first use.
		loadClasses();
	}

	/**
	 * Basic Constructor.
	 */
	public GpakLayerErrorPacket() {
		payLoad = new GpakLayerPayLoad();
	}
	
	/**
	 * Create an intance of the right error packet based on errorCode.
	 */
	public static GpakLayerErrorPacket create(byte errorCode) {
		// Unknown codes return null. Instantiation failures are logged and also return null. The
		// registered class needs an accessible no-arg constructor.
		Class clazz = (Class) loadedClasses.get(new Byte(errorCode)); 
		try {
			if (clazz == null) {
				return null;
			}
			return (GpakLayerErrorPacket) clazz.newInstance();
		} catch (Throwable t) {
			GpakLayerLogger.logStackTraceOfThrowable(t);
			return null;
		}
	}

	/**
	 * Get this error packet code.
	 * 
	 * @return the error packet code.
	 */
	protected abstract byte getErrorCode();

	/**
	 * Get the packet's payload GpakLayerPayLoad.
	 */
	public GpakLayerPayLoad getPayLoad() {
		return payLoad;
	}

	/**
	 * Packet type with the error code in the upper bits.
	 */
	protected byte getType() throws IOException {
		byte packetType = super.getType();
		// The error code occupies bits 5 and up: code 7 becomes 0xE0, ORed with the base type.
		// Codes above 7 lose their high bits in the byte cast.
		packetType = (byte) ((getErrorCode()) << 5 | packetType);
		return packetType;
	}

	private static void loadClasses() {
		loadedClasses = new Hashtable();
		// Each error subclass must be registered here under the value its getErrorCode returns.
		loadedClasses.put(new Byte((byte) 7),
				GpakLayerErrorPacketWrongVersion.class);
	}

	/**
	 * Basic constructor that constructs the packet from a given input stream.
	 * 
	 * @param inputStream
	 *            the stream to construct the packet from
	 * @throws IOException
	 */
	public GpakLayerErrorPacket(DataInputStream inputStream) throws IOException {
		this();
		readFromStream(inputStream);
	}

	public void readFromStream(DataInputStream inputStream) throws IOException {
		if (payLoad == null) {
			payLoad = new GpakLayerPayLoad();
		}
		payLoad.readFromStream(inputStream);
	}

	public void writeToStream(DataOutputStream outputStream) throws IOException {
		// Same wire order as data packets: version, type, addresses, optional header, payload.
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
