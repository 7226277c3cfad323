package net.rim.shared.device.storage;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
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
import net.rim.shared.StatisticsLogger;
import net.rim.shared.device.staterequest.StateRequestService;
import net.rim.shared.service.Service;
import net.rim.shared.service.admin.DeviceMappings;
import net.rim.shared.service.admin.MappingRecord;
import net.rim.shared.service.ServiceException2;
import net.rim.shared.service.monitor.MonitorService;
import net.rim.utility.cache.ExpiringCache;
import net.rim.utility.cache.error.CacheException;
import net.rim.utility.concurrent.ScheduledJobPool;
import net.rim.utility.async.Delay;
import net.rim.utility.logging.attribute.PaneLogAttribute;
import net.rim.web.server.service.push.PushService;

/**
 * API to the Device Storage that is a repository of device data. Each device has its own device storage that can store
 * records identified by key.
 */
public abstract class DeviceStorage implements DeviceStorageInterface, DeviceStorageKey
{
    /**
     * Default record expiry: the configured number of hours in relay mode, otherwise records never expire.
     */
    static final long defaultExpiryMillis;

    /**
     * Interval to sweep in millis
     */
    static final int sweeperIntervalMillis;

    /**
     * Both values are read once when the class loads, so later changes to these properties do not
     * apply until restart.
     */
    static
    {
        // initialize expiry policy
        final RimPublicProperties properties = RimPublicProperties.getInstance();
        // In relay mode the hours property becomes millis: the default 1 gives 1 * 60 * 60 * 1000
        // = 3,600,000. Other modes use Long.MAX_VALUE, which calculateDefaultExpiry caps instead
        // of overflowing. The sweeper interval below converts minutes the same way: 30 in relay
        // mode gives 1,800,000, and 5 otherwise gives 300,000.
        defaultExpiryMillis =
            MDSMode.isRELAY() ? properties.getLongProperty("application.cache.expiry.after.hours", 1) * 60 * 60 * 1000
                : Long.MAX_VALUE;

        // Initialize the sweeper interval
        sweeperIntervalMillis =
            properties.getIntProperty("application.cache.expiry.sweeper.minutes", MDSMode.isRELAY() ? 30 : 5) * 60 * 1000;
    }

    /**
     * Lock to provide concurrent access to data storage
     */
    private static final ReadWriteLock storageLock;

    /**
     * Maps device id to DeviceStorageCore. It is a plain HashMap, so every access goes through
     * storageLock: the read lock for lookups and iteration, the write lock for inserts and
     * removals.
     */
    private static final Map storages;

    // PIN mapping feature
    private static final boolean mappingLookupEnabled;

    private static final String nullDeviceId = "NULLDEVICE";

    /**
     * Returned by proxies that have no core. It ignores adds and answers every read as empty.
     */
    static DeviceStorage nullStorage;

    /**
     * Whether the device storage thread pool logs verbosely
     */
    private static final boolean logging;

