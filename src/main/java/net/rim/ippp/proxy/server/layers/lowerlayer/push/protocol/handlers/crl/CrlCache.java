/*
 * Caches certificate revocation lists per distribution point string, and each entry expires on its
 * own schedule. cacheCrls stores a new entry and replaces any older one under the same key.
 * getCachedCrls returns the stored array until it expires; after that it removes the entry and
 * returns null, telling the caller to fetch again. CachedCrls fixes the expiry when it is built:
 * the earliest nextUpdate among the lists, capped at four hours from now, or thirty minutes when
 * the array is empty.
 */
package net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl;

import java.security.cert.X509CRL;
import java.text.MessageFormat;
import java.util.Hashtable;

import net.rim.protocol.iplayer.base.LogHelper;
import net.rim.ippp.proxy.server.layers.lowerlayer.push.protocol.handlers.crl.logging.CrlLog;

public class CrlCache
{
  private static final long failureRetryInterval = 30L * 60L * 1000L;
  private static final long maxCacheAge = 4L * 60L * 60L * 1000L;
  private static CrlCache instance;
  private Hashtable entries;

  private CrlCache()
  {
    entries = new Hashtable();
  }

  public synchronized static CrlCache getInstance()
  {
    if (instance == null)
      instance = new CrlCache();
    return instance;
  }

  public void cacheCrls(String cdp, X509CRL[] crls)
  {
    if ((cdp == null) || (crls == null))
    {
      throw new IllegalArgumentException();
    }

    CrlLog.log(MessageFormat.format(LogHelper.getResource("EV_CRL_CACHING_CRLS"), new Object[] { Integer.toString(crls.length), cdp }));

    // The stored array is the caller's own array, and getCachedCrls later hands back that same
    // reference.
    entries.put(cdp, new CachedCrls(crls));
  }

  public X509CRL[] getCachedCrls(String cdp)
  {
    if (cdp == null)
    {
      throw new IllegalArgumentException();
    }

    CachedCrls entry = (CachedCrls)entries.get(cdp);
    if (entry == null)
    {
      return null;
    }

    // Expired entries are removed only here, on lookup, so an entry that is never requested again
    // stays in the table.
    if (entry.isExpired())
    {
      CrlLog.log(MessageFormat.format(LogHelper.getResource("EV_CRL_CACHED_CRLS_EXPIRED"), new Object[] { cdp }));
      entries.remove(cdp);
      return null;
    }

    X509CRL[] crls = entry.getCrls();
    CrlLog.log(MessageFormat.format(LogHelper.getResource("EV_CRL_FOUND_CACHED_CRLS"), new Object[] { Integer.toString(crls.length), cdp }));
    return crls;
  }

  private static class CachedCrls
  {
    public long expiresAt;
    public X509CRL[] crls;

    CachedCrls(X509CRL[] crls)
    {
      this.crls = crls;

      int n = crls.length;

      if (n > 0)
      {
        // Expire at the earliest next update, but no later than maxCacheAge from now.
        long maxAgeExpires = System.currentTimeMillis() + maxCacheAge;
        // This starts at Long.MAX_VALUE, so if no list has a nextUpdate the min below yields now
        // plus four hours. For example, at time T a nextUpdate of T+1h gives expiry T+1h, while
        // T+6h is capped to T+4h.
        long naiveExpires = 9223372036854775807L;

        for (int i = 0; i < n; i++)
        {
          if (crls[i].getNextUpdate() == null) continue;
          long nextUpdate = crls[i].getNextUpdate().getTime();
          if (nextUpdate < naiveExpires)
            naiveExpires = nextUpdate;
        }

        expiresAt = Math.min(maxAgeExpires, naiveExpires);
      }
      else
      {
        // An empty array is kept for 30 minutes (1,800,000 ms). During that window lookups return
        // the empty array rather than null, which holds off refetching.
        expiresAt = System.currentTimeMillis() + failureRetryInterval;
      }
    }

    public boolean isExpired()
    {
      return System.currentTimeMillis() >= expiresAt;
    }

    public X509CRL[] getCrls()
    {
      return crls;
    }
  }
}
