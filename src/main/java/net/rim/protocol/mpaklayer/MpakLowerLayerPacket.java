package net.rim.protocol.mpaklayer;

/**
 * A representation of a packet to be dispatched by the higher layer
 */
public class MpakLowerLayerPacket {
	private byte[] payLoad;

	public byte[] getPayLoad() {
		return payLoad;
	}

	/**
	 * After reset getPayLoad returns null until setPayLoad is called again.
	 */
	public void reset() {
		payLoad = null;
	}

	public void setPayLoad(byte[] payLoad) {
		this.payLoad = payLoad;
	}

}
