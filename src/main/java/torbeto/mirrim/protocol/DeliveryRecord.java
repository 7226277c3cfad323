/*
 * Mutable per-delivery state: sent, acknowledged and closed flags, a retry count, a label, and an
 * expiry time checked against the system clock.
 */
package torbeto.mirrim.protocol;

public class DeliveryRecord {

	protected boolean sent;
	protected boolean acked = false;
	protected boolean closed;
	protected long expiry;
	protected int retries;
	protected String label;

	public DeliveryRecord() {
		super();
		closed = false;
		expiry = 0;
		retries = 0;
		sent = false;
	}

	public String getLabel() {
		return label;
	}

	public long getExpiry() {
		return expiry;
	}

	public int getRetries() {
		return retries;
	}

	public boolean isSent() {
		return sent;
	}

	public boolean isAcked() {
		return acked;
	}

	public boolean isClosed() {
		return closed;
	}

	/**
	 * Expiry 0 means no deadline, so the record never expires; otherwise it counts as expired once
	 * the clock reaches the deadline, e.g. expiry 5000 is expired at time 5000 but not at 4999.
	 */
	public boolean isExpired() {
		if (  expiry != 0  ) {
			if (  expiry > System.currentTimeMillis()  ) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	public void setSent(final boolean sent) {
		this.sent = sent;
	}

	public void setAcked(final boolean acked) {
		this.acked = acked;
	}

	public void setClosed(final boolean closed) {
		this.closed = closed;
	}

	public void setLabel(final String label) {
		this.label = label;
	}

	public void setExpiry(final long expiry) {
		this.expiry = expiry;
	}

	public void setRetries(final int retries) {
		this.retries = retries;
	}
}
