/*
 * Builds cache validation data for one response from a Hashtable of x-rim-* headers, parsed once
 * at construction through ImageCache's static helpers and two CacheControl objects. isValidFor
 * matches key, etag and last-modified against another entry and then defers to isFresh, which
 * compares a computed current age with a freshness lifetime taken from max-age or expires.
 * isCacheable decides whether the entry may be stored at all, and getExpiredTime turns the same
 * headers into an absolute expiry bounded by the owner's lifetime settings. Apart from the
 * constructor, no method changes the parsed state.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.util.Date;
import java.util.Hashtable;
import net.rim.protocol.iplayer.connection.handler.logging.Logger;

/**
 * Cache validation data for one response, read from the x-rim-* request and response headers
 * stored with it.
 */
public class CacheEntry {
    private ContentDescriptor cacheKey;
    private Date responseDate;
    private Date lastModified;
    private Date _expires;
    private String etag;
    /**
     * Held in milliseconds, converted from the header's seconds, so it can be added directly to
     * the other millisecond times in isFreshAt.
     */
    private long age;
    /**
     * Epoch milliseconds, as toString renders them with new Date; isFreshAt treats a value of zero
     * or less as unknown.
     */
    private long requestTime;
    private long responseTime;
    private boolean requestPragmaNoCache;
    private boolean responsePragmaNoCache;
    private CacheControl requestCacheControl;
    private CacheControl responseCacheControl;
    private static final String FRESHNESS_LOG_FORMAT = "SL cache isFresh %20s: %13d";
    /**
     * Supplies defaultLifetime and maxLifetime to getExpiredTime and is handed to both
     * CacheControl objects.
     */
    final ImageCache owner;

    /**
     * Missing headers leave the dates and etag null. isFreshAt and getExpiredTime dereference
     * responseDate, so they need it non-null.
     */
    public CacheEntry(final ImageCache owner, final ContentDescriptor cacheKey, final Hashtable hashtable) {
        this.owner = owner;
        this.cacheKey = cacheKey;
        this.responseDate = ImageCache.parseHttpDate((String)hashtable.get("x-rim-response-date"));
        this.lastModified = ImageCache.parseHttpDate((String)hashtable.get("x-rim-response-last-modified"));
        this._expires = ImageCache.parseHttpDate((String)hashtable.get("x-rim-response-expires"));
        this.etag = (String)hashtable.get("x-rim-response-etag");
        this.age = ImageCache.parseSecondsToMillis((String)hashtable.get("x-rim-response-age"));
        this.requestTime = ImageCache.parseLongValue((String)hashtable.get("x-rim-request-time"));
        this.responseTime = ImageCache.parseLongValue((String)hashtable.get("x-rim-response-time"));
        final String requestPragma = (String)hashtable.get("x-rim-request-pragma");
        if (requestPragma != null) {
            this.requestPragmaNoCache = ImageCache.containsDirective(requestPragma, "no-cache");
        }
        else {
            this.requestPragmaNoCache = false;
        }
        final String responsePragma = (String)hashtable.get("x-rim-response-pragma");
        if (responsePragma != null) {
            this.responsePragmaNoCache = ImageCache.containsDirective(responsePragma, "no-cache");
        }
        else {
            this.responsePragmaNoCache = false;
        }
        // Both CacheControl objects are built even when their header is missing, so isFreshAt,
        // isCacheable and getExpiredTime call them without a null check.
        this.requestCacheControl = new CacheControl(owner, (String)hashtable.get("x-rim-request-cache-control"));
        this.responseCacheControl = new CacheControl(owner, (String)hashtable.get("x-rim-response-cache-control"));
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(128);
        if (this.cacheKey != null) {
            sb.append("key: ").append(this.cacheKey);
        }
        if (this.lastModified != null) {
            sb.append(" lastModified: ").append(this.lastModified);
        }
        if (this.responseDate != null) {
            sb.append(" date: ").append(this.responseDate);
        }
        if (this._expires != null) {
            sb.append(" expires: ").append(this._expires);
        }
        if (this.etag != null) {
            sb.append(" etag: ").append(this.etag);
        }
        // Age and the two times are printed only when positive, so absent values are left out; the
        // times also appear as readable dates.
        if (this.age > 0L) {
            sb.append(" age: ").append(this.age);
        }
        if (this.requestTime > 0L) {
            sb.append(" requestTime: ").append(this.requestTime).append(" ").append(new Date(this.requestTime));
        }
        if (this.responseTime > 0L) {
            sb.append(" responseTime: ").append(this.responseTime).append(" ").append(new Date(this.responseTime));
        }
        if (this.requestPragmaNoCache) {
            sb.append(" requestPragmaNoCache: ").append(this.requestPragmaNoCache);
        }
        if (this.responsePragmaNoCache) {
            sb.append(" responsePragmaNoCache: ").append(this.responsePragmaNoCache);
        }
        if (this.requestCacheControl != null) {
            sb.append(" requestCacheControl: ").append(this.requestCacheControl);
        }
        if (this.responseCacheControl != null) {
            sb.append(" responseCacheControl: ").append(this.responseCacheControl);
        }
        return sb.toString();
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        if (o.getClass() != this.getClass()) {
            return false;
        }
        final CacheEntry cacheEntry = (CacheEntry)o;
        // responseDate, age, requestTime and responseTime are not compared, so two entries for the
        // same validators received at different times are equal.
        return (this.cacheKey == null ? cacheEntry.cacheKey == null : this.cacheKey.equals(cacheEntry.cacheKey)) && (this.lastModified == null ? cacheEntry.lastModified == null : this.lastModified.equals(cacheEntry.lastModified)) && (this._expires == null ? cacheEntry._expires == null : this._expires.equals(cacheEntry._expires)) && (this.etag == null ? cacheEntry.etag == null : this.etag.equals(cacheEntry.etag)) && this.requestPragmaNoCache == cacheEntry.requestPragmaNoCache && this.responsePragmaNoCache == cacheEntry.responsePragmaNoCache && (this.requestCacheControl == null ? cacheEntry.requestCacheControl == null : this.requestCacheControl.equals(cacheEntry.requestCacheControl)) && (this.responseCacheControl == null ? cacheEntry.responseCacheControl == null : this.responseCacheControl.equals(cacheEntry.responseCacheControl));
    }