    /**
     * Maintaining the thread pool for expiring cache
     */
    static final ScheduledJobPool sweeperThread;
    static
    {
        final RimPublicProperties properties = RimPublicProperties.getInstance();
        logging = properties.getBooleanProperty("deviceStorageThread.logging", false);

        storages = new HashMap();
        // Bit 0 of SRP.capability turns on PIN to user id mapping. For example, 3 enables it and 2
        // does not.
        mappingLookupEnabled = (properties.getIntProperty("SRP.capability", 0) & 1) == 1;

        // initialize thread pool
        sweeperThread = new ScheduledJobPool("DeviceStorage");
        sweeperThread.setPoolSize(5);
        sweeperThread.setThreadGroup(Thread.currentThread().getThreadGroup());
        sweeperThread.setVerbose(logging);
        // The pool is started before the sweep is scheduled and before any DeviceStorageCore
        // exists, since every core's ExpiringCache is given this pool.
        sweeperThread.start();

        // Start the sweeper
        final Delay delay =
            properties.getDurationProperty("application.devicestorage.cache.cleaner.delay", TimeUnit.MILLISECONDS, new Delay(5,
                TimeUnit.MINUTES));
        // The empty storage sweep first runs one delay after class load and then repeats after
        // each run; the default delay is 5 minutes.
        sweeperThread.scheduleWithFixedDelay(new Runnable()
        {
            public void run()
            {
                removeEmptyDeviceStorages();
            }
        }, delay.convertTo(TimeUnit.MILLISECONDS), delay.convertTo(TimeUnit.MILLISECONDS), TimeUnit.MILLISECONDS);

        // Initialize the lock
        storageLock = new ReentrantReadWriteLock();

        // Initialize the null DeviceStorage
        nullStorage = new DeviceStorage()
        {
            // A proxy's add asks for a core to be created, so an add only lands here when the
            // proxy's device id is null.
            public void add(final DeviceStorageRecord r)
            {
            }

            public DeviceStorageRecord get(final String key)
            {
                return null;
            }

            public String getDeviceId()
            {
                return nullDeviceId;
            }

            public boolean contains(final String key)
            {
                return false;
            }

            public DeviceStorageRecord get(final String key, final boolean doCheckExpired)
            {
                return null;
            }

            public DeviceStorageRecord remove(final DeviceStorageRecord r)
            {
                return null;
            }

            public DeviceStorageRecord remove(final String key)
            {
                return null;
            }

            public int size()
            {
                return 0;
            }

            public Set keySet()
            {
                return new HashSet();
            }
        };
    }

    /**
     * Performs a task across all device storages in a thread safe manner
     *
     * @param task
     *            The device storage task
     */
    public static void performTaskOnDeviceStorages(final DeviceStorageTask task) 
    {
        // The read lock stays held while the task runs. A task must not call removeDeviceStorage,
        // removeDeviceStorages or removeEmptyDeviceStorages: a ReentrantReadWriteLock read holder
        // cannot take the write lock, and the thread would block forever. Callers collect ids here
        // and act on them after this method returns.
        DeviceStorage.storageLock.readLock().lock();
        try
        {
            for (final Iterator iterator = DeviceStorage.storages.keySet().iterator(); iterator.hasNext();)
            {
                final String deviceId = (String)iterator.next();

                // Each task gets a new proxy keyed by the map's own id. Cores cannot be removed
                // while the read lock is held, so the proxy binds to the existing core.
                task.performTask(new DeviceStorageProxy(deviceId));
            }
        }
        finally
        {
            DeviceStorage.storageLock.readLock().unlock();
        }
    }

    /**
     * Return the device storage for this device.
     *
     * The device storage is a cache managing the data object related with this device based on the key. The cache retrieval
     * automatically apply the expiration mechanism.
     *
     * @param deviceId
     *            the device id
     * @return the device storage for this device
     */
    public static DeviceStorage getDeviceStorageFor(final String deviceId) 
    {
        return DeviceStorage.getDeviceStorageProxy(deviceId, true);
    }

    /**
     * Return the device storage for this device without the PIN to user id mapping lookup.
     *
     * @param deviceId
     *            the device id
     * @return the device storage for this device
     */
    public static DeviceStorage getDeviceStorageForWithoutLookup(final String deviceId) 
    {
        return DeviceStorage.getDeviceStorageProxy(deviceId, false);
    }

