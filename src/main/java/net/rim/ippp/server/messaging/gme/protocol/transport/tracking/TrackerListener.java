package net.rim.ippp.server.messaging.gme.protocol.transport.tracking;

/**
 * This is the interface to providing a listener to a message
 * tracker.
 */
public interface TrackerListener {
	/**
	 * Each callback gets the transaction id and the label given to trackMessage.
	 */
	public void onConfirmed(int transactionId, String label);
	public void onFailed(int transactionId, String label);
	public void onExpired(int transactionId, String label);
}