    @Override
    public int hashCode() {
        // Folds in the same eight fields that equals compares, in the same order, so equal entries
        // always share a hash.
        final int hash = 31 * (31 * (31 * (31 * (31 * (31 * (31 * (31 * 4711 + ((this.cacheKey != null) ? this.cacheKey.hashCode() : 0)) + ((this.lastModified != null) ? this.lastModified.hashCode() : 0)) + ((this._expires != null) ? this._expires.hashCode() : 0)) + ((this.etag != null) ? this.etag.hashCode() : 0)) + (this.requestPragmaNoCache ? 1 : 0)) + (this.responsePragmaNoCache ? 1 : 0)) + ((this.requestCacheControl != null) ? this.requestCacheControl.hashCode() : 0)) + ((this.responseCacheControl != null) ? this.responseCacheControl.hashCode() : 0);
        return hash;
    }

    /**
     * Each check rejects only when both sides carry the value, so a key, etag or date missing on
     * either side never causes rejection. After that only this entry's freshness is checked, not
     * obj's.
     */
    public boolean isValidFor(final CacheEntry obj) {
        if (this.cacheKey != null && obj.cacheKey != null && !this.cacheKey.equals(obj.cacheKey)) {
            if (Logger.isLoggingEnabled(100)) {
                Logger.log(100, "SL cache isValid: false, keys don't match");
            }
            return false;
        }
        // Etags are compared as exact strings, with no weak or strong distinction.
        if (this.etag != null && obj.etag != null && !obj.etag.equals(this.etag)) {
            if (Logger.isLoggingEnabled(100)) {
                Logger.log(100, "SL cache isValid: false, etags don't match");
            }
            return false;
        }
        if (this.lastModified != null && obj.lastModified != null && !obj.lastModified.equals(this.lastModified)) {
            if (Logger.isLoggingEnabled(100)) {
                Logger.log(100, "SL cache isValid: false, last modified dates don't match");
            }
            return false;
        }
        if (Logger.isLoggingEnabled(100)) {
            Logger.log(100, "SL cache isValid: using isFresh");
        }
        return this.isFresh();
    }

    public boolean isStale() {
        return !this.isFresh();
    }

    /**
     * Uses the wall clock; tests can call isFreshAt with a fixed time instead.
     */
    public boolean isFresh() {
        return this.isFreshAt(System.currentTimeMillis());
    }