    /**
     * Refreshes the device storages from the given device mappings.
     *
     * @param deviceMappings
     *            the device mappings
     * @param mappingsKey
     *            the key to store the mappings under
     */
    public static void refreshDeviceStorages(final Map deviceMappings, final String mappingsKey)
    {
        if (deviceMappings == null)
        {
            return;
        }

        final long start = Calendar.getInstance().getTimeInMillis();
        // Put the mappings in the device storage cache
        for (final Iterator i = deviceMappings.entrySet().iterator(); i.hasNext();)
        {
            final Map.Entry e = (Map.Entry)i.next();
            final MappingRecord m = (MappingRecord)e.getValue();
            // A mapping is stored under its user id when it has one, otherwise under its PIN.
            final String deviceId = m.getUserId() == null ? m.getPIN() : m.getUserId();
            if (m.isServiceEnabled())
            {
                // user is still enabled
                DeviceStorage deviceStorage = getDeviceStorageProxy(deviceId, false);
                if (deviceStorage != null)
                {
                    // Updating an existing record in place keeps its original expiry time. Only a
                    // newly created record gets a fresh default expiry.
                    final DeviceStorageRecord mappings = deviceStorage.get(mappingsKey, false);
                    if (mappings == null)
                    {
                        deviceStorage.add(new DeviceStorageRecord(mappingsKey, m));
                    }
                    else
                    {
                        mappings.setData(m);
                    }
                }
            }
            else
            {
                // User no longer enabled - remove from device storage
                removeDeviceStorage(deviceId);

                // Notify the monitor service that the user was disabled
                MonitorService m1;
                // Failures to reach or notify the monitor are ignored, so the remaining mappings
                // are still processed.
                try
                {
                    m1 = (MonitorService)acquireService("Monitor");
                    if (m1 != null)
                    {
                        m1.onUserDisabled(deviceId);
                    }
                }
                catch (Exception ex)
                {
                }

            }
        }

        // In BES modes, a storage whose PIN has no entry in deviceMappings is stale.
        if (MDSMode.isBES() || MDSMode.isHOMEBES())
        {
            final List staleDeviceStorages = new ArrayList();
            // Stale ids are only collected inside the task. Removing them needs the write lock,
            // which cannot be taken under the read lock the task runs in.
            DeviceStorage.performTaskOnDeviceStorages(new DeviceStorageTask()
            {
                final Map mappings = deviceMappings;

                final List staleDeviceIds = staleDeviceStorages;

                public void performTask(final DeviceStorage deviceStorage)
                {
                    try
                    {
                        // An id that fails to parse as hex after its first character throws and is
                        // kept, never removed. For example, an id "x1f" parses to PIN 31.
                        final String deviceId = deviceStorage.getDeviceId();

                        // Skip the leading character and parse the PIN as hex
                        final long pin = Long.parseLong(deviceId.substring(1), 16);

                        // A storage without a mapping for its PIN is stale
                        if (!this.mappings.containsKey(pin))
                        {
                            this.staleDeviceIds.add(deviceId);
                        }
                    }
                    catch (final Exception e)
                    {
                        // If there are any errors, ignore these stale device storages
                    }
                }
            });

            // Remove any stale device storages
            DeviceStorage.removeDeviceStorages(staleDeviceStorages);
        }

        final long end = Calendar.getInstance().getTimeInMillis();
        SharedLogger.log(4, SharedLogger.getResource("REFRESH_DEVICE_STORAGE") + storages.size());
        SharedLogger.log(4, SharedLogger.getResource("REFRESH_DEVICE_STORAGE_END") + (end - start));
        StatisticsLogger.logInstantValue("ENABLED_USERS", DeviceStorage.getDeviceStorageCount());
    }

