/*
 * Mutable holder for one packet exchanged with a lower layer: payload plus source and destination
 * addresses, all byte arrays held by reference.
 */
package net.rim.protocol.mdplayer;

public class MdpLowerLayerPacket 
{
	private byte[] payLoad;
	private byte[] sourceAddress;
	private byte[] destinationAddress;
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
	 * Nulls all three fields so the instance can be reused.
	 */
	public void reset()
	{
		payLoad=null;
		sourceAddress = null;
		destinationAddress = null;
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
