/*
 * Carries a payload as text, bytes or both. Both fields start as null, and clear() resets them to
 * null.
 */
package net.rim.protocol.gpaklayer;

public class PayloadHolder {
	private String text = null;
	private byte[] data = null;
	
	public String getText() {
		return text;
	}
	public byte[] getData() {
		return data;
	}
	public void setText(String text) {
		this.text = text;
	}
	public void setData(byte[] data) {
		this.data = data;
		
	}
	public void clear() {
		data = null;
		text = null;
		
	}
}