    /**
     * Clears the device coverage records of all device storages and notifies the push and state request services.
     */
    public static void resetDeviceCoverages(final String reason)
    {
        PushService pushService = null;
        try
        {
            pushService = (PushService)acquireService("PUSH");
        }
        catch (final ServiceException2 e)
        {
            // If push or pap features are turned on, we will try to notify end-users with a
            // push.
            if (Features.hasFeature("push") || (Features.hasFeature("pap")))
            {
                // If the push service isn't enabled at this point, we will simply not do
                // anything
                SharedLogger.log(4, "Push Service not enabled for notifications: " + e.getMessage());
            }
        }

        // Without a push service, no coverage record is cleared and no device is notified; only
        // the state request step below still runs.
        if (pushService != null)
        {
            // Keep track of all devices that have coverage being
            // reported on
            final List coverageDeviceStorages = new ArrayList();

            // Remove the coverage record from all device's storages
            DeviceStorage.performTaskOnDeviceStorages(new DeviceStorageTask()
            {
                final List coverageDeviceIds = coverageDeviceStorages;

                public void performTask(final DeviceStorage storage)
                {
                    // Remove the entry
                    storage.remove(DeviceStorage.deviceCoverageKey);

                    // Add this device to the list of devices that need to be
                    // notified
                    final DeviceStorageRecord record = storage.get(DeviceStorage.coverageNotificationListKey);
                    // The notification list record must hold a List. Only devices with at least
                    // one entry are pushed to.
                    if ((record != null) && (((List)record.getData()).size() > 0))
                    {
                        this.coverageDeviceIds.add(storage.getDeviceId());
                    }
                }
            });

            // Push the coverage notification
            for (final Iterator iterator = coverageDeviceStorages.iterator(); iterator.hasNext();)
            {
                // Pushes are sent after the task has returned, outside the storage read lock.
                final String deviceProxyId = (String)iterator.next();
                pushService.notifyCoverage(deviceProxyId, true);
            }
        }

        // Notify the state request service if SRP control is configured
        if (RimPublicProperties.getInstance().getBooleanProperty("SRP.control", false))
        {
            // This runs whether or not a push service was found.
            try
            {
                final StateRequestService s = (StateRequestService)acquireService("StateRequest");

                if (s != null)
                {
                    s.notifyCoverageReset(reason);
                }
            }
            catch (final ServiceException2 e1)
            {
                // Ignore - the state request service is not available
                SharedLogger
                    .log(4, "StateRequest Service not enabled for notifications: " + e1.getMessage());
            }
        }
    }

    public static int getDeviceStorageCount()
    {
        DeviceStorage.storageLock.readLock().lock();
        try
        {
            return DeviceStorage.storages.size();
        }
        finally
        {
            DeviceStorage.storageLock.readLock().unlock();
        }
    }

    /**
     * Builds a handle only. The map is not touched here; the core is looked up or created when the
     * handle is first used.
     */
    private static DeviceStorage getDeviceStorageProxy(String deviceId, boolean doUserIdMapping)
    {
        // A null or empty device id gets an ephemeral storage
        if ((deviceId == null) || (deviceId.length() == 0))
        {
            // A null or empty id gets a new, unshared EphemeralDeviceStorage on every call. It is
            // not in storages, so its records are invisible to later calls and are never swept.
            return new EphemeralDeviceStorage(nullDeviceId);
        }

        // Device ids are case-insensitive
        deviceId = deviceId.toLowerCase();
        // The mapped user id is used exactly as returned, without lower-casing.
        if (doUserIdMapping && mappingLookupEnabled)
        {
            // If the mapping feature is enabled, at this point, we'll map
            // the PIN to a USERID if it exists
            final String userId = DeviceMappings.getInstance().getUserId(deviceId);

            // If the user id isn't available, then we'll simply use
            // the PIN
            if (userId != null)
            {
                deviceId = userId;
            }
        }

        return new DeviceStorageProxy(deviceId);
    }

    /**
     * Destroys the core even if it still holds records. An id with no storage is ignored.
     */
    private static void removeDeviceStorage(String deviceId)
    {
        DeviceStorage.storageLock.writeLock().lock();
        try
        {
            DeviceStorageCore core = (DeviceStorageCore)storages.remove(deviceId == null ? null : deviceId.toLowerCase());
            if (core != null)
            {
                core.destroy();
            }
        }
        finally
        {
            DeviceStorage.storageLock.writeLock().unlock();
        }
    }

