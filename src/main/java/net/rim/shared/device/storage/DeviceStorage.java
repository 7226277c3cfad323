/*
 * Keeps per-device records in a static map from lowercase device id to a core storage, each
 * wrapping its own expiring cache, with one read-write lock guarding the map. Callers never get a
 * core directly. Lookups hand out a lightweight proxy that fetches the core from the map when
 * used, creates it only when a record is added, and fetches it again once the core is marked
 * destroyed. A job pool started in the static initializer periodically removes cores whose caches
 * are empty. A mapping refresh creates, updates or drops storages according to each mapping
 * record's service-enabled flag, and null or empty ids get a throwaway in-memory storage instead.
 */
package net.rim.shared.device.storage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.application.ipproxyservice.Features;
import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.staterequest.StateRequestService;
import net.rim.shared.service.ManagedService;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.utility.cache.ExpiringCache;
import net.rim.utility.cache.exception.CacheStorageException;
import net.rim.utility.jobpool.DelayedJobPool;
import net.rim.utility.executor.TimeSpan;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.server.service.push.PushService;

/**
 * Class DeviceStorage. This class is used to keep information associated to a specific device
 */
public abstract class DeviceStorage
    implements DeviceStorageInterface, DeviceStorageKey
{
    /**
     * Id reported by storages that have no real device id: the null storage, the ephemeral storage
     * for null or empty ids, and a proxy or core built with a null id.
     */
    private static final String NULL_DEVICE_ID = "NULLDEVICE";
    /**
     * Default expiry for records, in milliseconds. Only limited in relay mode.
     */
    final static long expiryMillis;
    /**
     * Frequency the Expiry Sweeper Thread runs
     */
    final static int sweeperIntervalMillis;
    /**
     * Shared pool that runs the empty-storage cleaner and is also passed into every core's
     * expiring cache.
     */
    final static DelayedJobPool sweeper;
    /**
     * Guards the storages map, with readers for lookups and iteration and the writer for inserts
     * and removals. A thread holding the read lock cannot take the write lock, so no path here
     * asks for the write lock while holding the read lock.
     */
    private final static ReadWriteLock storageLock;
    /**
     * Lowercase device id to DeviceStorageCore. It is a plain HashMap, so every access goes
     * through storageLock.
     */
    private final static Map storages;
    private static final boolean logging;
    /**
     * True when bit 0 of SRP.capability is set: 3 gives 3 & 1 = 1, true, while 2 gives false. Only
     * then are ids mapped to user ids in getDeviceStorageProxy.
     */
    private static final boolean srpCapable;

    static
    {
        // In relay mode the default of 1 hour becomes 1 * 60 * 60 * 1000 = 3,600,000 ms. Elsewhere
        // expiryMillis is Long.MAX_VALUE, which DeviceStorageRecord caps at Long.MAX_VALUE instead
        // of adding it to the current time.
        RimPublicProperties props = RimPublicProperties.getInstance();

        //Expire after configurable amount of time, or if not set, 1 hour for mds, or never for mds-bes.
        expiryMillis = (MDSMode.isRELAY()) ? props.getLongProperty("application.cache.expiry.after.hours", 1) * 60 * 60 * 1000 : Long.MAX_VALUE;
        // Minutes converted to milliseconds: the default 30 in relay mode gives 1,800,000 and the
        // default 5 elsewhere gives 300,000. Each core uses this as its cache's sweep interval.
        sweeperIntervalMillis = props.getIntProperty("application.cache.expiry.sweeper.minutes", (MDSMode.isRELAY()) ? 30 : 5) * 60 * 1000;
        logging = props.getBooleanProperty("deviceStorageThread.logging", false);
        storages = new HashMap();
        srpCapable = (props.getIntProperty("SRP.capability", 0) & 1) == 1;

        sweeper = new DelayedJobPool("DeviceStorage");
        // Five worker threads are shared by the cleaner job and, through the constructor argument,
        // every core's cache.
        sweeper.setPoolSize(5);
        // Pool threads join the thread group of whichever thread first initialises this class.
        ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
        sweeper.setThreadGroup(threadGroup);
        sweeper.setVerbose(logging);
        sweeper.start();
        final TimeSpan cleanerDelay = props.getDurationProperty("application.devicestorage.cache.cleaner.delay",
                                                                TimeUnit.MILLISECONDS, new TimeSpan(5, TimeUnit.MINUTES));
        // Runs removeEmptyDeviceStorages with a fixed delay between the end of one run and the
        // start of the next, by default five minutes. The first run also waits one full delay.
        sweeper.scheduleWithFixedDelay(new Runnable() {
            public void run()
            {
                removeEmptyDeviceStorages();
            }
        }, cleanerDelay.convertTo(TimeUnit.MILLISECONDS), cleanerDelay.convertTo(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);

        storageLock = new ReentrantReadWriteLock();
        //a storage that keeps nothing, used where a non-null storage is needed but no core storage exists.
        nullStorage = new DeviceStorage()
        {
            // Each override drops the request: writes do nothing, and reads return null, false, 0
            // or an empty set. Callers holding a proxy therefore need no null checks when a device
            // has no core.
            @Override
            public void add(DeviceStorageRecord record)
            {
                //do nothing
            }

            @Override
            public DeviceStorageRecord get(String key)
            {
                //do nothing
                return null;
            }

            @Override
            public DeviceStorageRecord get(String key, boolean lookup)
            {
                //do nothing
                return null;
            }

            @Override
            public DeviceStorageRecord remove(DeviceStorageRecord record)
            {
                //do nothing
                return null;
            }

            @Override
            public DeviceStorageRecord remove(String key)
            {
                //do nothing
                return null;
            }

            @Override
            public boolean contains(String key)
            {
                return false;
            }

            @Override
            public String getDeviceId()
            {
                return NULL_DEVICE_ID;
            }

            @Override
            public int size()
            {
                return 0;
            }

            @Override
            public Set keySet()
            {
                return Collections.EMPTY_SET;
            }
        };
    }

    /**
     * Assigned in the static initializer above. A proxy's getInner returns it when no core exists
     * and none is to be created.
     */
    static DeviceStorage nullStorage;

    /**
     * Performs a DeviceStorageTask on all current device storages
     *
     * @param task task to perform
     */
    public static void performTaskOnDeviceStorages(DeviceStorageTask task)
    {
        // The read lock is held for the whole loop, so a task must not take the write lock, either
        // directly or by adding a record to a device with no core yet, or it blocks. Callers
        // therefore collect ids here and change the map only after this returns.
        storageLock.readLock().lock();
        try
        {
            for (Iterator iterator = storages.keySet().iterator(); iterator.hasNext(); )
            {
                String deviceId = (String) iterator.next();
                // Each task gets a new proxy built from the map key, so it reaches the core
                // through the same lookup as any other caller.
                task.performTask(new DeviceStorageProxy(deviceId));
            }
        }
        finally
        {
            storageLock.readLock().unlock();
        }
    }

    /**
     * Returns the device storage for the given deviceId.  The deviceId may need to be looked up.
     *
     * @param deviceId
     * @return DeviceStorage
     */
    public static DeviceStorage getDeviceStorageFor(String deviceId)
    {
        // With SRP capability on, the id may be replaced by a mapped user id before the proxy is
        // built.
        return getDeviceStorageProxy(deviceId, true);
    }

    /**
     * Returns the device storage for the given deviceId.  The deviceId will not be looked up.
     *
     * @param deviceId
     * @return DeviceStorage
     */
    public static DeviceStorage getDeviceStorageForWithoutLookup(String deviceId)
    {
        // Skips the user-id mapping, so the proxy is keyed by the lowercased id alone.
        return getDeviceStorageProxy(deviceId, false);
    }

    /**
     * For each PIN mapping, examine its master records, and ensure that if the
     * user is enabled that there is a device storage instance already instantiated.
     *
     * If the user has dropped, remove their device storage instance.
     *
     * Lastly, in BES modes, drop the device storage instances of devices with no mapping entry.
     *
     * @param recordMap
     * @param key the device storage key under which the mapping record is kept
     */
    public static void refreshDeviceStorages(Map recordMap, String key)
    {
        // A null map changes nothing, not even the enabled-user statistic.
        if (recordMap == null)
        {
            return;
        }

        SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("REFRESH_DEVICE_STORAGE"));

        long startTime = System.currentTimeMillis();

        for (Iterator iterator = recordMap.entrySet().iterator(); iterator.hasNext(); )
        {
            Map.Entry entry = (Map.Entry) iterator.next();
            MappingRecord record = (MappingRecord) entry.getValue();

            // Storages are keyed by user id when the record has one, otherwise by PIN.
            String uid = record.getUserId();
            if (uid == null)
            {
                uid = record.getPIN();
            }

            if (record.isServiceEnabled())
            {
                // No lookup, because uid is already the storage key. A null or empty uid yields an
                // ephemeral storage, and whatever is added to it is not kept beyond this call.
                DeviceStorage deviceStorage = getDeviceStorageProxy(uid, false);

                if (deviceStorage != null)
                {
                    // Reading with false and adding only when absent keeps an existing record
                    // object and just swaps its data. Adding through the proxy creates the core,
                    // so each enabled user ends up with a core in the map.
                    DeviceStorageRecord deviceStorageRecord = deviceStorage.get(key, false);
                    if (deviceStorageRecord == null)
                    {
                        deviceStorage.add(new DeviceStorageRecord(key, record));
                    }
                    else
                    {
                        deviceStorageRecord.setData(record);
                    }
                }
            }
            else
            {
                // A disabled user's core is removed and destroyed, which shuts its cache down, and
                // the user's monitor statistic is dropped as well.
                removeDeviceStorage(uid);

                try
                {
                    MonitorService monitorService = (MonitorService) acquireService("Monitor");
                    if (monitorService != null)
                    {
                        monitorService.removeStatistic(uid);
                    }
                }
                catch (Exception e)
                {
                    //service may not exist.
                }
            }
        }

        //In BES modes, remove the device storages of devices that are no longer in the mapping.
        if (MDSMode.isBES() || MDSMode.isHOMEBES())
        {
            // Stale ids are collected first and removed after the iteration, because removal needs
            // the write lock while performTaskOnDeviceStorages holds the read lock.
            final List staleDeviceIds = new ArrayList();
            performTaskOnDeviceStorages(new DeviceStorageTask()
            {
                public void performTask(DeviceStorage deviceStorage)
                {
                    try
                    {
                        String deviceId = deviceStorage.getDeviceId();

                        //Compare the mapping key to the pin map
                        long pin = Long.parseLong(deviceId.substring(1), 16);

                        // The first character of the id is dropped and the rest is read as hex, so
                        // "x1f" gives 31. The boxed Long is then looked up among the mapping's
                        // keys.
                        if (!recordMap.containsKey(pin))
                        {
                            staleDeviceIds.add(deviceId);
                        }
                    }
                    catch (Exception e)
                    {
                        //ids that do not parse as a hex PIN are left alone
                    }
                }

            });

            // Takes the write lock once for the whole batch and destroys each removed core.
            removeDeviceStorages(staleDeviceIds);
        }

        long time = System.currentTimeMillis() - startTime;

        if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG))
        {
            SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("REFRESH_DEVICE_STORAGE_END") + time);
        }

        // Publishes the core count after all creations and removals are done.
        updateEnabledUserCount();
    }

    /**
     * Clears Device Coverage information for all devices known to this gateway
     */
    public static void resetDeviceCoverages(String deviceId)
    {
        PushService pushService = null;
        try
        {
            // Without a push service, coverage records are left as they are and only the
            // state-request step below runs.
            pushService = (PushService) acquireService("PUSH");
        }
        catch (ServiceException2 ex)
        {
            if (Features.hasFeature("push") || Features.hasFeature("pap"))
            {
                SharedLogger.log(LogService.LEVEL_DEBUG, "Push Service not enabled for notifications: " + ex.getMessage());
            }
        }

        if (pushService != null)
        {
            final List coveredDeviceIds = new ArrayList();

            // Every storage loses its coverage record. Those whose notification-list record holds
            // at least one entry are collected for suspension, and that record's data must be a
            // List.
            performTaskOnDeviceStorages(new DeviceStorageTask()
            {
                public void performTask(DeviceStorage deviceStorage)
                {
                    deviceStorage.remove(DEVICE_COVERAGE);

                    DeviceStorageRecord notificationRecord = deviceStorage.get(COVERAGE_NOTIFICATION_LIST);
                    if (notificationRecord != null)
                    {
                        List sendData = (List) notificationRecord.getData();
                        if (sendData.size() > 0)
                        {
                            coveredDeviceIds.add(deviceStorage.getDeviceId());
                        }

                    }
                }
            });

            // Push calls are made after the iteration, so they run without the storage read lock
            // held.
            Iterator iter = coveredDeviceIds.iterator();
            while (iter.hasNext())
            {
                String phoneId = (String) iter.next();
                pushService.setSuspended(phoneId, true);
            }
        }

        // Only this step uses the deviceId argument, and it cancels that one device's state
        // request.
        RimPublicProperties props = RimPublicProperties.getInstance();
        // If state requests are controlled here, let the StateRequest service reset its data
        if (props.getBooleanProperty("SRP.control", false))
        {
            try
            {
                StateRequestService stateRequestService = (StateRequestService) acquireService("StateRequest");
                if (stateRequestService != null)
                {
                    stateRequestService.cancelRequest(deviceId);
                }
            }
            catch (ServiceException2 ex)
            {
                SharedLogger.log(LogService.LEVEL_DEBUG, "StateRequest Service not enabled for notifications: " + ex.getMessage());
            }
        }
    }

    /**
     * Gets the number of device storage objects.  The enabled users count can be
     * extracted from this.
     *
     * @return
     */
    public static int getDeviceStorageCount()
    {
        // Counts every core in the map, including empty ones the cleaner has not yet removed.
        storageLock.readLock().lock();
        try
        {
            return storages.size();
        }
        finally
        {
            storageLock.readLock().unlock();
        }
    }

    private static DeviceStorage getDeviceStorageProxy(String deviceId, boolean lookupId)
    {
        // Null or empty ids get a new ephemeral storage on each call, so records put there are
        // never seen by a later call.
        if (deviceId == null || deviceId.length() == 0)
        {
            return new EphemeralDeviceStorage(NULL_DEVICE_ID);
        }

        // Make deviceId is always lowercase
        String normalizedId = deviceId.toLowerCase();

        // A null mapping result keeps the lowercased id, and a mapped user id is used exactly as
        // returned.
        if (srpCapable && lookupId)
        {
            String value = DeviceMappings.getInstance().getUserId(normalizedId);
            //could return either instance null or userId
            normalizedId = (value != null) ? value : normalizedId;
        }
        // Building a proxy touches neither the map nor the lock. The core is found or created only
        // when the proxy is used.
        return new DeviceStorageProxy(normalizedId);   //no need to go the storage map.
    }

    private static void removeDeviceStorage(String deviceKey)
    {
        storageLock.writeLock().lock();
        try
        {
            // The key is lowercased to match the keys written through proxies. destroy shuts the
            // removed core's cache down.
            DeviceStorageCore removal = (DeviceStorageCore) storages.remove(deviceKey == null ? null : deviceKey.toLowerCase());
            if (removal != null)
            {
                removal.destroy();
            }
        }
        finally
        {
            storageLock.writeLock().unlock();
        }
    }

    private static void removeDeviceStorages(final Collection deviceKeys)
    {
        storageLock.writeLock().lock();
        try
        {
            for (Iterator iterator = deviceKeys.iterator(); iterator.hasNext(); )
            {
                String deviceKey = (String) iterator.next();

                // These keys come straight from map keys through proxies, so they are not
                // lowercased again.
                DeviceStorageCore removal = (DeviceStorageCore) storages.remove(deviceKey);
                if (removal != null)
                {
                    removal.destroy();
                }
            }
        }
        finally
        {
            storageLock.writeLock().unlock();
        }
    }

    static void removeEmptyDeviceStorages()
    {
        LinkedList emptyStorages = null;

        //Via the write lock, remove the empty core entries.  Then shut the removed ones down
        //after the lock has been released.
        storageLock.writeLock().lock();
        try
        {
            for (Iterator iterator = storages.entrySet().iterator(); iterator.hasNext(); )
            {
                Map.Entry entry = (Map.Entry) iterator.next();
                DeviceStorageCore core = (DeviceStorageCore) entry.getValue();
                // markEmptyDeviceStorage sets the destroyed flag under the core's own lock. A
                // proxy still holding this core then looks it up again, and its next add creates a
                // new core.
                if (core.markEmptyDeviceStorage())
                {
                    iterator.remove();
                    if (emptyStorages == null)
                    {
                        emptyStorages = new LinkedList();
                    }
                    emptyStorages.add(core);
                }
            }
        }
        finally
        {
            storageLock.writeLock().unlock();
        }

        if (emptyStorages != null)
        {
            for (Iterator iterator = emptyStorages.iterator(); iterator.hasNext(); )
            {   //post shutdown
                DeviceStorageCore core = (DeviceStorageCore) iterator.next();
                // forceDestroy shuts the cache down even though destroyed is already set, which
                // destroy would skip.
                core.forceDestroy();
            }
        }

        updateEnabledUserCount();
    }

    /**
     * Double-checked lookup: the map is read under the read lock, and only when the core is
     * missing and create is true is that lock released and the map checked again under the write
     * lock. The read lock cannot be upgraded, and another thread may insert the core in between.
     * The id is used as given, and proxies pass lowercased ids.
     */
    static DeviceStorageCore getDeviceStorageCore(String deviceId, boolean create)
    {
        DeviceStorageCore storage = null;
        if (deviceId == null)
        {
            return null;
        }
        storageLock.readLock().lock();
        try
        {
            storage = (DeviceStorageCore) storages.get(deviceId);
        }
        finally
        {
            storageLock.readLock().unlock();
        }
        if (storage == null && create)
        {
            storageLock.writeLock().lock();
            try
            {
                storage = (DeviceStorageCore) storages.get(deviceId);
                if (storage == null)
                {
                    storage = new DeviceStorageCore(deviceId);
                    storages.put(deviceId, storage);
                }
            }
            finally
            {
                storageLock.writeLock().unlock();
            }
        }

        return storage;
    }

    //shortcut routine to shorten code
    private static ManagedService acquireService(String name) throws ServiceException2
    {
        return IPProxyServiceApplication.getServiceBroker().acquireService(name);
    }

    //the user count is only tracked when the ippp feature is present
    private static void updateEnabledUserCount()
    {
        // ENABLED_USERS is the core count, so it covers every device that has had a record added,
        // not only mapped users.
        if (Features.hasFeature("ippp"))
        {
            long size = getDeviceStorageCount();
            StatisticsLogger.logInstantValue("ENABLED_USERS", size);
            if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL))
            {
                SharedLogger.log(LogService.LEVEL_ALL, "Device Storage size: " + size);
            }
        }
    }

    /**
     * Nested class DeviceStorageCore. This is the central storage bucket for
     * device related information.  It manages the expiry and thread cleanup.
     */
    static class DeviceStorageCore extends DeviceStorage
    {
        /**
         * Serialises cache access together with the destroyed check, so no operation reaches the
         * cache once shutdown has begun.
         */
        private final Lock lock;
        /**
         * Volatile so that size, keySet and proxies' isDestroyed checks see it without the lock.
         * Once true it is never reset: a destroyed core is dropped and replaced, never revived.
         */
        private volatile boolean destroyed;
        private final String deviceId;
        private final ExpiringCache cache;

        //cannot be created externally
        DeviceStorageCore(String deviceId)
        {
            this.deviceId = (deviceId == null) ? NULL_DEVICE_ID : deviceId.toLowerCase();
            // Each core has its own cache, run on the shared sweeper pool with
            // sweeperIntervalMillis.
            cache = new ExpiringCache(0,
                                      sweeper, sweeperIntervalMillis,
                                      sweeperIntervalMillis, false);
            this.destroyed = false;
            this.lock = new ReentrantLock();
        }

        public void add(DeviceStorageRecord record)
        {
            if (record == null)
            {
                return;
            }
            lock.lock();
            try
            {
                if (destroyed)
                {
                    return;
                }
                // Stamps the record with this core's id, which onExpiredEvent requires before it
                // will run the record's expiry task.
                record.setDeviceId(getDeviceId());
                cache.putEntry(record.getKey(), record, true); //re-expiring
            }
            catch (Throwable t)
            {
                // Failures are only logged, so add returns normally and the record may be missing.
                logException("add", t);
            }
            finally
            {
                lock.unlock();
            }
        }

        public DeviceStorageRecord get(String key)
        {
            return this.getImpl(key, true);
        }

        public DeviceStorageRecord get(String key, boolean updateExpiry)
        {
            return this.getImpl(key, updateExpiry);
        }

        public DeviceStorageRecord remove(DeviceStorageRecord record)
        {
            // Removes by key, so whichever record is stored under that key goes, not necessarily
            // this object.
            return (record != null) ? remove(record.getKey()) : null;
        }

        public DeviceStorageRecord remove(String key)
        {
            if (key == null)
            {
                return null;
            }
            DeviceStorageRecord result = null;
            lock.lock();
            try
            {
                if (destroyed)
                {
                    return null;
                }
                result = (DeviceStorageRecord) cache.removeEntry(key);
            }
            catch (Throwable t)
            {
                logException("remove", t);
            }
            finally
            {
                lock.unlock();
            }
            return result;
        }

        public boolean contains(String key)
        {
            lock.lock();
            try
            {
                // A destroyed core answers false without touching its shut-down cache.
                return !destroyed && cache.containsEntry(key);
            }
            catch (Throwable t)
            {
                logException("contains", t);
            }
            finally
            {
                lock.unlock();
            }
            return false;
        }

        public String getDeviceId()
        {
            return deviceId;
        }

        public int size()
        {
            // Unlocked read relying on the volatile flag: a destroyed core reports 0.
            return (destroyed) ? 0 : cache.size();
        }

        public Set keySet()
        {
            return destroyed ? new HashSet() : cache.getBackingMap().keySet();
        }

        final void destroy()
        {
            // Shuts the cache down unless the core is already destroyed, empty or not.
            // markEmptyDeviceStorage, by contrast, only marks empty cores.
            destroy(true);   /* calls cache.shutdown() */
        }

        final boolean isDestroyed()
        {
            return destroyed;
        }

        /*
         * Marks the device storage destroyed if it is empty. The return value
         * indicates whether the device storage is destroyed.
         */
        final boolean markEmptyDeviceStorage()
        {
            lock.lock();
            try
            {
                if (!destroyed && cache.size() == 0)
                {
                    destroyed = true;
                }
            }
            catch (Throwable t)
            {
                logException("destroy", t);
            }
            finally
            {
                lock.unlock();
            }
            return destroyed;
        }

        final void forceDestroy()
        {
            lock.lock();
            try
            {
                cache.shutdown();
            }
            catch (Throwable t)
            {
                logException("destroy", t);
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * With clearCache false, only an empty cache is shut down. The flag is set before shutdown
         * so that other operations stop using the cache.
         */
        private boolean destroy(boolean clearCache)
        {
            lock.lock();
            try
            {
                if (!destroyed && (clearCache || cache.size() == 0))
                {
                    destroyed = true;
                    if (SharedLogger.isLoggingEnabled(LogService.LEVEL_ALL))
                    {
                        SharedLogger.log(LogService.LEVEL_ALL, "expire PIN from cache: " + deviceId);
                    }
                    cache.shutdown();
                }
            }
            catch (Throwable t)
            {
                logException("destroy", t);
            }
            finally
            {
                lock.unlock();
            }
            return destroyed;
        }

        private DeviceStorageRecord getImpl(String key, boolean updateExpiry)
        {
            if (key == null)
            {
                return null;
            }
            DeviceStorageRecord record = null;

            lock.lock();
            try
            {
                if (destroyed)
                {
                    return null;
                }

                record = (DeviceStorageRecord) cache.getEntry(key);

                // Expiry is also checked on read. A record expiring at 1,000 and read at 1,001 is
                // removed, its expiry event is fired and null is returned, even if the sweeper has
                // not reached it. The expiry task runs with this core's lock held.
                if (record != null && record.getExpiredTime() < System.currentTimeMillis())
                {
                    cache.removeEntry(key);
                    record.onExpiredEvent(key);
                    record = null;
                }
            }
            catch (Throwable t)
            {
                logException("getImpl", t);
            }
            finally
            {
                lock.unlock();
            }
            return record;
        }

        /**
         * Logs only when debug is enabled, and cache storage exceptions are logged a second time
         * at the ALL level with the throwable.
         */
        private final void logException(String method, Throwable t)
        {
            if (SharedLogger.isEnabled(LogService.LEVEL_DEBUG))
            {
                PaneLogAttribute attribute = new PaneLogAttribute();
                attribute.appendPair("Device", deviceId);
                attribute.appendPair("Event", "Exception");
                attribute.appendPair("Method", "DeviceStorage." + method);
                attribute.appendThrowable("Error", t);
                SharedLogger.log(LogService.LEVEL_DEBUG, attribute);

                if (t instanceof CacheStorageException)
                {
                    SharedLogger.logIfEnabled(LogService.LEVEL_ALL, t);
                }
            }
        }
    }

    /**
     * Class DeviceStorageProxy. This class fronts the Nested DeviceStorageCore
     * class.  It handles early-expiry/nullstorage of the core storage resulting
     * from Idle devices and interacts with the external callers on its behalf.
     */
    static class DeviceStorageProxy extends DeviceStorage
    {
        private final String deviceId;
        /**
         * Last core seen, kept to avoid a map lookup on every call. Volatile so that other threads
         * sharing this proxy see a replacement.
         */
        private volatile DeviceStorage.DeviceStorageCore core;

        //cannot be created externally
        DeviceStorageProxy(String deviceId)
        {
            this.deviceId = deviceId;
        }

        public void add(DeviceStorageRecord record)
        {
            // Only add creates a core. Every other operation on a device without one goes to
            // nullStorage.
            getInner(true).add(record);
        }

        public boolean contains(String key)
        {
            return getInner(false).contains(key);
        }

        public DeviceStorageRecord get(String key)
        {
            return getInner(false).get(key);
        }

        public DeviceStorageRecord get(String key, boolean updateExpiry)
        {
            return getInner(false).get(key, updateExpiry);
        }


        public String getDeviceId()
        {
            // A proxy built with a null id reports the null device id.
            return (deviceId != null) ? deviceId : NULL_DEVICE_ID;
        }

        public DeviceStorageRecord remove(DeviceStorageRecord record)
        {
            return getInner(false).remove(record);
        }

        public DeviceStorageRecord remove(String key)
        {
            return getInner(false).remove(key);
        }

        public int size()
        {
            return getInner(false).size();
        }

        public Set keySet()
        {
            return getInner(false).keySet();
        }

        //fetches the core storage again when it is missing or has been destroyed
        private DeviceStorage getInner(boolean create)
        {
            DeviceStorage.DeviceStorageCore inner = core;
            // A destroyed core is never reused; the map is consulted again, which yields either
            // null or a newer core.
            if (inner == null || inner.isDestroyed())
            {
                inner = DeviceStorage.getDeviceStorageCore(deviceId, create);
                core = inner;
            }
            // After the cleaner removes an empty core, get returns null through nullStorage, while
            // the next add creates and registers a fresh core.
            return (inner != null) ? inner : nullStorage;
        }
    }

    /**
     * The last-chance storage for null device IDs, ephemeral, designed not to interact with core-based storages
     * which can expire under us.
     */
    static class EphemeralDeviceStorage extends DeviceStorage
    {
        private final String deviceId;
        /**
         * Concurrent map without expiry, so records live as long as this object does.
         */
        private final Map records;

        EphemeralDeviceStorage(String deviceId)
        {
            this.deviceId = deviceId;
            this.records = new ConcurrentHashMap();
        }

        public void add(DeviceStorageRecord record)
        {
            // A null record fails on getKey, and a null key is rejected by ConcurrentHashMap.
            records.put(record.getKey(), record);
        }

        public boolean contains(String key)
        {
            return records.containsKey(key);
        }

        public DeviceStorageRecord get(String key)
        {
            return (DeviceStorageRecord) records.get(key);
        }

        /**
         * Records here never expire, so updateExpiry has no effect.
         */
        public DeviceStorageRecord get(String key, boolean updateExpiry)
        {
            return (DeviceStorageRecord) records.get(key);
        }


        public String getDeviceId()
        {
            return deviceId;
        }

        public DeviceStorageRecord remove(DeviceStorageRecord record)
        {
            return (DeviceStorageRecord) records.remove(record.getKey());
        }

        public DeviceStorageRecord remove(String key)
        {
            return (DeviceStorageRecord) records.remove(key);
        }

        public int size()
        {
            return records.size();
        }

        public Set keySet()
        {
            return records.keySet();
        }
    }

    /**
     * Holds the read lock and then requests the write lock on the same thread, the pattern
     * getDeviceStorageCore avoids by releasing its read lock first.
     */
    public static void main(String args[])
    {
        try
        {
            // A held read lock cannot be upgraded: the write lock call blocks here.
            ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
            lock.readLock().lock();
            lock.writeLock().lock();

            System.out.println("Oops");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
