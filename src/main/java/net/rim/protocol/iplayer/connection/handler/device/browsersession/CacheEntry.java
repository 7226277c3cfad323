/*
 * Describes one cached resource, keyed by the SHA-1 digest of its URL, with its ETag,
 * Last-Modified, size and expiry time in milliseconds. One constructor takes values already
 * decoded, as BrowserSessionParser supplies them. The other derives the validators and expiry from
 * HTTP response headers and starts a five-minute stale window. isExpired and isStale compare these
 * times with the clock on each call.
 */
package net.rim.protocol.iplayer.connection.handler.device.browsersession;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HttpException;

public final class CacheEntry implements Cloneable
{
    private static final int DEFAULT_STALE_MILLIS = 300000; // five minutes stale window

    private byte[] urlHash;
    private long expiryTime;
    private long staleTime;
    private String lastModified;
    private String etag;
    private int _size;
    private long defaultLifetime;
    private String _url;
    /**
     * Shared by hashUrl, which synchronizes on it because a MessageDigest keeps state between
     * calls.
     */
    private static MessageDigest DIGEST;

    static {
        try {
            DIGEST = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException nsae) {}
    }

    /**
     * Leaves staleTime at 0, so an entry built here reports stale from the start.
     */
    public CacheEntry(byte[] urlHash, long expiryTime, String lastModified, String etag, int size) {
        this.urlHash = urlHash;
        this.expiryTime = expiryTime;
        this.lastModified = lastModified;
        this.etag = etag;
        this._size = size;
        this.defaultLifetime = 0L;
    }

    public CacheEntry(String url, int size, long expDefault, HeaderGroup inHeaders) {
        this.urlHash = hashUrl(url);
        this._size = size;
        this.defaultLifetime = expDefault;

        // Headers are applied first because computeExpiry reads lastModified for its heuristic.
        // With null headers both return early and expiryTime stays 0.
        applyHeaders(inHeaders);
        computeExpiry(inHeaders);
        staleTime = System.currentTimeMillis() + DEFAULT_STALE_MILLIS;
    }

    protected static byte[] hashUrl(String url) {
        synchronized (DIGEST) {
            DIGEST.reset();
        // getBytes uses the platform default charset, so a URL hashes the same way only under the
        // same default.
        return DIGEST.digest(url.getBytes());
    }
    }

    public String getEtag() {
        return etag;
    }

    public String getLastModified() {
        return lastModified;
    }

    public int getSize() {
        return _size;
    }

    public byte[] getUrlHash() {
        return this.urlHash;
    }

    public boolean isExpired() {
        long now = System.currentTimeMillis();
        // An entry counts as expired three minutes (180000 ms) before its expiry time.
        return expiryTime - 180000L < now;
    }

    public boolean isStale() {
        long now = System.currentTimeMillis();
        return staleTime < now;
    }

    public synchronized void setExpiryTime(long expiry) {
        this.expiryTime = expiry;
    }

    public synchronized void applyHeaders(HeaderGroup inHeaders) {
        if (inHeaders == null) {
            return;
        }
        Header header;
        header = inHeaders.getFirstHeader("ETag");
        if (header != null) {
            etag = header.getValue();
        }
        header = inHeaders.getFirstHeader("Last-Modified");
        if (header != null) {
            lastModified = header.getValue();
        }
    }

    /**
     * Starts from now plus defaultLifetime; a parsable Expires replaces that, and an unparsable
     * one gives 0, which is already expired.
     */
    private void computeExpiry(HeaderGroup inHeaders) {
        if (inHeaders == null) {
            return;
        }
        long now = System.currentTimeMillis();
        expiryTime = now + defaultLifetime; // default
        Header expiresHeader = inHeaders.getFirstHeader("Expires");
        Date expiry = null;

        if (expiresHeader != null) {
            String expString = expiresHeader.getValue();
            if (expString != null) {
                expiry = ProtocolUtilities.parseHttpDate2(expString);
                if (expiry != null) {
                    expiryTime = expiry.getTime();
                } else {
                    expiryTime = 0L; // force to immediate expired
                }
            }
        }
        // Without Expires, a tenth of the time since Last-Modified is used when that is larger;
        // e.g. a page modified ten days ago expires one day from now.
        if (expiresHeader == null && lastModified != null) {
            // calculate a approximate expiration data based on the last modified tiem
            Date lastModDate = ProtocolUtilities.parseHttpDate2(lastModified);
            if ( lastModDate != null) {
                long val = lastModDate.getTime();
                if (val != 0L) {
                    long diff = now - val;
                    if (diff / 10 > defaultLifetime) {
                        expiryTime = now + diff / 10L;
                    }
                }
            }
        }

        // see if we have a cache-control for this document
        Header ccHeader = inHeaders.getCondensedHeader("Cache-Control");
        if (ccHeader != null) {
            try {
                HeaderElement[] values = ccHeader.getValues();
                if (values != null) {
                    boolean noCache = false;
                    for (int i = 0; i < values.length; i++) {
                        String headerName = values[i].getName();
                        if (headerName != null) {
                            if (headerName.equalsIgnoreCase("no-cache")) {
                                // check for a value... this would be a field-name
                                String fields = values[i].getValue();
                                if (fields == null || fields.equals("")) {
                                    // it was the bare tag -- all fields
                                    noCache = true;
                                }
                            } else if (headerName.equalsIgnoreCase("max-age")) {
                                // max-age is in seconds and overrides any Expires result; an
                                // unparsable value is ignored.
                                try {
                                    long age = Long.parseLong(values[i].getValue()) * 1000L;
                                    expiryTime = now + age;
                                } catch (NumberFormatException nfe) {
                                }
                            }
                        }
                    }
                    // Bare no-cache is applied after the loop, so it wins over a max-age in the
                    // same header; no-cache with field names leaves expiry alone.
                    if (noCache) {
                        expiryTime = 0L;
                    }
                }
            } catch (HttpException e) {
            }
        }
    }

    @Override
    public String toString() {
        return "Entry: url " + _url + ", url hash = " + urlHash + ", etag = " + etag + ", expiry = " + expiryTime + ", lastModified = " + lastModified + ", size = " + _size;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies fields shallowly, so a clone shares the urlHash array.
        return super.clone();
    }
}
