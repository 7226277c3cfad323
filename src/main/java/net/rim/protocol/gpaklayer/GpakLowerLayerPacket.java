/*
 * Pairs a payload byte array with a device dispatcher identifier string, both stored as passed.
 * reset nulls both fields so the object can be reused.
 */
package net.rim.protocol.gpaklayer;

public class GpakLowerLayerPacket {

	private byte[] payLoad;

	private String deviceDispatcherIdentifer;

	public String getDeviceDispatcherIdentifer() {
		return this.deviceDispatcherIdentifer;
	}

	public byte[] getPayLoad() {
		return this.payLoad;
	}

	public void reset() {
		this.payLoad = null;
		this.deviceDispatcherIdentifer = null;
	}

	public void setDeviceDispatcherIdentifer(String deviceDispatcherIdentifer) {
		this.deviceDispatcherIdentifer = deviceDispatcherIdentifer;
	}

	public void setPayLoad(byte[] payLoad) {
		this.payLoad = payLoad;
	}

}