    public boolean isFreshAt(final long now) {
        final long time = this.responseDate.getTime();
        // A zero or negative age header is ignored rather than reducing the computed age.
        final long age = (this.age > 0L) ? this.age : 0L;
        // An unknown response time defaults to now - 1, and an unknown request time to one
        // millisecond before the response time. Each unknown therefore adds 1 ms to the age.
        final long responseAt = (this.responseTime > 0L) ? this.responseTime : (now - 1L);
        final long requestAt = (this.requestTime > 0L) ? this.requestTime : (responseAt - 1L);
        // Current age is the larger of apparent age and the age header, plus the
        // request-to-response delay, plus the time since the response. Example: date 1000, request
        // 1500, response 2000, now 5000 and no age give 1000 + 500 + 3000 = 4500.
        final long currentAge = Math.max(Math.max(0L, responseAt - time), age) + (responseAt - requestAt) + (now - responseAt);
        if (Logger.isLoggingEnabled(100)) {
            Logger.log(100, String.format("SL cache isFresh %20s: %13d", "currentAge", currentAge));
        }
        // Stays -1 only when neither max-age nor expires is present, and that case returns true
        // below without using it.
        long freshnessLifetime = -1L;
        // max-age takes precedence over expires, and expires is measured from the response date.
        final long maxAge = this.responseCacheControl.getMaxAge();
        // A negative value from getMaxAge means no max-age was given; the value is compared
        // directly with currentAge in milliseconds.
        if (maxAge >= 0L) {
            freshnessLifetime = maxAge;
        }
        else if (this._expires != null) {
            // An expires earlier than the response date yields a negative lifetime, so the entry
            // can never be fresh. Example: date 10000, expires 4000 gives -6000.
            freshnessLifetime = this._expires.getTime() - time;
        }
        if (Logger.isLoggingEnabled(100)) {
            Logger.log(100, String.format("SL cache isFresh %20s: %13d", "freshnessLifetime", freshnessLifetime));
        }
        // With no max-age and no expires there is no lifetime, and the entry counts as fresh.
        if (maxAge >= 0L || this._expires != null) {
            if (Logger.isLoggingEnabled(100)) {
                Logger.log(100, "SL cache isFresh (freshnessLifetime > currentAge): " + (freshnessLifetime > currentAge));
            }
            // The comparison is strict, so an entry whose current age equals its lifetime is
            // stale. Example: max-age 5000 against the current age 4500 from the example above is
            // fresh, while against 5000 it is not.
            return freshnessLifetime > currentAge;
        }
        if (Logger.isLoggingEnabled(100)) {
            Logger.log(100, "SL cache isFresh return default of true");
        }
        return true;
    }

    public ContentDescriptor getKey() {
        return this.cacheKey;
    }

    public void setKey(final ContentDescriptor cacheKey) {
    }

    /**
     * May return null when the response carried no date header.
     */
    public Date getDate() {
        return this.responseDate;
    }

    public boolean isCacheable() {
        return this.cacheKey != null && (this.responseDate != null || this.lastModified != null || this._expires != null || this.etag != null) && this.requestCacheControl.isCacheable() && this.responseCacheControl.isCacheable() && !this.requestPragmaNoCache && !this.responsePragmaNoCache;
    }

    /**
     * Returns the request time parsed from the header.
     */
    public long getStartedTime() {
        return this.requestTime;
    }

    public void setStartedTime(final long startedTime) {
        // Only logs the requested value at level 4; requestTime keeps the header value, so
        // getStartedTime is unaffected.
        Logger.log(4, "SL cache attempt to set started time to: " + startedTime);
    }

    /**
     * Starts at the date plus the owner's default lifetime, then max-age or expires replaces it.
     * The result is capped at the date plus maxLifetime. Example: date 1000 with default 60000 and
     * no max-age or expires gives 61000. An expires earlier than the date is not raised.
     */
    public long getExpiredTime() {
        final long time = this.responseDate.getTime();
        long expiredTime = time + this.owner.defaultLifetime;
        final long maxExpiredTime = time + this.owner.maxLifetime;
        final long maxAge = this.responseCacheControl.getMaxAge();
        if (maxAge >= 0L) {
            // max-age is measured from the response date, while expires below is used as an
            // absolute time. Example: date 1000, max-age 5000 and maxLifetime 3000 give 6000,
            // capped to 4000.
            expiredTime = time + maxAge;
        }
        else if (this._expires != null) {
            expiredTime = this._expires.getTime();
        }
        // The cap applies to all three sources, including the default lifetime when
        // defaultLifetime exceeds maxLifetime.
        if (expiredTime > maxExpiredTime) {
            expiredTime = maxExpiredTime;
        }
        return expiredTime;
    }

    public void setExpiredTime(final long expiredTime) {
        // Only logs the requested value; the result of getExpiredTime is always recomputed from
        // the headers.
        Logger.log(4, "SL cache attempt to set expired time to: " + expiredTime);
    }
}
