/*
 * Parses and builds packets of a layered binary protocol: one version byte, one flag byte, two
 * addresses, an optional header, and a body that each concrete subclass reads and writes. create
 * reads the fixed fields and uses the flag bits to pick the address kind, whether to read an
 * optional header, and which packet class to build. The chosen subclass then reads its own body,
 * and afterwards the fields read earlier are stored on it through the setters. getType packs the
 * address kind, optional-header and urgency flags back into bits 0 to 2, and asByteArray
 * serialises through the subclass writeToStream.
 */
package net.rim.protocol.gpaklayer.packet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.rim.protocol.gpaklayer.environment.GpakLayerEnvironment;
import net.rim.protocol.gpaklayer.logging.GpakLayerLogger;
import net.rim.protocol.gpaklayer.packet.element.address.GpakLayerAddress;
import net.rim.protocol.gpaklayer.packet.element.address.GpakLayerPinNummber;
import net.rim.protocol.gpaklayer.packet.element.address.GpakLayerTypeLengthAddress;
import net.rim.protocol.gpaklayer.packet.element.optionalheader.GpakLayerOptionalHeader;
import net.rim.protocol.gpaklayer.packet.element.optionalheader.GpakLayerOptionalHeaderBytes;
import net.rim.protocol.gpaklayer.packet.element.payload.GpakLayerPayLoad;
import net.rim.utility.logging.attribute.PaneLogAttribute;

public abstract class GpakLayerPacket {
	private int version;

	private GpakLayerAddress sourceAddress;
	private GpakLayerAddress destinationAddress;
	private GpakLayerOptionalHeader optionalHeader;
	/**
	 * Not filled in by create; only setDeviceDispatcherIdentifer assigns it.
	 */
	private String deviceDispatcherIdentifer;
	/**
	 * Set by create from whether an optional header was read; getType turns it into flag bit 1.
	 */
	private boolean optionalHeaderProvided;

	private boolean urgentPriority;

	public abstract void appendLogAttributes(PaneLogAttribute attributes);

	/**
	 * Writes into an in-memory buffer through the subclass writeToStream; the flush pushes
	 * anything the DataOutputStream still holds into the buffer before it is copied out.
	 */
	public byte[] asByteArray() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(out);
		this.writeToStream(dataOut);
		dataOut.flush();

