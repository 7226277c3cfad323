/*
 * Holds the flags and time limits parsed from a Cache-Control header value and decides from them
 * whether an entry may be cached. Directives are found by plain substring search through the
 * ImageCache helpers, so a flag is set whenever its name appears anywhere in the header text. Time
 * limits are kept in milliseconds, with -1 meaning absent or unparseable. Instances compare by
 * value, and toString lists only the flags that are set and the limits above zero.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

public class CacheControl
{
    private boolean isPublic;
    private boolean isPrivate;
    private boolean noCache;
    private boolean noStore;
    private boolean noTransform;
    private boolean onlyIfCached;
    private boolean mustRevalidate;
    private boolean proxyRevalidate;
    private long maxAge;
    private long maxStale;
    private long minFresh;
    private long sMaxAge;
    
    final ImageCache owner;

    /**
     * Starts with no directives and no time limits; here isPrivate is always the inverse of
     * isPublic, and -1 marks every limit as unset.
     */
    public CacheControl(ImageCache owner, boolean isPublic)
    {
        this.owner = owner;
        this.isPublic = isPublic;
        this.isPrivate = !isPublic;
        this.noCache = false;
        this.noStore = false;
        this.noTransform = false;
        this.onlyIfCached = false;
        this.mustRevalidate = false;
        this.proxyRevalidate = false;
        this.maxAge = -1;
        this.maxStale = -1;
        this.minFresh = -1;
        this.sMaxAge = -1;
    }     

    /**
     * Parses the header on top of a public default; a null header keeps that default, so the
     * result counts as cacheable.
     */
    public CacheControl(ImageCache owner, String cacheControl)
    {
        this(owner, true);
        
        if (cacheControl != null)
        {
            // Each flag comes from a substring test, so for "private, max-age=600" isPrivate
            // becomes true and isPublic is cleared below.
            this.isPrivate = ImageCache.containsDirective(cacheControl, "private");
            this.noCache = ImageCache.containsDirective(cacheControl, "no-cache");
            this.noStore = ImageCache.containsDirective(cacheControl, "no-store");
            this.noTransform = ImageCache.containsDirective(cacheControl, "no-transform");
            this.onlyIfCached = ImageCache.containsDirective(cacheControl, "only-if-cached");
            this.mustRevalidate = ImageCache.containsDirective(cacheControl, "must-revalidate");
            this.proxyRevalidate = ImageCache.containsDirective(cacheControl, "proxy-revalidate");
            // Time directives are stored in milliseconds
            this.maxAge = ImageCache.parseDirectiveMillis(cacheControl, "max-age");
            // "max-stale=30" gives 30000 here, and a header without max-stale gives -1.
            this.maxStale = ImageCache.parseDirectiveMillis(cacheControl, "max-stale");
            this.minFresh = ImageCache.parseDirectiveMillis(cacheControl, "min-fresh");
            this.sMaxAge = ImageCache.parseDirectiveMillis(cacheControl, "s-maxage");
            
            // private, no-cache and no-store override public
            if(this.isPrivate || this.noCache || this.noStore)
            {
                this.isPublic = false;
            }
            else if (ImageCache.containsDirective(cacheControl, "public"))
            {
                // isPublic already holds true from the delegated constructor when this branch is
                // reached.
                this.isPublic = true;
            }            
        }
    }     
    
    public String toString()
    {
        // isPublic always prints; other flags print only when true, and limits of 0 or -1 are
        // omitted.
        StringBuilder s = new StringBuilder(64);
        s.append(" public: ").append(isPublic);
        if (isPrivate)
            s.append(" private: ").append(isPrivate);
        if (noCache)
            s.append(" noCache: ").append(noCache);
        if (noStore)
            s.append(" noStore: ").append(noStore);
        if (noTransform)
            s.append(" noTransform: ").append(noTransform);
        if (onlyIfCached)
            s.append(" onlyIfCached: ").append(onlyIfCached);
        if (mustRevalidate)
            s.append(" mustRevalidate: ").append(mustRevalidate);
        if (proxyRevalidate)
            s.append(" proxyRevalidate: ").append(proxyRevalidate);
        if (maxAge > 0)
            s.append(" maxAge: ").append(maxAge);
        if (maxStale > 0)
            s.append(" maxStale: ").append(maxStale);
        if (minFresh > 0)
            s.append(" minFresh: ").append(minFresh);
        if (sMaxAge > 0)
            s.append(" smaxAge: ").append(sMaxAge);
        
        return s.toString();
    }
    
    /**
     * Compares every flag and limit; the exact class match means a subclass instance never equals
     * a CacheControl.
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (obj.getClass() != this.getClass())
            return false;
        
        CacheControl that = (CacheControl) obj;
        return (this.isPublic == that.isPublic &&
            this.isPrivate == that.isPrivate &&
            this.noCache == that.noCache &&
            this.noStore == that.noStore &&
            this.noTransform == that.noTransform &&
            this.onlyIfCached == that.onlyIfCached &&
            this.mustRevalidate == that.mustRevalidate &&
            this.proxyRevalidate == that.proxyRevalidate &&
            this.maxAge == that.maxAge &&
            this.maxStale == that.maxStale &&
            this.minFresh == that.minFresh &&
            this.sMaxAge == that.sMaxAge);
    }
    
    /**
     * Mixes the same fields that equals compares, starting from 4711 and multiplying by 31; each
     * long is folded to an int by XOR of its high and low halves, as Long.hashCode does.
     */
    public int hashCode()
    {
        int result = 4711;
        result = 31 * result + (isPublic ? 1 : 0);
        result = 31 * result + (isPrivate ? 1 : 0);
        result = 31 * result + (noCache ? 1 : 0);
        result = 31 * result + (noStore ? 1 : 0);
        result = 31 * result + (noTransform ? 1 : 0);
        result = 31 * result + (onlyIfCached ? 1 : 0);
        result = 31 * result + (mustRevalidate ? 1 : 0);
        result = 31 * result + (proxyRevalidate ? 1 : 0);
        result = 31 * result + (int)(maxAge ^ (maxAge >>> 32)); 
        result = 31 * result + (int)(maxStale ^ (maxStale >>> 32)); 
        result = 31 * result + (int)(minFresh ^ (minFresh >>> 32)); 
        result = 31 * result + (int)(sMaxAge ^ (sMaxAge >>> 32));
        return result;
    }
    
    /**
     * Any of private, no-cache or no-store rules out caching; otherwise the answer is isPublic.
     * The time limits do not affect the result.
     */
    public boolean isCacheable()
    {
        if (isPrivate)
            return false;
        if (noCache)
            return false;
        if (noStore)
            return false;
        return isPublic;
    }
    
    /**
     * Limits are in milliseconds, or -1 when absent or unparseable; a zero or negative header
     * value is passed through unconverted, so max-age=0 gives 0.
     */
    public long getMaxAge()
    {
        return maxAge;
    }
    
    public long getMaxStale()
    {
        return maxStale;
    }
    
    public long getMinFresh()
    {
        return minFresh;
    }
    
    public long getSMaxAge()
    {
        return sMaxAge;
    }
}
