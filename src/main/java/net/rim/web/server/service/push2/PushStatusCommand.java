/*
 * Carries a push status as command data. Only the status string and the accepted flag are stored,
 * quality always reads as 0, and the time, content, connection and reason accessors all throw
 * UnsupportedOperationException with a localized message.
 */
package net.rim.web.server.service.push2;

import java.net.HttpURLConnection;
import java.util.Date;

import net.rim.shared.SharedLogger;
import net.rim.shared.command.CommandData;

public class PushStatusCommand extends CommandData {
	public final static int STATE_1 = 1;
	public final static int STATE_2 = 2;
	public final static int STATE_3 = 3;
	public final static int EXPIRED = 4;
	public final static int STATE_5 = 5;
	public final static int STATE_6 = 6;
	public final static int STATE_7 = 7;
	private String status = null;
	/**
	 * A Boolean, so null means that acceptance was never set.
	 */
	private Boolean accepted = null;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getAccepted() {
		return accepted;
	}

	public void setAccepted(Boolean accepted) {
		this.accepted = accepted;
	}

	/**
	 * Always 0, because setQuality discards its argument.
	 */
	public int getQuality() {
		return 0;
	}

	public void setQuality(int quality) {
	}

	public Date getTime() {
		// Each accessor from here on, getters and setters alike, throws the same localized
		// unsupported-operation message.
		throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public void setTime(Date date) {
		throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public byte[] getContent() {
		throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public void setContent(byte[] content) {
		throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public HttpURLConnection getConnection() {
		throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public void setConnection(HttpURLConnection connection) {
		throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public String getReason() {
		throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}

	public void setReason(String reason) {
		throw new UnsupportedOperationException(SharedLogger.getResource("NOT_SUPPORTED_MDS_PROTO"));
	}
}
