/*
 * Runs server-side layout of an HTML page to collect its image vectors and keeps the results in a
 * TimedCache, keyed by page URL, cookies, tag and CSS flags and charset. One lazily created
 * instance reads its lifetime and cache settings from RimPublicProperties. When caching is
 * disabled the cache field stays null and every call lays the page out afresh. getImagesWithCache
 * checks whether the request is cacheable, returns a stored result that is still valid, and
 * otherwise calls ServerLayout and stores the result when allowed. Static helpers parse header
 * directives and numbers, returning -1 for a missing or malformed value.
 */
package net.rim.protocol.http.content.transcoder.vnd.rim.html;

import java.net.URL;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import net.rim.alphonso.server.ServerLayout;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.device.apps.internal.browser.mango.common.DebugLog;
import net.rim.protocol.http.content.transcoder.utility.HttpFetcher;
import net.rim.protocol.iplayer.connection.handler.logging.Logger;
import net.rim.utility.cache.TimedCache;
import net.rim.utility.cache.storage.StorageException;
import net.rim.utility.thread.ThreadPool;
import net.rim.web.retrieval.protocol.ProtocolUtilities;

public class ImageCache
{    
    private static ImageCache instance = null;

    /**
     * Null when the enabled property is false; every use below checks for null first.
     */
    private TimedCache cache;
        
    /**
     * Lifetimes in milliseconds, converted from properties given in seconds: the 7200-second
     * default gives 7200000. The product is computed in int, so property values must stay below
     * 2147484 seconds.
     */
    long defaultLifetime;
    long maxLifetime;
    
    private ThreadPool cleanupThread;

    
    public static ImageCache getInstance()
    {
        // lazily created, not synchronized
        if (instance == null)
            instance = new ImageCache();
        return instance;
    }

    /**
     * Reads settings once; the lifetimes are set even when caching is off, while the pool and
     * cache exist only when the enabled property, true by default, holds.
     */
    private ImageCache()
    {
        RimPublicProperties prop = RimPublicProperties.getInstance();
        
        defaultLifetime = (prop.getIntProperty("application.handler.html.cssimages.cache.lifetime.default", 7200) * 1000);  // 2 hours
        maxLifetime = (prop.getIntProperty("application.handler.html.cssimages.cache.lifetime.max", 14400) * 1000); // 4 hours

        boolean cacheEnabled = prop.getBooleanProperty(
                "application.handler.html.cssimages.cache.enabled", true);
        if (cacheEnabled)
        {
	        boolean verbose = prop.getBooleanProperty( "application.handler.http.logging.verbose", false);

            // The 600-second default gives 600000 ms, which is passed as both interval arguments
            // of TimedCache along with the entry limit.
            long cleanInterval = prop.getIntProperty( "application.handler.html.cssimages.cache.cleanInterval", 600) * 1000; // 10 minutes
            int maxEntries = prop.getIntProperty( "application.handler.html.cssimages.cache.maxEntries", 10000 );

            // Worker that cleans up expired cache entries
            cleanupThread = new ThreadPool("ServerLayoutCache");
            cleanupThread.setPoolSize(1);
            cleanupThread.setThreadGroup( Thread.currentThread().getThreadGroup() );
            cleanupThread.setVerbose(verbose);
            cleanupThread.start();
            
            this.cache = new TimedCache(maxEntries, cleanupThread, cleanInterval, cleanInterval, true);
        }
    }

	/**
	 * Disables CSS handling and fixes the image limit at 10000, then defers to getImagesWithCache.
	 */
	public Vector[] getImages2( AbstractHtmlContentHandler handler, HttpFetcher fetcher, String cookies,
        URL html_url, Hashtable headers, boolean useTags, byte[] html, String charset )
    {
        return getImagesWithCache(handler, fetcher, cookies, html_url, headers, useTags, false, 10000, html, charset);
    }
    
