/*
 * Holds one device's browser cache state: a list of confirmed cache entries and a list of pending
 * ones, each matched by the SHA-1 hash of its URL, plus the session key and a timestamp.
 * findSession loads the stored session from the host's device storage and hands it back only when
 * its key matches the caller's. Entries enter the pending list first and move into the confirmed
 * list through promotePendingEntry once a matching hash is found. Both add paths first remove any
 * entry with the same hash, so each list holds at most one entry per URL. Every method that
 * changes a list is synchronized on the session, so both lists are guarded by one lock.
 */
package net.rim.ippp.browser.bsm;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

/**
 * Encapsulates the browser session state for one device, kept in the device storage.
 */
public final class BrowserSession implements Serializable {
	public static final boolean DEBUG = false;

	// Debug logging; does nothing.
	public static void log(String logMessage) {
	}

	// static method for retrieving the stored BrowserSession of a device when its session key matches
	public static BrowserSession findSession(String host, String sessionKey) {
		// A null host or key gives the same null result as a missing or mismatched session, so
		// callers have one "no session" case to handle.
		if (host == null || sessionKey == null) {
			return null;
		}

		DeviceStorageInterface storage = DeviceStorage.getDeviceStorageFor(host);
		if (storage == null) {
			return null;
		}

		// The session is kept in the device storage under the fixed record name "BrowserSession".
		DeviceStorageRecord deviceStorageRecord = storage.get("BrowserSession");
		if (deviceStorageRecord == null) {
			return null;
		}

		// The cast assumes the record's data is a BrowserSession; data of any other type throws
		// ClassCastException here.
		BrowserSession session = (BrowserSession) deviceStorageRecord.getData();
		if (session == null) {
			return null;
		}

		String storageRecordSessionKey = session.getSessionKey();
		// A key mismatch counts as no session, so a stale key such as "k1" against a stored "k2"
		// gets null; a stored session whose own key is null never matches.
		if ((storageRecordSessionKey == null) || !storageRecordSessionKey.equals(sessionKey)) {
			return null;
		}

		return session;
	}

	// the devicepin for this session
	private String host;

	// the session key of this browser session
	private String sessionKey;

	// time stamp of this session
	private long timestamp;

	// the cached entry list for this browser session
	private Vector cacheEntries = new Vector();

	// the pending cache entry list for this browser session
	private Vector pendingEntries = new Vector();

	/* limit on the cache content */
	private int limit;

	/* The version of the cache list */
	private int version;
	private String ownerId;

	/**
	 * Inserts the specified cache entry into the cache entry list.
	 *
	 * @param entry
	 *            The cache entry
	 */
	public synchronized void addEntry(CacheEntry entry) {
		// pre-condition
		if (entry == null) {
			return;
		}

		// post-condition
		// If a cached entry is already in the list for the url, remove it
		removeEntry(entry.getUrlHash());
		// Appended after the removal, so re-adding a URL moves its entry to the end of the list.
		cacheEntries.add(entry);
	}

	/**
	 * Inserts the specified cache entry into the pending cache entry list.
	 *
	 * @param entry
	 *            The cache entry
	 */
	public synchronized void addPendingEntry(CacheEntry entry) {
		// pre-condition
		if (entry == null) {
			return;
		}

		// remove any existing cache entry with the url from the pending cache list.
		removePendingEntry(entry.getUrlHash());
		// removePendingEntry also drops expired pending entries it passes before the match, so
		// adding an entry can shrink the list by more than one.
		pendingEntries.add(entry);
	}

	/**
	 * Clear the list of cache entries for the session.
	 */
	public synchronized void clearEntries() {
		// Only the confirmed list is cleared; pending entries stay.
		cacheEntries.clear();
	}

	/**
	 * Finds the cache entry for this user.
	 *
	 * @param url
	 *            The url
	 * @return The CacheEntry for the specified url or null, if the cache entry does not exist
	 */
	public synchronized CacheEntry findEntry(String url) {
		// pre-condition
		if (url == null) {
			return null;
		}

		// Lookup compares hashes, not strings, so only a byte-identical URL string finds the
		// entry.
		byte[] urlHash = CacheEntry.hashUrl(url);

		/*
		 * post-condition If the cached entry is found for the url, return it
		 */
		for (int i = 0; i < cacheEntries.size(); i++) {
			CacheEntry entry = (CacheEntry) cacheEntries.elementAt(i);
			// Arrays.equals compares contents; a freshly computed hash is a new array and would
			// never match by reference.
			if (entry != null && Arrays.equals(entry.getUrlHash(), urlHash)) {
				return entry;
			}
		}
		return null;
	}

