/*
 * Describes one cached HTTP response, found by the SHA-1 hash of its URL, with its ETag,
 * Last-Modified value and size. It keeps two separate times: expires, the HTTP freshness expiry
 * derived from the response headers, and expiresAt, a fixed lifetime counted from creation that
 * isExpired checks. The header-based constructor hashes the URL, then takes the validators, then
 * computes the expiry. That order matters because computeExpiry reads the lastModified value set
 * by applyValidators. The stored-data constructor leaves expiresAt at zero, so isExpired reports
 * true for such entries.
 */
package net.rim.ippp.browser.bsm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HttpException;

public final class CacheEntry implements Cloneable {

	// Lifetime (in milliseconds) of cache entries.
	private static final int CACHE_LIFETIME_MS = 300000;

	private static MessageDigest sha1Digest = null;

	static {
		try {
			sha1Digest = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
		}
	}

	public static byte[] hashUrl(String url) {
		// MessageDigest keeps internal state, so the one shared instance is locked for each hash
		// to keep concurrent callers from mixing input.
		synchronized (sha1Digest) {
			sha1Digest.reset();
			// getBytes uses the platform default charset, so the same URL string always yields the
			// same 20-byte hash within one JVM.
			return sha1Digest.digest(url.getBytes());
		}
	}

	private byte[] urlHash;
	private String etag;
	private String lastModified;
	private long expires;
	private int size;
	private String url;
	private long defaultAge;

	private long expiresAt;

	/*
	 ***********************************************************************************************************************************
	 * Constructors.
	 ***********************************************************************************************************************************
	 */

	/**
	 * Create a cache entry from stored data.
	 *
	 * @param hash
	 *            byte array of the cache key
	 * @param expires
	 *            expiration time in ms since epoch
	 * @param modified
	 *            modification time in http date
	 * @param etag
	 *            etag
	 * @param size
	 *            object size in bytes
	 */
	public CacheEntry(byte[] hash, long expires, String modified, String etag, int size) {
		urlHash = hash;
		this.expires = expires;
		lastModified = modified;
		this.etag = etag;
		this.size = size;
		defaultAge = 0;
	}

	/**
	 * Create a cache entry from a url and its response headers.
	 *
	 * @param url
	 *            the url, hashed into the cache key
	 * @param size
	 *            object size in bytes
	 * @param defaultAge
	 *            default age in ms
	 * @param headerGroup
	 *            the response headers
	 */
	public CacheEntry(String url, int size, long defaultAge, HeaderGroup headerGroup) {
		urlHash = hashUrl(url);
		this.size = size;
		this.defaultAge = defaultAge;
		// Validators must be applied before computeExpiry, which uses lastModified for its
		// heuristic.
		applyValidators(headerGroup);
		computeExpiry(headerGroup);
		expiresAt = System.currentTimeMillis() + CACHE_LIFETIME_MS;
	}

	/*
	 ***********************************************************************************************************************************
	 * Accessors.
	 ***********************************************************************************************************************************
	 */

	public String getEtag() {
		return etag;
	}

	public String getLastModified() {
		return lastModified;
	}

	public int getSize() {
		return size;
	}

	public byte[] getUrlHash() {
		return urlHash;
	}

	/*
	 ***********************************************************************************************************************************
	 * State poking.
	 ***********************************************************************************************************************************
	 */

	/**
	 * Leave a 3-minute window in which this entry will be considered to be near expiry.
	 *
	 * @return true if the expires field is within 3 minutes of the current time
	 */
	public boolean isNearExpiry() {
		long currentTime = System.currentTimeMillis();

		// With expires = now + 120000 this is true, with now + 240000 false; an expires of 0
		// always counts as near expiry.
		return (expires - 180000) < currentTime;
	}

	/**
	 * @return whether more than 5 minutes have passed since this cache entry was created from response headers.
	 */
	public boolean isExpired() {
		long currentTime = System.currentTimeMillis();
		return expiresAt < currentTime;
	}

	public synchronized void setExpires(long expires) {
		this.expires = expires;
	}

