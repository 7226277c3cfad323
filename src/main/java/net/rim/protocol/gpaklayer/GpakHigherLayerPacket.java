/*
 * Holds a source address, a destination address and a payload as raw byte arrays, stored and
 * returned exactly as passed.
 */
package net.rim.protocol.gpaklayer;

public class GpakHigherLayerPacket {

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

	/**
	 * Nulls all three arrays so the same object can be filled again, and getters return null until
	 * then.
	 */
	public void reset() {
		this.sourceAddress = null;
		this.destinationAddress = null;
		this.payLoad = null;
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

}