		return out.toByteArray();
	}

	public static GpakLayerPacket create(byte[] message) throws IOException {
		ByteArrayInputStream inputStream = new ByteArrayInputStream(message);

		return create(new DataInputStream(inputStream));
	}

	/**
	 * Fields are read in wire order: version, flags, source address, destination address, the
	 * optional header if flagged, then the subclass body. Example: flag byte 0x0B has bit 0 set
	 * (type-length addresses), bit 1 set (optional header), bit 2 clear (not urgent) and bits 3-4
	 * equal to 1, so a GpakLayerDataPacket is built.
	 */
	public static GpakLayerPacket create(DataInputStream dataInputStream) throws IOException {
		GpakLayerAddress sourceAddress = null;
		GpakLayerAddress destinationAddress = null;
		GpakLayerOptionalHeader optionalHeader = null;
		GpakLayerPacket packet = null;

		// byte 1
		int version = dataInputStream.read();
		
		// byte 2

		int payLoadType = dataInputStream.read();
		// bit 0 = type-length addresses, bit 1 = optional header provided,
		// bit 2 = urgent priority, bits 3-4 = packet type, bits 5-7 = error code

		switch (payLoadType & 0x01) {
			// One flag bit governs both addresses, so source and destination are always the same
			// kind.
			case 0:
				sourceAddress = new GpakLayerPinNummber();
				destinationAddress = new GpakLayerPinNummber();
				break;
			case 1:
				sourceAddress = new GpakLayerTypeLengthAddress();
				destinationAddress = new GpakLayerTypeLengthAddress();
				break;
		}
		// Source precedes destination on the wire.
		sourceAddress.readFromStream(dataInputStream);
		destinationAddress.readFromStream(dataInputStream);
		// Bit 2: masking with 0x04 and shifting down gives 1 when urgent.
		boolean urgentPriority = ((payLoadType & 0x04) >> 2) != 0;

		switch ((payLoadType & 0x02) >> 1) {
 
			// With bit 1 clear, no header bytes are consumed and optionalHeader stays null.
			case 1:
				optionalHeader = new GpakLayerOptionalHeaderBytes();
				optionalHeader.readFromStream(dataInputStream);

				break;
		}

		// A nonzero error code in bits 5-7 takes precedence over the packet type; for example,
		// flags 0x40 give error code 2 whatever bits 3-4 hold.
		if ((payLoadType & 0xE0) > 0) {
			packet = GpakLayerErrorPacket.create((byte) ((payLoadType & 0xE0) >> 5));
		} else {
			// Bits 3-4 give the packet type; values 0 and 3 have no class here and fail with an
			// IOException.
			int code = (payLoadType & 0x18) >> 3;

			switch (code) {

				case 1:
					packet = new GpakLayerDataPacket();
					break;

				case 2:
					packet = new GpakLayerGCMPPacket();
					break;

				default:
					throw new IOException("Unknown packet type " + code);
			}
		}

		// The body is read before the header fields are stored, so a subclass readFromStream
		// cannot rely on the address, version or flag getters.
		packet.readFromStream(dataInputStream);

		packet.setVersion(version);
		packet.setSourceAddress(sourceAddress);
		packet.setDestinationAddress(destinationAddress);
		packet.setUrgentPriority(urgentPriority);
		// optionalHeaderProvided mirrors whether a header was actually read.
		packet.setOptionalHeaderProvided(optionalHeader != null);
		packet.setOptionalHeader(optionalHeader);
		
		
		return packet;
	}

	public abstract void execute(GpakLayerEnvironment environment);

	public GpakLayerAddress getDestinationAddress() {
		return destinationAddress;
	}

	public String getDeviceDispatcherIdentifer() {
		return deviceDispatcherIdentifer;
	}

	public GpakLayerOptionalHeader getOptionalHeader() {
		return optionalHeader;
	}

	public abstract GpakLayerPayLoad getPayLoad();

	public GpakLayerAddress getSourceAddress() {
		return sourceAddress;
	}

	/**
	 * Builds flag bits 0 to 2 only; packet type and error bits are not set here. Example:
	 * type-length addresses, no optional header and urgent priority give 0x01 | 0x04 = 0x05.
	 */
	protected byte getType() throws IOException {
		int type = 0;
		// A single bit covers both addresses, so mismatched address kinds cannot be encoded and
		// raise an IOException.
		if (getSourceAddress().isTypeLengthAddress() != getDestinationAddress().isTypeLengthAddress()) {
			throw new IOException(" " + GpakLayerLogger.getResource("SOURCE_DESTINATION_MISMATCH") + " ");
		}
		if (getSourceAddress().isTypeLengthAddress()) {
			type = type | 0x01;
		} else {
			type = type | 0x00;
		}
		if (this.isOptionalHeaderProvided()) {
			type = type | 0x02;
		}
		if (this.isUrgentPriority()) {
			type = type | 0x04;
		}
		return (byte) type;
	}

	public int getVersion() {
		return version;
	}

	public boolean isOptionalHeaderProvided() {
		return optionalHeaderProvided;
	}

	public boolean isUrgentPriority() {
		return urgentPriority;
	}

	public abstract void readFromStream(DataInputStream dataInputStream) throws IOException;

	public void setDestinationAddress(GpakLayerAddress destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public void setDeviceDispatcherIdentifer(String identifer) {
		this.deviceDispatcherIdentifer = identifer;
	}

	public void setOptionalHeader(GpakLayerOptionalHeader optionalHeader) {
		this.optionalHeader = optionalHeader;
	}

	public void setOptionalHeaderProvided(boolean optionalHeaderProvided) {
		this.optionalHeaderProvided = optionalHeaderProvided;
	}

	public void setSourceAddress(GpakLayerAddress sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public void setUrgentPriority(boolean urgentPriority) {
		this.urgentPriority = urgentPriority;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public abstract void writeToStream(DataOutputStream dataOutputStream) throws IOException;

}