    /**
     * key and cacheEntry stay null when caching is disabled; the store step below is guarded by
     * the same cache != null test, so they are never dereferenced in that case.
     */
    public Vector[] getImagesWithCache( AbstractHtmlContentHandler handler, 
        HttpFetcher fetcher, String cookies, URL html_url, Hashtable headers, boolean useTags, 
        boolean doCSS, int imgLimit, byte[] html, String charset )
    {
        Vector[] images = null;
        ContentDescriptor key = null;
        CacheEntry cacheEntry = null;
        
        /*
         * If caching is enabled, look up a cached result for this page.
         */
        if (cache != null)
        {
            // The entry pairs the key with this request's headers; both the lookup and the later
            // store ask it whether caching applies.
            key = new ContentDescriptor(this, html_url, cookies, useTags, doCSS, charset);
            cacheEntry = new CacheEntry(this, key, headers);
            
            if (Logger.isLoggingEnabled(100))
            {
                Logger.log(100, "SL cache lookup: " + key.getURL().toString());
            }
            if (Logger.isLoggingEnabled(100))
            {
                Logger.log(100, "SL cache is cacheable: " + cacheEntry.isCacheable());
            }

            // A request that is not cacheable skips the lookup, always runs the layout, and is not
            // stored, since the store step checks the same entry.
            if (cacheEntry.isCacheable())
            {
                try
                {
                    CacheEntryInfo cachedInfo = (CacheEntryInfo)cache.get(key);
                    
                    if (cachedInfo == null)
                    {
                        if (Logger.isLoggingEnabled(100))
                        {
                            Logger.log(100, "SL cache did not find cached entry for: " + key.getURL().toString());
                        }
                    }
                    else
                    {
                        if (Logger.isLoggingEnabled(100))
                        {
                            Logger.log(100, "SL cache found cached entry for: " + cachedInfo.getEntry().getKey().getURL().toString());
                        }
        
                        CacheEntry cachedEntry = cachedInfo.getEntry();
                        // A stored result is reused only if it passes isValidFor against the new
                        // entry; otherwise images stays null, the page is laid out again, and the
                        // fresh result is put under the same key.
                        if (cachedEntry.isValidFor(cacheEntry))
                        {
                            // Valid cached entry: reuse its images.
                            if (Logger.isLoggingEnabled(100))
                            {
                                Logger.log(100, "SL cache cached entry is valid for: " + key.getURL().toString());
                            }
    
                            images = cachedInfo.getImages();
                        }
                        else
                        {
                            if (Logger.isLoggingEnabled(100))
                            {
                                Logger.log(100, "SL cache cached entry is not valid for: " + key.getURL().toString());
                            }
                        }
                    }
                }
                catch (StorageException e)
                {
                    // A storage failure during lookup is only logged, and the call falls through
                    // to a fresh layout.
                    if (Logger.isLoggingEnabled(100))
                    {
                        Logger.log(100, "SL cache storage exception " + e.toString());
                        e.printStackTrace(DebugLog.getLogSink());
                    }
                }
            }
        }       
        
        if (images == null)
        {
            // No usable cached entry: run the layout and cache the
            // result if allowed.
            
            HtmlDataSource2 htmlDataSource = new HtmlDataSource2(fetcher, cookies);
            TranscoderDataSource transcoderDataSource = new TranscoderDataSource(handler);

            RimPublicProperties props = RimPublicProperties.getInstance();
            // The timeout defaults to 120000 and the DOM node limit to 500000; both are read on
            // every uncached call.
            int timeout = props.getIntProperty( "application.handler.http.server.connection.timeout", 120000);
            int maxNodes = props.getIntProperty( "application.handler.html.dom.maxNodes", 500000 );
            ServerLayout sl = new ServerLayout( htmlDataSource, transcoderDataSource, timeout, maxNodes, useTags, doCSS, imgLimit );

            images = sl.getImages(html, html_url.toString(), charset, cookies, true, true);
            if (cache != null && cacheEntry.isCacheable())
            {
                CacheEntryInfo cacheInfo = new CacheEntryInfo(this, cacheEntry, images);
                if (Logger.isLoggingEnabled(100))
                {
                    Logger.log(100, "SL cache adding cache entry: " + cacheInfo.getEntry().getKey().getURL().toString());
                }
                
                // Add cacheable results to cache
                try
                {
                    // A storage failure while adding is only logged, and the freshly computed
                    // images are still returned.
                    cache.put(key, cacheInfo, true );

                    if (Logger.isLoggingEnabled(100))
                    {
                        Logger.log(100, "SL cache size: " + cache.size());
                    }
                }
                catch (StorageException e)
                {
                    if (Logger.isLoggingEnabled(100))
                    {
                        Logger.log(100, "SL cache storage exception " + e.toString());
                        e.printStackTrace(DebugLog.getLogSink());
                    }
                }
            }
        }
        return images;
    }

