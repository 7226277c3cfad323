package net.rim.protocol.gme.implementation.tracker;

/**
 * Per-message state kept by MessageTracker: the id, the layer id, whether recip deliver was
 * requested, and an absolute expiry time in epoch milliseconds.
 */
public class TrackedMessage {
	protected int messageId;
	protected boolean received = false;
	/**
	 * Zero means the message never expires.
	 */
	protected long expiryTime = 0L;
	protected String layerId;

	public TrackedMessage() {
		this.messageId = 0;
	}

	public String getLayerId() {
		return layerId;
	}

	public long getExpiryTime() {
		return expiryTime;
	}

	public int getMessageId() {
		return messageId;
	}

	public boolean isReceived() {
		return received;
	}

	/**
	 * @brief Checks whether the message's expiry time has passed. A zero
	 *        expiry time never expires.
	 * @return true if the message is expired.
	 */
	public boolean isExpired() {
		if (expiryTime == 0)
			return false;

		// The test is strictly less-than, so a message is not yet expired in the millisecond equal
		// to its expiry.
		if (expiryTime < System.currentTimeMillis())
			return true;
		else
			return false;
	}

	public void setReceived(boolean received) {
		this.received = received;
	}

	public void setLayerId(String layerId) {
		this.layerId = layerId;
	}

	public void setExpiryTime(long expiryTime) {
		this.expiryTime = expiryTime;
	}

	public void setMessageId(int messageId) {
		this.messageId = messageId;
	}
}
