/*
 * Mutable holder for one packet exchanged with a higher layer: payload, source and destination
 * addresses as byte arrays, and an optional Integer stamp.
 */
package net.rim.protocol.mdplayer;

public class MdpHigherLayerPacket 
{
	private byte[] payLoad;
	private byte[] sourceAddress;
	private byte[] destinationAddress;
	private Integer stamp;
	public byte[] getDestinationAddress() {
		return destinationAddress;
	}
	public byte[] getPayLoad() {
		return payLoad;
	}
	public byte[] getSourceAddress() {
		return sourceAddress;
	}
	public Integer getStamp() {
		return stamp;
	}
	/**
	 * Sets every field to null, including the stamp, so one instance can be refilled for the next
	 * packet.
	 */
	public void reset()
	{
		payLoad=null;
		sourceAddress = null;
		destinationAddress = null;
		stamp=null;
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
	public void setStamp(Integer stamp) {
		this.stamp = stamp;
	}

}
