package net.rim.protocol.gme.implementation.tracker;

import java.util.HashMap;

/**
 * Holds messages awaiting completion, keyed by Integer message id. Every access to entries
 * synchronizes on the map itself, which CleanupThread also locks.
 */
public class MessageTracker {
	protected MessageSink sink;
	protected HashMap entries;
	protected int timeoutMillis;
	protected int cleanupIntervalMillis;
	protected Thread cleanupThread;

	public MessageTracker(ThreadGroup group, MessageSink sink,
			int messageOutTimeoutMillis, int cleanupIntervalMillis) {
		this.sink = sink;
		entries = new HashMap();
		this.timeoutMillis = messageOutTimeoutMillis;
		this.cleanupIntervalMillis = cleanupIntervalMillis;
		cleanupThread = new CleanupThread(this, group,
				"GME::MessageTrackerCleanup");
		// The cleanup thread starts here and this class never stops it. It ends only on
		// interruption while GmeProtocol reports stopped.
		cleanupThread.start();
	}

	public void complete(int msgId, byte status) {
		// Find the tracked entry
		Integer key = new Integer(msgId);
		TrackedMessage entry = null;
		synchronized (entries) {
			entry = (TrackedMessage) entries.get(key);
			// remove from map, deliver if existed in map
			if (entry != null) {
				// The entry is removed before delivery, so a second complete() for the same id
				// finds nothing and delivers nothing. deliver runs while the lock is held.
				entries.remove(key);
				sink.deliverMessage(msgId, status, entry.getLayerId(), entry
						.isReceived());
			}
		}
	}

	/**
	 * @brief Tracks a message by saving it to the internal map such that
	 *        it can be delivered to the MessageSink when the MessageTracker's
	 *        complete() method is invoked. Entries that are not completed are
	 *        removed once they expire.
	 * 
	 * @param msgId
	 *            The id of the message, used as the internal map lookup
	 *            key.
	 * @param isRecipDeliver
	 *            true if recip deliver is requested.
	 * @param layerId
	 *            The opaque layer-id field of the originating message.
	 * @param vendorExtensionExpiryTime
	 *            A time in milliseconds at which the message should be
	 *            considered expired; used only if later than the default
	 *            timeout.
	 */
	public void track(int msgId, String layerId, boolean isRecipDeliver,
			long vendorExtensionExpiryTime) {
		Integer key = new Integer(msgId);
		TrackedMessage trackData = new TrackedMessage();
		trackData.setReceived(isRecipDeliver);
		trackData.setMessageId(msgId);
		trackData.setLayerId(layerId);
		// With now=1,000,000 and timeout=30,000 the default is 1,030,000. A vendor expiry of
		// 1,020,000 is ignored, and one of 1,050,000 is used.
		long defaultExpiry = System.currentTimeMillis() + timeoutMillis;
		trackData
				.setExpiryTime(vendorExtensionExpiryTime > defaultExpiry ? vendorExtensionExpiryTime
						: defaultExpiry);
		synchronized (entries) {
			// A repeated msgId replaces the earlier entry and its expiry.
			entries.put(key, trackData);
		}
	}
}