	/**
	 * Gets the device pin
	 *
	 * @return The device pin
	 */
	public String getHost() {
		return host;
	}

	/**
	 * Gets the session key
	 *
	 * @return The session key
	 */
	public String getSessionKey() {
		return sessionKey;
	}

	/**
	 * Promotes the pending cache entry with the given url hash to the cache entry list. Expired pending entries met on the way
	 * are dropped.
	 *
	 * @param urlHash
	 *            The hash url, used for to find the cache entry in the pending cache list, then add to the server side entry
	 *            list
	 * @param touch
	 *            touch time flag
	 * @param expires
	 *            The new expiry after touching
	 */
	public synchronized void promotePendingEntry(byte[] urlHash, boolean touch, long expires) {
		if (urlHash == null) {
			return;
		}

		for (int i = 0; i < pendingEntries.size(); i++) {
			CacheEntry entry = (CacheEntry) pendingEntries.elementAt(i);
			if (entry != null) {
				if (Arrays.equals(entry.getUrlHash(), urlHash)) {
					// Removed before addEntry so the entry is never in both lists at once.
					pendingEntries.removeElementAt(i);
					if (touch) {
						// Without touch the entry keeps the expiry it had while pending.
						entry.setExpires(expires);
					}
					// addEntry is also synchronized on this session, so the lock is simply
					// reentered; it replaces any confirmed entry with the same hash.
					addEntry(entry);
					BrowserSession.log("BrowserState.promotePendingEntry(): Promoted pending entry " + entry.toString());
					return;
				} else if (entry.isExpired()) {
					pendingEntries.removeElementAt(i);
					// Stepping back re-examines index i, which now holds the next element; for
					// pending [A expired, B matching], A is removed at i=0, i becomes -1, the loop
					// brings it to 0 and B is checked.
					i--;
					BrowserSession.log("BrowserState.promotePendingEntry(): Pending cache entry expired.");
				}
			}
		}
		// Reached when no hash matched; expired entries met during the scan have still been
		// dropped.
		BrowserSession.log("BrowserState.promotePendingEntry(): Pending cache entry promote failed.");
	}

	/*
	 * ********************************************************************************* Cache entry management routines
	 * *********************************************************************************
	 */

	/** Removes the cache entry for the specified url from the entry list. */
	public synchronized void removeEntry(byte[] urlHash) {
		// pre-condition
		if (urlHash == null) {
			return;
		}

		for (int i = 0; i < cacheEntries.size(); i++) {
			CacheEntry entry = (CacheEntry) cacheEntries.elementAt(i);
			if (entry != null && Arrays.equals(entry.getUrlHash(), urlHash)) {
				cacheEntries.removeElementAt(i);
				// Stopping at the first match relies on addEntry keeping at most one entry per
				// hash.
				break;
			}
		}
	}

	/*
	 * *************************************************************** Listing/Cache list management
	 * ***************************************************************
	 */

	private synchronized void removePendingEntry(byte[] urlHash) {
		// pre-condition
		if (urlHash == null) {
			return;
		}

		for (int i = 0; i < pendingEntries.size(); i++) {
			CacheEntry entry = (CacheEntry) pendingEntries.elementAt(i);
			if (entry != null) {
				if (Arrays.equals(entry.getUrlHash(), urlHash)) {
					pendingEntries.removeElementAt(i);
					return;
				} else if (entry.isExpired()) {
					pendingEntries.removeElementAt(i);
					i--;
					BrowserSession.log("BrowserState.removePendingCacheEntry(): Pending cache entry expired.");
				}
			}
		}
	}

	/**
	 * Sets list version number.
	 *
	 * @param version
	 *            The version number
	 */
	public synchronized void setVersion(int version) {
		this.version = version;
	}

	/*
	 * ********************************************** Setters/getters **********************************************
	 */

	/**
	 * Sets the host.
	 *
	 * @param host
	 *            The device pin
	 */
	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * Sets the listing limit
	 *
	 * @param limit
	 *            The limit
	 */
	public synchronized void setLimit(int limit) {
		this.limit = limit;
	}

	/**
	 * Sets the session key
	 *
	 * @param key
	 *            The session key
	 */
	public void setSessionKey(String key) {
		// findSession compares against this value, so after a change lookups with the old key
		// return null.
		sessionKey = key;
	}

	public void setOwnerId(String id) {
		ownerId = id;
	}

	public void setTimestamp(long time) {
		timestamp = time;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