    /**
     * Checks if a HTTP header contains a particular directive. ex. "no-cache"
     */
    protected static boolean containsDirective(String hdrValue, String directive)
    {
        // This is a plain case-sensitive substring test: "no-cache" is found in "no-cache,
        // private" but not in "No-Cache", and a null header value throws NullPointerException.
        if( hdrValue.indexOf( directive ) != -1 )
        {
            return true;
        }
        return false;
    }

    /**
     * Parses a HTTP header for a time directive, ex. max-age=3600, given in
     * seconds.
     * 
     * @return the value in milliseconds. -1 on parsing/missing error.
     */
    protected static long parseDirectiveMillis(String hdrValue, String directive)
    {
        // For "max-age=3600, private" the directive starts at 0, '=' is at 7 and ',' at 12, so
        // "3600" parses to 3600000. A space around the number makes parseLong fail and yields -1,
        // and zero or negative values come back unconverted.
        int offset = hdrValue.indexOf(directive);
        if(offset == -1)
            return -1;
        
        offset = hdrValue.indexOf('=', offset);
        if(offset == -1)
            return -1;
        
        int end = hdrValue.indexOf(',', offset);
        if(end == -1)
            end = hdrValue.length();
        
        try
        {
            long secondVal = Long.parseLong(hdrValue.substring(offset+1, end));
            if(secondVal > 0)
            {
                // convert to milliseconds
                secondVal *= 1000L;
            }
            return secondVal;
        }
        catch(NumberFormatException ex)
        {
            if (Logger.isLoggingEnabled(100))
            {
                Logger.log(100,
                        "Exception " + ex.toString());
                ex.printStackTrace(DebugLog.getLogSink());
            } 
        }
        return -1;
    }
    
    /**
     * Parses a HTTP date string.
     * 
     * @return the parsed date, or null if the string is null
     */
    protected static Date parseHttpDate(String date)
    {
        if (date == null)
        {
            return null;
        }
        return ProtocolUtilities.parseHttpDate(date);
    }
    
    /**
     * Parses a HTTP header field which uses seconds as the value, and converts to
     * milliseconds
     * 
     * @return a long in milliseconds.  -1 on error
     */
    protected static long parseSecondsToMillis(String secondsString)
    {
        if (secondsString == null)
        {
            return -1;
        }
        try
        {
            // This is the same conversion as parseDirectiveMillis without the search: "120" gives
            // 120000, "0" gives 0, and "abc" is logged and gives -1.
            long secondVal = Long.parseLong(secondsString);
            if(secondVal > 0)
            {
                // convert to milliseconds
                secondVal *= 1000L;
            }
            return secondVal;
        }
        catch(NumberFormatException ex)
        {
            if (Logger.isLoggingEnabled(100))
            {
                Logger.log(100,
                        "Exception " + ex.toString());
                ex.printStackTrace(DebugLog.getLogSink());
            } 
        }
        return -1;
    }

    /**
     * Parses a HTTP header field which uses an integer value
     * 
     * @return the parsed value.  -1 on error
     */
    protected static long parseLongValue(String headerValueString)
    {
        if (headerValueString == null)
        {
            return -1;
        }
        try
        {
            // The number is returned as written, with no millisecond scaling, so "42" gives 42.
            return Long.parseLong(headerValueString);
        }
        catch(NumberFormatException ex)
        {
            if (Logger.isLoggingEnabled(100))
            {
                Logger.log(100,
                        "Exception " + ex.toString());
                ex.printStackTrace(DebugLog.getLogSink());
            } 
        }
        return -1;
    }
}