	/**
	 * Takes the ETag and Last-Modified values from the headers.
	 *
	 * @param headerGroup
	 *            the headers
	 */
	public synchronized void applyValidators(HeaderGroup headerGroup) {
		if (headerGroup == null) {
			return;
		}

		// Only the first ETag and Last-Modified headers are used; a missing header leaves the
		// earlier value.
		Header header = headerGroup.getFirstHeader("ETag");
		if (header != null) {
			etag = header.getValue();
		}

		header = headerGroup.getFirstHeader("Last-Modified");
		if (header != null) {
			lastModified = header.getValue();
		}
	}

	/**
	 * Determines the expiry time of this cache entry from the response headers, starting from the current time plus the
	 * default age.
	 *
	 * @param headerGroup
	 *            the headers
	 */
	private void computeExpiry(HeaderGroup headerGroup) {
		if (headerGroup == null) {
			return;
		}

		long currentTime = System.currentTimeMillis();

		// Baseline expiry when no header below sets one.
		expires = currentTime + defaultAge;

		Header expiresHeader = headerGroup.getFirstHeader("Expires");
		if (expiresHeader != null) {
			String expiresValue = expiresHeader.getValue();
			if (expiresValue != null) {
				Date date = ProtocolUtilities.parseHttpDate2(expiresValue);
				if (date != null) {
					expires = date.getTime();
				} else {
					// An unparsable Expires date sets expires to 0, so the entry is near expiry at
					// once; a header with a null value keeps the baseline.
					expires = 0;
				}
			}
		}

		// The Last-Modified heuristic runs only when there is no Expires header at all. For
		// example, modified 10 days ago gives delta 86400000 ms, one day, which is used if it
		// exceeds defaultAge.
		if (expiresHeader == null && lastModified != null) {
			Date lastModifiedDate = ProtocolUtilities.parseHttpDate2(lastModified);
			if (lastModifiedDate != null) {
				long lastModifiedTime = lastModifiedDate.getTime();
				if (lastModifiedTime != 0) {
					/*
					 * We'll cache for 10% of the time since it was last modified where that is greater than the default age.
					 */
					long delta = (currentTime - lastModifiedTime) / 10;
					if (delta > defaultAge) {
						expires = currentTime + delta;
					}
				}
			}
		}

		// getCondensedHeader joins repeated Cache-Control headers into one comma-separated value,
		// so directives from all of them are seen.
		Header cacheControlHeader = headerGroup.getCondensedHeader("Cache-Control");
		if (cacheControlHeader != null) {
			try {
				HeaderElement[] elements = cacheControlHeader.getValues();
				if (elements != null) {
					boolean noCache = false;
					for (int i = 0; i < elements.length; ++i) {
						final String name = elements[i].getName();
						if (name == null) {
							continue;
						} else if (name.equalsIgnoreCase("no-cache")) {
							final String value = elements[i].getValue();
							// Only a bare no-cache counts; a form with a value, such as
							// no-cache="Set-Cookie", is ignored.
							if (value == null || value.equals("")) {
								noCache = true;
							}
						} else if (name.equalsIgnoreCase("max-age")) {
							try {
								// max-age overrides Expires and the heuristic, e.g. max-age=60
								// gives now + 60000; a later max-age wins, and a missing or
								// non-numeric value throws NumberFormatException and is skipped.
								expires = Long.parseLong(elements[i].getValue()) * 1000 + currentTime;
							} catch (NumberFormatException ignored) {
							}
						}
					}
					if (noCache) {
						// Applied after the loop, so no-cache beats max-age whatever their order.
						expires = 0;
					}
				}
			} catch (HttpException ignored) {
			}
		}
	}

	public String toString() {
	    return "Entry: url " + (url) + ", url hash = " + (urlHash) + ", etag = " + (etag) + ", expiry = " + (expires) + ", lastModified = " + (lastModified) + ", size = " + (size);
	}

	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies each field, so the clone shares the same urlHash array.
		CacheEntry clone = (CacheEntry) super.clone();

		return clone;
	}
}
