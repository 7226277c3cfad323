/*
 * IOException whose detail string is kept apart from the message. The message stays null, and the
 * no-argument form stores an empty detail.
 */
package torbeto.mirrim.gateway;

import java.io.IOException;

public class DetailedIOException extends IOException {

	private String detail;

	public DetailedIOException() {
		this("");
	}

	public DetailedIOException(String detail) {
		super();
		this.detail = detail;
	}

	public String getDetail() {
		return this.detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
