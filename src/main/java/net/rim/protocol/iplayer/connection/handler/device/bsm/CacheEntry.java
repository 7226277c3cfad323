/*
 * Describes one cached resource, identified by the SHA-1 hash of its URL, with its ETag,
 * Last-Modified string, size and expiry. One constructor takes values decoded from a device
 * message. The other builds an entry from an HTTP response: it copies validators from the headers,
 * then derives the expiry from Expires, a Last-Modified heuristic and Cache-Control. _expiry is
 * the freshness deadline tested by isExpired. _expires, set only by the header constructor, limits
 * how long an entry may stay in BrowserState's pending list before isStale reports it stale.
 */
package net.rim.protocol.iplayer.connection.handler.device.bsm;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import net.rim.web.retrieval.protocol.ProtocolUtilities;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HeaderGroup;
import org.apache.commons.httpclient.HttpException;

/**
 * BrowserState entry
 */
public final class CacheEntry implements Cloneable
{
    /*
     * Default transient cache expiry in milliseconds.
     */
    private static final int DEFAULT_EXPIRY = 300000; // 5 minutes

    private String _etag;
    /**
     * Freshness deadline in epoch milliseconds; 0 makes isExpired report the entry as expired.
     */
    private long _expiry;
    /**
     * Pending-list deadline; the device constructor leaves it 0, so isStale reports such entries
     * as stale.
     */
    private long _expires;
    /**
     * Fallback lifetime in milliseconds, added to the current time when no header gives a longer
     * expiry.
     */
    private long _defaultExpiry;
    private String _lastModified;
    private int _size;
    private String _url;
    private byte[] _urlHash;

    /**
     * One digest shared by all entries; calculateUrlHash locks it because MessageDigest keeps
     * state between calls.
     */
    private static MessageDigest _digest;

    static
    {
        try
        {
            _digest = MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e)
        {
        }
    }

    /**
     * Constructor
     *
     * @param urlHash the hash of the url.
     * @param expiry the expiry time in milliseconds.
     * @param lastModified the last modification date as a string.
     * @param eTag the ETag or null.
     * @param size the size.
     */
    public CacheEntry(byte[] urlHash, long expiry, String lastModified, String eTag, int size)
    {
        _urlHash = urlHash;
        _expiry = expiry;
        _lastModified = lastModified;
        _etag = eTag;
        _size = size;
        _defaultExpiry = 0;
    }

    public CacheEntry(String url, int size, long defaultExpiry, HeaderGroup headers)
    {
        _urlHash = calculateUrlHash(url);
        _size = size;
        _defaultExpiry = defaultExpiry;
        // update runs first because the Last-Modified heuristic in recalculateExpiry reads the
        // _lastModified that update sets.
        update(headers);
        recalculateExpiry(headers);
        _expires = System.currentTimeMillis() + DEFAULT_EXPIRY;
    }

    protected static byte[] calculateUrlHash(String url)
    {
        synchronized(_digest)
        {
            _digest.reset();
            // getBytes uses the platform default charset, so the hash of a non-ASCII URL depends
            // on that charset.
            return _digest.digest(url.getBytes());
        }
    }

    public String getEtag()
    {
        return _etag;
    }

    public String getLastModified()
    {
        return _lastModified;
    }

    public int getSize()
    {
        return _size;
    }

    public byte[] getUrlHash()
    {
        return _urlHash;
    }

    public boolean isExpired()
    {
        long now = System.currentTimeMillis();
        // Reports expiry three minutes (180000 ms) early: with _expiry = now + 100000, the
        // difference 100000 - 180000 is negative, so the entry already counts as expired.
        return _expiry - 180000 < now;
    }

    public boolean isStale()
    {
        long now = System.currentTimeMillis();
        return _expires < now;
    }

    public synchronized void setExpiry(long expiry)
    {
        _expiry = expiry;
    }

    public synchronized void update(HeaderGroup headers)
    {
        // Only headers that are present overwrite values; an absent ETag or Last-Modified keeps
        // the earlier value.
        if (headers == null)
        {
            return;
        }

        Header header = headers.getFirstHeader("ETag");
        if (header != null)
        {
            _etag = header.getValue();
        }
        header = headers.getFirstHeader("Last-Modified");
        if (header != null)
        {
            _lastModified = header.getValue();
        }
    }

    private void recalculateExpiry(HeaderGroup headers)
    {
        if (headers == null)
        {
            return;
        }

        long now = System.currentTimeMillis();
        // Baseline expiry; each later step may override it, in the order written below.
        _expiry = now + _defaultExpiry;

        Header header = headers.getFirstHeader("Expires");
        Date expiry = null;
        if (header != null)
        {
            String expires = header.getValue();
            if (expires != null)
            {
                expiry = ProtocolUtilities.parseHttpDate2(expires);
                if (expiry != null)
                {
                    _expiry = expiry.getTime();
                }
                else
                {
                    // An Expires value that cannot be parsed makes the entry expire at once.
                    _expiry = 0;
                }
            }
        }
        // Runs only when there is no Expires header: the expiry becomes a tenth of the resource's
        // age, if that is longer than the default. Modified 1000000 ms ago with a 60000 default
        // gives now + 100000.
        if ((header == null) && (_lastModified != null))
        {
            expiry = ProtocolUtilities.parseHttpDate2(_lastModified);
            if (expiry != null)
            {
                long lastModified = expiry.getTime();
                if (lastModified != 0)
                {
                    long ten_percent = (now - lastModified);
                    ten_percent /= 10;
                    if (ten_percent > _defaultExpiry)
                    {
                        _expiry = now + ten_percent;
                    }
                }
            }
        }
        // max-age, in seconds, overrides everything above, and the last one wins. A bare no-cache
        // is applied after the loop, so it beats max-age in any order, while no-cache with an
        // argument is ignored. Bad max-age numbers and header parse errors leave the expiry as
        // computed so far.
        header = headers.getCondensedHeader("Cache-Control");
        if (header != null)
        {
            try
            {
                HeaderElement[] cacheElements = header.getValues();
                if (cacheElements != null)
                {
                    boolean nocache = false;
                    for (int i = 0; i < cacheElements.length; i++)
                    {
                        String elementName = cacheElements[i].getName();
                        if (elementName == null)
                        {
                            continue;
                        }
                        if (elementName.equalsIgnoreCase("no-cache"))
                        {
                            String arg = cacheElements[i].getValue();
                            if ((arg == null) || (arg.equals("")))
                            {
                                nocache = true;
                            }
                        }
                        else if (elementName.equalsIgnoreCase("max-age"))
                        {
                            try
                            {
                                String arg = cacheElements[i].getValue();
                                _expiry = (Long.parseLong(arg) * 1000) + now;
                            }
                            catch (NumberFormatException nfe)
                            {

                            }
                        }
                    }
                    if (nocache)
                    {
                        _expiry = 0;
                    }
                }
            }
            catch (HttpException he)
            {
                // Do nothing
            }
        }
    }

    @Override
    public String toString()
    {
        return "Entry: " +
        "url " + _url +
        ", url hash = " + _urlHash +
        ", etag = " + _etag +
        ", expiry = " + _expiry +
        ", lastModified = " + _lastModified +
        ", size = " + _size;
    }

    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Shallow copy from Object.clone, so the URL hash array is shared with the original.
        return super.clone();
    }

}
