/*
 * Carries a lower-layer payload with its channel, origin and destination; setData keeps a cached
 * length in step with the array for toString.
 */
package net.rim.ippp.service.gateway.im.yahoo;

public class LowerLayerPacket {
	/**
	 * Zero when data is null; only setData updates it.
	 */
	private int dataLength;
	private int channel;
	private byte[] data;
	private String	origin;

	private String destination;

	

	public LowerLayerPacket() {
		
	}

	/**
	 * Clears the data and the destination.
	 */
	public void clear()
	{
		// dataLength, channel and origin are left as they were, so toString still reports the old
		// length after a clear.
		this.data = null;
		this.destination = null;
	}
	
	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public byte[] getData() {
		return data;
	}

	public String getDestination() {
		return destination;
	}

	public int getChannel() {
		return channel;
	}

	public void setData(byte[] data) {
		this.data = data;
		dataLength = (data != null)?data.length:0;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}


	public void setChannel(int channel) {
		this.channel = channel;
	}

	@Override
	public String toString()
	{
		StringBuffer sb=new StringBuffer();
		
		// Prints only the destination and the length; a null destination appears as the text null.
		sb.append("IPLayerLowerLayer Packet - >");
		
		sb.append("  DIS: = ");
		sb.append(this.getDestination());
		sb.append("  DATALEN: =  ");
		sb.append(this.dataLength);
		
		return sb.toString();
	}
}
