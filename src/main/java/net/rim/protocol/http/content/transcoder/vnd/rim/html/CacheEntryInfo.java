/*
 * Wraps a CacheEntry and an array of per-entry Vectors so the cache's expiration machinery can
 * treat them as one Expirable. Start and expiry times are not stored here; the getters and setters
 * read and write them on the wrapped CacheEntry, so both objects share the same values. When
 * expiry fires, the entry's key is replaced with the key that expired.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.util.Vector;

import net.rim.protocol.iplayer.connection.handler.logging.Logger;

/**
 * This class holds informations of a cached entry.
 */
public class CacheEntryInfo implements net.rim.utility.expiration.Expirable
{
    private CacheEntry cacheEntry;
    /**
     * toString reads slot 0 as the tag list and slot 1 as the style list, so the array needs at
     * least two elements; a null slot is skipped.
     */
    private Vector[] entryVectors;
    final ImageCache imageCache;

    public CacheEntryInfo(ImageCache imageCache, CacheEntry cacheEntry, Vector[] entryVectors)
    {
        this.imageCache = imageCache;
        this.cacheEntry = cacheEntry;
        this.entryVectors = entryVectors;
    }

    public String toString()
    {
        final int TAG_AND_STYLE_VECTOR = 2;
        StringBuilder entryBuffer = new StringBuilder(64);
        entryBuffer.append("info: ").append(cacheEntry);
        String[] titles = { "tag", "style" };
        // For example, a tag vector holding a and b appends " tag[0] a tag[1] b"; later slots are
        // never printed.
        for (int i=0; i<TAG_AND_STYLE_VECTOR; i++)
        {
            if (entryVectors[i] != null)
            {
                for (int j=0; j<entryVectors[i].size(); j++)
                {
                    entryBuffer.append(" ").append(titles[i]).append("[").append(j).append("] ").append(entryVectors[i].elementAt(j));
                }
            }
        }
        return entryBuffer.toString();
    }

    public CacheEntry getCacheEntry()
    {
        return this.cacheEntry;
    }

    public Vector[] getEntryVectors()
    {
        return this.entryVectors;
    }

    public long getStartedTime()
    {
        return this.cacheEntry.getStartedTime();
    }

    public void setStartedTime(long i)
    {
        this.cacheEntry.setStartedTime(i);
    }

    public long getExpiredTime()
    {
        return this.cacheEntry.getExpiredTime();
    }

    public void setExpiredTime(long i)
    {
        this.cacheEntry.setExpiredTime(i);
    }

    /**
     * Invoked when this entry expires. Logs the expiry and hands the key on to the cache entry.
     * @param curKey the key of the expired entry
     */
    public void expire(ContentDescriptor curKey)
    {
        if (Logger.isLoggingEnabled(100))
        {
            // The logged URL comes from the entry's current key, read before setKey below replaces
            // it.
            Logger.log(100, "SL cache entry expired: " + this.cacheEntry.getKey().getURL().toString());
        }
        cacheEntry.setKey(curKey);
    }

    public void onExpiredEvent(Object object)
    {
        // The event object must be a ContentDescriptor; any other type throws ClassCastException
        // from this cast.
        this.expire((ContentDescriptor)object);
    }
}
