/*
 * Holds tracking state for one sent transaction: label, id, expiry time, whether a reply is
 * expected, and confirmed or failed flags. Setters fill it after construction, and hasExpired
 * checks the stored expiry against the clock.
 */
package net.rim.ippp.server.messaging.gme.protocol.transport.tracking;

public class TrackedEntry {
	public String label;
	public int transactionId;
	public boolean confirmed;
	/**
	 * Absolute time in epoch milliseconds; the constructor's zero means the entry never expires.
	 */
	public long expiryTime;
	public boolean expectsReply = false;
	public boolean failed;

	public TrackedEntry(){
		confirmed = false;
		failed = false;
		expiryTime = 0;
		transactionId = 0;
	}

	public String getLabel() {
		return label; 
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public int getTransactionId() {
		return transactionId;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public boolean isExpectsReply() {
		return expectsReply;
	}

	public boolean isFailed() {
		return failed;
	}

	/**
	 * The comparison is strict, so an expiry equal to the current millisecond still counts as
	 * live.
	 */
	public boolean hasExpired() {
		if (expiryTime == 0) {
			// Message will never expire
			return false;
		} else if (expiryTime < System.currentTimeMillis()) {
			// Message has expired
			return true;
		}

		return false;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public void setExpectsReply(boolean expectsReply) {
		this.expectsReply = expectsReply;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public void setTransactionId(int transactionId) {
		this.transactionId = transactionId;
	}
}
