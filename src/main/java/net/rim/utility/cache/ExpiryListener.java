package net.rim.utility.cache;

/**
 * Receives the key of an entry that has expired.
 */
public interface ExpiryListener {
	/**
	 * on expired event
	 * @param key
	 */
	public void onEvent(Object key);
}
