/*
 * Mutable holder for one byte array, kept by reference; getData returns null before any set or
 * after clear.
 */
package net.rim.protocol.mpaklayer;

public class PayloadHolder {
	private byte[] data;

	public byte[] getData() {
		return data;
	}
	
	public void clear() {
		data = null;
	}
	
	public void setData(byte[] data) {
		this.data = data;
	}	
}
