/*
 * Holds a packet's source address, destination address and payload as byte arrays and writes them
 * out in that order. Each array is written as a four-byte big-endian length followed by its bytes.
 * reset clears all three fields so the object can be refilled.
 */
package net.rim.protocol.mpaklayer;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A mpak representation of a packet to be dispatched by the higher layer
 */
public class MpakHigherLayerPacket {
	private byte[] sourceAddress;
	private byte[] destinationAddress;
	private byte[] payLoad;

	public byte[] getDestinationAddress() {
		return destinationAddress;
	}

	public byte[] getPayLoad() {
		return payLoad;
	}

	public byte[] getSourceAddress() {
		return sourceAddress;
	}

	public void reset() {
		sourceAddress = null;
		destinationAddress = null;
		payLoad = null;
	}

	public void setDestinationAddress(byte[] destinationAddress) {
		this.destinationAddress = destinationAddress;
	}

	public void setPayLoad(byte[] payLoad) {
		this.payLoad = payLoad;
	}

	public void setSourceAddress(byte[] sourceAddress) {
		this.sourceAddress = sourceAddress;
	}

	public void writeToStream(OutputStream stream) throws IOException {
		DataOutputStream dataStream = new DataOutputStream(stream);
		// All three arrays must be set before this call, or a NullPointerException is thrown. For
		// example, a 3-byte source is written as 00 00 00 03 followed by those 3 bytes.
		dataStream.writeInt(getSourceAddress().length);
		dataStream.write(getSourceAddress());
		dataStream.writeInt(getDestinationAddress().length);
		dataStream.write(getDestinationAddress());
		dataStream.writeInt(getPayLoad().length);
		dataStream.write(getPayLoad());

	}
}
