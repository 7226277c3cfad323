/*
 * Holds one device's browser session: its session id, reported HMAC, free memory, cache size,
 * version and default expiry, plus two lists of CacheEntry objects. The BSM parser creates it on
 * connect and stores it in device storage under BrowserSession, and findBrowserState looks it up
 * later by device and session id. Entries added through addPendingCacheEntry wait in the pending
 * list until promotePendingEntry, driven by a quick-add command, moves the one with a matching URL
 * hash into the confirmed list. Stale pending entries are pruned during those scans. Methods that
 * touch either list synchronize on the instance.
 */
package net.rim.protocol.iplayer.connection.handler.device.bsm;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Vector;

import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageInterface;
import net.rim.shared.device.storage.DeviceStorageRecord;

public final class BrowserState implements Serializable
{
    /**
     * Constant false, so DEBUG prints nothing.
     */
    public static final boolean BSM_DEBUG = false;

    /**
     * Confirmed entries; addCacheEntry keeps at most one per URL hash by removing the old match
     * first.
     */
    private Vector _cacheEntries = new Vector(); // Vector<CacheEntry>

    /**
     * Entries the device has not yet confirmed; addPendingCacheEntry likewise keeps one per hash.
     */
    private Vector _pendingEntries = new Vector(); // Vector<CacheEntry>

    private String _sessionId;

    private String _hmac;

    private int _memFree;

    private int _cacheSize;
    
    private String _version;
    
    private long _defaultExpiry;

    /**
     * Package-private, so instances come from within this package, such as the parser on connect.
     */
    BrowserState()
    {
        
    }

    public static void DEBUG(String message)
    {
        if(BSM_DEBUG)
        {
            System.out.println(message);
        }
    }

    /**
     * Find the browser state for a particular device id and session id
     * @param deviceId the device id
     * @param sessionId the session id
     * @return the browser state object or null
     */
    public static BrowserState findBrowserState(String deviceId, String sessionId)
    {
        // Returns null at any missing link, and also when the stored session id differs, so a
        // state stored for another session is never returned.
        if(deviceId == null || sessionId == null)
        {
            return null;
        }
        
        DeviceStorageInterface dsi = DeviceStorage.getDeviceStorageFor(deviceId);
        if(dsi == null)
        {
            return null;
        }
        
        DeviceStorageRecord record = dsi.get("BrowserSession");
        if (record == null)
        {
            return null;
        }
        
        BrowserState browserState = (BrowserState)record.getData();
        if(browserState == null)
        {
            return null;
        }
        
        String sessionId0 = browserState.getSessionId();
        if(sessionId0 == null || !sessionId0.equals(sessionId))
        {
            return null;
        }
        
        return browserState;
    }
    
    synchronized void addCacheEntry(CacheEntry cacheEntry)
    {
        if (cacheEntry == null)
        {
            return;
        }

        // Make sure we don't have the old one hanging around
        removeCacheEntry(cacheEntry.getUrlHash());
        _cacheEntries.add(cacheEntry);
    }

    public synchronized void addPendingCacheEntry(CacheEntry entry)
    {
        if (entry == null)
        {
            return;
        }
        removePendingCacheEntry(entry.getUrlHash());
        _pendingEntries.add(entry);
    }

    synchronized void clearCache()
    {
        _cacheEntries.clear();
    }

    public synchronized CacheEntry findCacheEntry(String url)
    {
        if (url == null)
        {
            return null;
        }

        // The caller passes the URL, and its SHA-1 hash is compared by content with Arrays.equals,
        // because entries built from device messages carry only the hash.
        byte[] urlHash = CacheEntry.calculateUrlHash(url);

        for (int i = 0; i < _cacheEntries.size(); i++)
        {
            CacheEntry entry = (CacheEntry)_cacheEntries.elementAt(i);
            if (entry == null)
            {
                continue;
            }
            if (Arrays.equals(entry.getUrlHash(), urlHash))
            {
                return entry;
            }
        }
        return null;
    }

    public String getHmac()
    {
        return _hmac;
    }

    public String getSessionId()
    {
        return _sessionId;
    }

    /**
     * Scans pending entries in order. The first entry with a matching hash is removed, given the
     * sent expiry if there is one, and added to the confirmed list. Stale entries met before the
     * match are dropped, and entries after it are not checked.
     */
    protected synchronized void promotePendingEntry(byte[] urlHash, boolean expiryExists, long expiry)
    {
        if (urlHash == null)
        {
            return;
        }

        for (int i = 0; i < _pendingEntries.size(); i++)
        {
            CacheEntry entry = (CacheEntry)_pendingEntries.elementAt(i);
            if (entry == null)
            {
                continue;
            }
            if (Arrays.equals(entry.getUrlHash(), urlHash))
            {
                _pendingEntries.removeElementAt(i);
                if (expiryExists)
                {
                    entry.setExpiry(expiry);
                }
                addCacheEntry(entry);
                DEBUG("BrowserState.promotePendingEntry(): Promoted pending entry "
                        + entry.toString());
                return;
            }
            else if (entry.isStale())
            {
                // Remove stale entry
                _pendingEntries.remove(i);
                // Steps back so that the element which shifted into slot i is not skipped.
                i--;
                DEBUG("BrowserState.promotePendingEntry(): Pending cache entry expired.");
                continue;
            }
        }
        DEBUG("BrowserState.promotePendingEntry(): Pending cache entry promote failed.");
    }

    
    /**
     * Removes the first match only; a null hash is ignored.
     */
    public synchronized void removeCacheEntry(byte[] urlHash)
    {
        if (urlHash == null)
        {
            return;
        }

        for (int i = 0; i < _cacheEntries.size(); i++)
        {
            CacheEntry entry = (CacheEntry)_cacheEntries.elementAt(i);
            if (entry == null)
            {
                continue;
            }
            if (Arrays.equals(entry.getUrlHash(), urlHash))
            {
                _cacheEntries.removeElementAt(i);
                break;
            }
        }
    }

    /**
     * Called by addPendingCacheEntry; like promotePendingEntry, it also prunes stale entries met
     * before the match.
     */
    private synchronized void removePendingCacheEntry(byte[] urlHash)
    {
        if (urlHash == null)
        {
            return;
        }

        for (int i = 0; i < _pendingEntries.size(); i++)
        {
            CacheEntry entry = (CacheEntry)_pendingEntries.elementAt(i);
            if (entry == null)
            {
                continue;
            }
            if (Arrays.equals(entry.getUrlHash(), urlHash))
            {
                _pendingEntries.removeElementAt(i);
                return;
            }
            else if (entry.isStale())
            {
                // Remove stale entry
                _pendingEntries.removeElementAt(i);
                i--;
                DEBUG("BrowserState.removePendingCacheEntry(): Pending cache entry expired.");
                continue;
            }
        }
    }

    public synchronized void setCacheSize(int cacheSize)
    {
        _cacheSize = cacheSize;
    }

    public void setHmac(String hmac)
    {
        _hmac = hmac;
    }

    public synchronized void setMemFree(int memFree)
    {
        _memFree = memFree;
    }

    public void setSessionId(String sessionId)
    {
        _sessionId = sessionId;
    }
    
    public void setVersion(String version)
    {
        _version = version;
    }
    
    public void setDefaultExpiry(long defaultExpiry)
    {
        _defaultExpiry = defaultExpiry;
    }
    
    public long getDefaultExpiry()
    {
        return _defaultExpiry;
    }
}
