/*
 * Checked exception that carries a message plus a separate detail string.
 */
package net.rim.ippp.push;

public class PushException extends Exception {
	private String detail = null;

	public PushException(String msg, String detail) {
		super(msg);
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}
}