    private static void removeDeviceStorages(Collection deviceIds)
    {
        DeviceStorage.storageLock.writeLock().lock();
        try
        {
            for (final Iterator iter = deviceIds.iterator(); iter.hasNext();)
            {
                final String deviceId = (String)iter.next();
                DeviceStorageCore core = (DeviceStorageCore)DeviceStorage.storages.remove(deviceId);
                core.destroy();
            }
        }
        finally
        {
            DeviceStorage.storageLock.writeLock().unlock();
        }
    }

    /**
     * Removes and shuts down every core whose cache is empty.
     */
    static void removeEmptyDeviceStorages()
    {
        LinkedList emptyStorages = null;
        DeviceStorage.storageLock.writeLock().lock();
        try
        {
            final Iterator iter = DeviceStorage.storages.entrySet().iterator();
            while (iter.hasNext())
            {
                final Map.Entry entry = (Map.Entry)iter.next();
                final DeviceStorage.DeviceStorageCore core = (DeviceStorage.DeviceStorageCore)entry.getValue();
                // The emptiness check and the destroyed flag are set together under the core's
                // lock. A concurrent add either lands first, so the storage is kept, or sees
                // destroyed and is dropped. Proxies holding this core then re-resolve to a new
                // one.
                if (core.markEmptyDeviceStorage())
                {
                    iter.remove();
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
            DeviceStorage.storageLock.writeLock().unlock();
        }

        // Cache shutdown happens after the write lock is released, so map lookups do not wait on
        // it.
        if (emptyStorages != null)
        {
            for (final Iterator iter = emptyStorages.iterator(); iter.hasNext();)
            {
                DeviceStorageCore core = (DeviceStorageCore)iter.next();
                core.forceDestroy();
            }
        }

        StatisticsLogger.logInstantValue("ENABLED_USERS", DeviceStorage.getDeviceStorageCount());

        if (SharedLogger.isLoggingEnabled(100))
        {
            SharedLogger.log(100, "Device Storage size: " + DeviceStorage.getDeviceStorageCount());
        }
    }

    /**
     * Returns the device storage core stored in the device storage map for the given device id, creating it when
     * <code>forceCreate</code> is set.
     *
     * @param deviceId
     * @param forceCreate
     */
    static DeviceStorageCore getDeviceStorageCore(final String deviceId, boolean forceCreate)
    {
        // A null id never has a core; proxies fall back to nullStorage.
        if (deviceId == null)
        {
            return null;
        }

        DeviceStorageCore core = null;

        DeviceStorage.storageLock.readLock().lock();
        try
        {
            core = (DeviceStorageCore)storages.get(deviceId);
        }
        finally
        {
            DeviceStorage.storageLock.readLock().unlock();
        }

        // A read lock cannot be upgraded, so it is released first and the map is checked again
        // under the write lock. Another thread may have created the core in between, and that core
        // must not be replaced by a second one for the same id.
        if ((core == null) && forceCreate)
        {
            DeviceStorage.storageLock.writeLock().lock();
            try
            {
                core = (DeviceStorageCore)storages.get(deviceId);
                if (core == null)
                {
                    core = new DeviceStorageCore(deviceId);
                    storages.put(deviceId, core);
                }
            }
            finally
            {
                DeviceStorage.storageLock.writeLock().unlock();
            }
        }

        return core;
    }

    private static Service acquireService(final String name) throws ServiceException2
    {
        return IPProxyServiceApplication.getServiceBroker().acquireService(name);
    }

    /**
     * This class is a proxy to the underlying {@link net.rim.shared.device.storage.DeviceStorage.DeviceStorageCore}; this is helpful
     * to ensure that if a device storage instance is retrieved, and used after the underlying {@link DeviceStorage.DeviceStorageCore}
     * has been expired and removed from cache, it can be re-retrieved and invoke operations on the newly created
     * {@link DeviceStorage.DeviceStorageCore}.
     */
    static class DeviceStorageProxy extends DeviceStorage
    {
        /**
         * The device ID associated with the {@link DeviceStorageCore}. May be null if this instance represents no storage
         */
        private final String deviceId;

        /**
         * The associated {@link DeviceStorageCore}
         */
        private volatile DeviceStorageCore core;

        /**
         * Constructs a DeviceStorage instance
         */
        DeviceStorageProxy()
        {
            this(null);
        }

        /**
         * Constructs a DeviceStorage instance for the provided device ID
         *
         * @param deviceId
         */
        DeviceStorageProxy(final String deviceId)
        {
            this.deviceId = deviceId;
        }

        public void add(final DeviceStorageRecord r)
        {
            getInner(true).add(r);
        }

        public boolean contains(final String key)
        {
            return getInner(false).contains(key);
        }

        public DeviceStorageRecord get(final String key)
        {
            return getInner(false).get(key);
        }

        public DeviceStorageRecord get(final String key, final boolean doCheckExpired)
        {
            return getInner(false).get(key, doCheckExpired);
        }

        public String getDeviceId()
        {
            return deviceId != null ? deviceId : nullDeviceId;
        }

        public DeviceStorageRecord remove(final DeviceStorageRecord r)
        {
            return getInner(false).remove(r);
        }

        public DeviceStorageRecord remove(final String key)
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

        /**
         * @param createNew
         *            Flag indicating whether the core should be created if it does not exist
         * @return The inner DeviceStorage beloging to the backing map, or the null storage
         */
        private DeviceStorage getInner(final boolean createNew)
        {
            // Reads the volatile field once, so the check and the return use the same core.
            DeviceStorageCore current = core;
            // A core taken out of the map is flagged destroyed. The proxy then looks the id up
            // again and, when createNew is set, gets a fresh core.
            if (current == null || current.isDestroyed())
            {
                core = current = DeviceStorage.getDeviceStorageCore(deviceId, createNew);
            }
            // Reads pass false, so reading a device with no core creates nothing. The device
            // answers with null records, false, 0 and an empty set.
            return current != null ? current : DeviceStorage.nullStorage;
        }
    }

    /**
     * This class is a backend to a DeviceStorage instance corresponding to a given device ID. The deviceId on this instance should
     * be consistent with that used as a key into the map of backing DeviceStorage instances.
     */
    static class DeviceStorageCore extends DeviceStorage
    {
        private final ExpiringCache cache;

        /**
         * The device ID associated with this {@link DeviceStorageCore}.
         */
        private final String deviceId;

        /**
         * Flag indicating whether this storage was flagged for destruction.
         */
        private volatile boolean destroyed;

        /**
         * Lock used to synchronize updates to the state of this instance.
         */
        private final Lock lock;

        /**
         * Constructs a DeviceStorageCore instance for the provided deviceId
         *
         * @param deviceId
         */
        DeviceStorageCore(final String deviceId)
        {
            // Convert a null deviceId into the null device id.
            this.deviceId = deviceId == null ? nullDeviceId : deviceId.toLowerCase();
            this.cache =
                new ExpiringCache(0, DeviceStorage.sweeperThread, DeviceStorage.sweeperIntervalMillis,
                    DeviceStorage.sweeperIntervalMillis, false);
            destroyed = false;
            lock = new ReentrantLock();
        }

        /*
         * (non-Javadoc)
         * @see net.rim.shared.device.storage.DeviceStorage#add(net.rim.shared.device.storage.DeviceStorageRecord)
         */
        public void add(final DeviceStorageRecord r)
        {
            if (r == null)
            {
                return;
            }

            lock.lock();
            try
            {
                // A destroyed core is no longer in the map, and records added to it would be
                // unreachable, so the add is dropped.
                if (destroyed)
                {
                    return;
                }

                // The record gets its device id here; its expiry callback needs that id.
                r.setDeviceId(getDeviceId());
                cache.put(r.getKey(), r, true);
            }
            catch (final Throwable ex)
            {
                // Cache errors are logged and swallowed, so the caller cannot tell that the add
                // failed.
                logException("add", ex);
            }
            finally
            {
                lock.unlock();
            }
        }

        /*
         * (non-Javadoc)
         * @see net.rim.shared.device.storage.DeviceStorage#get(java.lang.String)
         */
        public DeviceStorageRecord get(final String key)
        {
            return getImpl(key, true);
        }

        public DeviceStorageRecord get(final String key, final boolean doCheckExpired)
        {
            return getImpl(key, doCheckExpired);
        }

        /*
         * (non-Javadoc)
         * @see net.rim.shared.device.storage.DeviceStorage#remove(net.rim.shared.device.storage.DeviceStorageRecord)
         */
        public DeviceStorageRecord remove(final DeviceStorageRecord r)
        {
            DeviceStorageRecord value = null;
            if (r != null)
            {
                value = remove(r.getKey());
            }
            return value;
        }

        /*
         * (non-Javadoc)
         * @see net.rim.shared.device.storage.DeviceStorage#remove(java.lang.String)
         */
        public DeviceStorageRecord remove(String key)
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
                record = (DeviceStorageRecord)cache.remove(key);
            }
            catch (Throwable ex)
            {
                logException("remove", ex);
            }
            finally
            {
                lock.unlock();
            }
            return record;
        }

        public boolean contains(String key)
        {
            lock.lock();
            try
            {
                // Unlike get, this never compares the record's expiry time, so it can answer true
                // for a key that get would treat as expired.
                return !destroyed && cache.containsKey(key);
            }
            catch (Throwable ex)
            {
                logException("contains", ex);
            }
            finally
            {
                lock.unlock();
            }
            return false;
        }

        /*
         * (non-Javadoc)
         * @see net.rim.shared.device.storage.DeviceStorage#getDeviceId()
         */
        public String getDeviceId()
        {
            return deviceId;
        }

        public int size()
        {
            try
            {
                return destroyed ? 0 : cache.size();
            }
            catch (CacheException ex)
            {
                logException("size", ex);
            }
            return 0;
        }

        public Set keySet()
        {
            return destroyed ? new HashSet() : cache.asMap().keySet();
        }

        /**
         * Destroy this {@link DeviceStorage}.
         *
         */
        final void destroy()
        {
            destroy(true);
        }

        /**
         * Indicates whether this instance is destroyed. This information should be used for cleanup purposes only.
         *
         * @return a value of <code>true</code> if this instance is flagged for destruction
         */
        final boolean isDestroyed()
        {
            return destroyed;
        }

        /**
         * Flags this instance for destruction if the cache is empty.
         *
         * @return a value of <code>true</code> if this instance is now flagged for destruction, and false if this instance
         *         still has content of some kind in its cache.
         */
        final boolean markEmptyDeviceStorage()
        {
            lock.lock();
            try
            {
                // Also returns true for a core that is already destroyed, so the sweeper removes
                // such a core if it is still mapped.
                if (!destroyed && cache.size() == 0)
                {
                    destroyed = true;
                }
                return destroyed;
            }
            catch (Throwable ex)
            {
                logException("destroy", ex);
            }
            finally
            {
                lock.unlock();
            }
            return destroyed;
        }

        /**
         * Destroy this {@link DeviceStorage} even if its contents are not empty.
         *
         */
        final void forceDestroy()
        {
            // This does not set destroyed. It is called only on cores that markEmptyDeviceStorage
            // has already flagged.
            lock.lock();
            try
            {
                cache.shutdown();
            }
            catch (Throwable ex)
            {
                logException("destroy", ex);
            }
            finally
            {
                lock.unlock();
            }
        }

        /**
         * Destroy this {@link DeviceStorage}.
         *
         * @param force
         *            indicate if the cache should be forced to destroy
         */
        private boolean destroy(boolean force)
        {
            lock.lock();
            try
            {
                // With force, the cache is shut down even if it still holds records.
                if (!destroyed && (force || cache.size() == 0))
                {
                    destroyed = true;
                    if (SharedLogger.isLoggingEnabled(100))
                    {
                        SharedLogger.log(100, "expire PIN from cache: " + deviceId);
                    }
                    cache.shutdown();
                }
                return destroyed;
            }
            catch (Throwable ex)
            {
                logException("destroy", ex);
            }
            finally
            {
                lock.unlock();
            }
            return destroyed;
        }

        private DeviceStorageRecord getImpl(String key, boolean doCheckExpired)
        {
            if (key == null)
            {
                return null;
            }
            DeviceStorageRecord v = null;
            lock.lock();
            try
            {
                if (destroyed)
                {
                    return null;
                }
                v = (DeviceStorageRecord)cache.get(key);
                if (v != null)
                {
                    // Expiry is checked on every read, whatever doCheckExpired says. A record
                    // whose expiry equals the current millisecond is still returned.
                    if (v.getExpiredTime() < System.currentTimeMillis())
                    {
                        cache.remove(key);
                        // The callback runs while this core's lock is held. The lock is reentrant,
                        // so the callback may use this storage on the same thread, while other
                        // threads wait.
                        v.onExpiredEvent(key);
                        v = null;
                    }
                }
            }
            catch (Throwable ex)
            {
                logException("getImpl", ex);
            }
            finally
            {
                lock.unlock();
            }
            return v;
        }

        private final void logException(final String method, final Throwable e)
        {
            // Nothing is logged unless level 4 is enabled; cache exceptions are also logged at
            // level 100.
            if (SharedLogger.isEnabled(4))
            {
                final PaneLogAttribute exceptionAttribute = new PaneLogAttribute();
                exceptionAttribute.setValue("Device", deviceId);
                exceptionAttribute.setValue("Event", "Exception");
                exceptionAttribute.setValue("Method", "DeviceStorage." + method);
                exceptionAttribute.setThrowable("Error", e);
                SharedLogger.log(4, exceptionAttribute);
                if (e instanceof CacheException)
                {
                    SharedLogger.logIfEnabled(100, e);
                }
            }
        }
    }

