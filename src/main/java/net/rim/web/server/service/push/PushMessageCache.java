package net.rim.web.server.service.push;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.ServiceException;
import net.rim.web.server.service.push.exception.AddressNotFoundException;
import net.rim.web.server.service.push.exception.DuplicatePushIdException;
import net.rim.web.server.service.push.exception.InvalidPushIdException;

/**
 * In-memory cache of PushMessageInfo keyed by pushId, backed by the message store. LinkedHashMap
 * iteration follows insertion order, which checkSize uses to evict oldest entries first.
 */
public class PushMessageCache {

  /**
   * The push message cache size.
   */
  private int cacheSize = 10000;

  private PushServiceImpl pushService;
  private PushMessageStore messageStore;

  /**
   * Map of <pushId, PushMessageInfo>
   */
  private LinkedHashMap infos;

  /**
   * The MDS-CS which is currently running.
   */
  private String currentMDS;

  /**
   * Scratch list of inactive message infos to be evicted from the cache.
   */
  private ArrayList removeFromCache = new ArrayList();

  public PushMessageCache(PushServiceImpl pushService) {
    try {
      // A missing or non-numeric property leaves the default of 10000.
      cacheSize = Integer.parseInt(RimPublicProperties.getInstance().getProperty("push.cache.size"));
    } catch (Exception e) {
    }
    this.pushService = pushService;
    this.messageStore = this.pushService.getMessageStore();
    infos = new LinkedHashMap();
    removeFromCache = new ArrayList();
  }

  public void checkPushIdUniqueness(String pushId) throws ServiceException {
    synchronized (infos) {
      // An id counts as a duplicate if it is either cached or already in the store.
      if (infos.get(pushId) != null || !messageStore.isPushIdUnique(pushId)) {
        throw new DuplicatePushIdException();
      }
    }
  }

  public void cacheMessageInfo(PushMessageInfo info, boolean overwrite) throws DuplicatePushIdException {

    // Only infos whose processing list contains this server's BESName are cached.
    if (!info.isCurrentMDSProcessing()) {
      // just don't cache it if it isn't being processed by this BES
      return;
    }

    synchronized(infos) {
      // Only a new info is rejected as a duplicate. A non-new info without overwrite leaves the
      // existing entry in place.
      if (info.isNew() && infos.get(info.getPushId()) != null) {
        // Throw an exception if the cache shows that the info is a duplicate.
        throw new DuplicatePushIdException();
      }

      if (overwrite || infos.get(info.getPushId()) == null) {
        // Eviction runs before the put, and only when the entry is actually written.
        checkSize();
        infos.put(info.getPushId(), info);
      }

      SharedLogger.log(5, "PushMessageStore cache size = " + infos.size());
    }
  }

  public boolean isCanceling(String pushId) throws ServiceException {
    synchronized(infos) {
      PushMessageInfo info = (PushMessageInfo) infos.get(pushId);
      if (info != null && info.isCanceling()) {
        return true;
      }
    }
    return false;
  }

  public PushMessageInfo getPushStatus(String pushId, String address) throws ServiceException {
    synchronized(infos) {
      PushMessageInfo info = getMessageInfo(pushId);
      if (info == null) {
        throw new InvalidPushIdException();
      }
      if (!address.equals(info.getDestination())) {
        // look up the per-address rewritten pushId instead
        info = getMessageInfo(PushMessageInfo.rewritePushId(pushId, address));
      }
      if (info == null) {
        throw new AddressNotFoundException();
      }
      return info;
    }
  }

  public PushMessageInfo[] getPushStatuses(String originalPushId) throws ServiceException {
    // Group-destination results are returned but not cached, since getMessageInfo always re-reads
    // group messages from the store.
    if (messageStore.isUsingDb()) {
      PushMessageInfo[] results = messageStore.retrieveMessageInfos(originalPushId);
      // cache the results if they are not multicast messages
      for (PushMessageInfo info : results) {
        if (!info.hasGroupDest()) {
          cacheMessageInfo(info, false);
        }
      }
      return results;
    }

    // We aren't using a database.  Find all messages for originalPushId in the cache
    ArrayList list = new ArrayList();
    synchronized(infos) {
      Iterator it = infos.values().iterator();
      while (it.hasNext()) {
        PushMessageInfo info = (PushMessageInfo) it.next();
        // Entries whose destination is still null are skipped.
        if (info.getOriginalPushId().equals(originalPushId) && info.getDestination() != null) {
          list.add(info);
        }
      }
    }

    if (list.size() == 0) {
      throw new InvalidPushIdException();
    }

    // The list is non-empty here, so toArray returns a new array of exactly list.size().
    return (PushMessageInfo[])list.toArray(new PushMessageInfo[1]);
  }

  public PushMessageInfo getMessageInfo(String pushId) throws ServiceException {
    return getMessageInfo(pushId, false);
  }

  public PushMessageInfo getMessageInfo(String pushId, boolean cacheOnly) throws ServiceException {
    PushMessageInfo info = null;

    synchronized(infos) {
      info = (PushMessageInfo)infos.get(pushId);
    }

    // A cache miss returns null without consulting the store.
    if (cacheOnly) {
      // return cache info, even if its null
      return info;
    }

    if (info == null || info.hasGroupDest()) {
      // On cache miss, retrieve from db.  We always check the message store
      // for a group message.
      info = messageStore.retrieveMessageInfo(pushId);
      if (info != null && !info.hasGroupDest()) {
        try {
          cacheMessageInfo(info, false);
        } catch (DuplicatePushIdException ignore) {
        }
      }
    }

    return info;
  }

  /**
   * Evicts inactive entries, oldest first, once the cache is full.
   */
  private void checkSize() {
    // Called under the infos lock. Collects inactive entries oldest first until enough are found
    // to bring the size below cacheSize. For example, with cacheSize 3, three entries and one
    // inactive, one is removed, leaving 2. If every entry is active, nothing is removed and the
    // map grows past cacheSize.
    if (infos.size() >= cacheSize) {
      Iterator it = infos.values().iterator();
      while (it.hasNext() && infos.size() - removeFromCache.size() >= cacheSize) {
        PushMessageInfo info = (PushMessageInfo) it.next();
        if (!info.isActive()) {
          removeFromCache.add(info);
        }
      }

      // Remove the oldest inactive objects from the cache
      for (int i=0; i < removeFromCache.size(); i++) {
        PushMessageInfo info = (PushMessageInfo) removeFromCache.get(i);
        infos.remove(info.getPushId());
      }
      removeFromCache.clear();
    }
  }
}