    /**
     * This class represents the storage used for a null or empty device id.
     */
    static class EphemeralDeviceStorage extends DeviceStorage
    {
        /**
         * Records here never expire, and doCheckExpired is ignored.
         */
        private final Map records;

        private final String deviceId;

        /**
         * Constructs a DeviceStorage instance for the provided deviceId
         */
        EphemeralDeviceStorage(final String deviceId)
        {
            // ConcurrentHashMap rejects null keys, so a lookup with a null key, or adding a record
            // with one, throws NullPointerException.
            records = new ConcurrentHashMap();
            this.deviceId = deviceId;
        }

        public void add(DeviceStorageRecord r)
        {
            records.put(r.getKey(), r);
        }

        public boolean contains(String key)
        {
            return records.containsKey(key);
        }

        public DeviceStorageRecord get(String key)
        {
            return (DeviceStorageRecord)records.get(key);
        }
        
        public DeviceStorageRecord get(final String key, final boolean doCheckExpired)
        {
            return (DeviceStorageRecord)records.get(key);
        }

        public String getDeviceId()
        {
            return deviceId;
        }

        public DeviceStorageRecord remove(DeviceStorageRecord r)
        {
            return (DeviceStorageRecord)records.remove(r.getKey());
        }

        public DeviceStorageRecord remove(String key)
        {
            return (DeviceStorageRecord)records.remove(key);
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

    public static void main(String arg[])
    {
        try
        {
            final ReadWriteLock rwlock = new ReentrantReadWriteLock();

            rwlock.readLock().lock();
            rwlock.writeLock().lock();

            System.out.println("Oops");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
