/*
 * Keeps one process-wide, lock-guarded cache that maps devices between email address, hex PIN and
 * user id, and the server mode decides where the data comes from. In BES and HOMEBES mode the rows
 * live in recordsByUserId. They are read from a serialized cache file at startup, fetched one at a
 * time from an admin backend on a cache miss, and merged and written back by saveCache.
 * rebuildLookupTables then derives the pinByEmail, userIdByEmail and userIdByPin indexes from
 * those rows. In SIMULATOR mode the records come from properties and a configured PIN range into
 * simulatorRecords, and pinByEmail is their only index. One ReentrantReadWriteLock guards the
 * maps: lookups take the read lock, and the public methods that change a map take the write lock.
 */
package net.rim.shared.service.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.MDSMode;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.protocol.iplayer.connection.PushConnection;
import net.rim.shared.SharedLogger;
import net.rim.shared.service.log.LogService;
import net.rim.shared.service.ServiceException2;

public class DeviceMappings
{
    /**
     * Created lazily by saveCache, fetchRecord and the refresh methods. While the factory returns
     * null it stays null, so each of those calls asks the factory again.
     */
    private AdminBackend remoteSource = null;
    private static final String SIMULATOR_PREFIX = "simulator.";
    private static final String SIMULATOR_RANGE_FIRST_KEY = "SimulatorRange.first";
    private static final String SIMULATOR_RANGE_LAST_KEY = "SimulatorRange.last";
    private static final String SIMULATOR_EMAIL_PREFIX_KEY = "SimulatorRange.email.prefix";
    private static final String SIMULATOR_EMAIL_SUFFIX_KEY = "SimulatorRange.email.suffix";
    /**
     * Bounds for the simulator PIN range that loadSimulatorRange checks: 0x10000000 (268435456)
     * through 0xFFFFFFFF (4294967295).
     */
    private static final long SIMULATOR_RANGE_MIN = Long.parseLong("10000000", 16);
    private static final long SIMULATOR_RANGE_MAX = Long.parseLong("FFFFFFFF", 16);
    private static final String CACHE_FILE_NAME = "mappingscache.bin";
    /**
     * Keyed by the numeric value of the hex PIN, so "00ab" and "ab" name the same record.
     */
    private final Map simulatorRecords = new HashMap();
    private final Map pinByEmail = new HashMap();
    private final Map userIdByEmail = new HashMap();
    /**
     * Keyed by the numeric value of the hex PIN, not by the PIN string.
     */
    private final Map userIdByPin = new HashMap();
    private final Map userListsByName = new HashMap();
    /**
     * Keyed by the value of the hex digits after a user id's first character; for example "u1f" is
     * key 31. Declared as HashMap because it is cloned and serialized whole.
     */
    private final HashMap recordsByUserId = new HashMap();
    /**
     * Starts at 0, so the first saveCache always runs the listAll prune.
     */
    private long lastRefreshTime = 0L;
    private long obsoleteRemovalIntervalMs;
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final Lock readLock = this.rwLock.readLock();
    private final Lock writeLock = this.rwLock.writeLock();
    /**
     * Must stay after SIMULATOR_RANGE_MIN and SIMULATOR_RANGE_MAX. Those are computed at class
     * initialization, and the constructor reads them through loadSimulatorRange, so moving this
     * line up would show them as 0.
     */
    private static final DeviceMappings INSTANCE = new DeviceMappings();

    private DeviceMappings() {
        // Any Throwable from setup is swallowed by the outer catch, and the singleton keeps
        // whatever maps were filled so far. For example, a malformed simulator property stops
        // setup before the PIN range is loaded.
        try {
            // The property is in hours: the default 1 gives 3,600,000 ms between prunes in
            // saveCache.
            this.obsoleteRemovalIntervalMs = (RimPublicProperties.getInstance().
                                              getLongProperty("application.cache.obsolete.removal.rate.after.hours",
                                                              1L) * 3600000L);
            ObjectInputStream ois;
            File cacheFile;
            // The mode is read once here. Modes other than BES, HOMEBES and SIMULATOR leave every
            // map empty.
            switch (MDSMode.getMode()) {
            case BES:
            case HOMEBES:
                ois = null;
                try {
                    ois = new ObjectInputStream(new FileInputStream(IPProxyServiceApplication.getRootPath() +
                                                                    "mappingscache.bin"));
                    // The file must hold a serialized HashMap. Any other content fails the cast
                    // and goes to the deletion branch below.
                    this.recordsByUserId.putAll((HashMap)ois.readObject());
                    SharedLogger.log(LogService.LEVEL_DEBUG, this.recordsByUserId.size() +
                                     " PIN-Email mapping rows" + " read from " +
                                     "mappingscache.bin");

                    // Builds the email and PIN indexes for the loaded rows, and drops rows that
                    // lack an email, a PIN or a user id.
                    rebuildLookupTables();

                    SharedLogger.log(LogService.LEVEL_DEBUG, SharedLogger.getResource("REFRESH_DEVICE_MAPPINGS") +
                                     this.recordsByUserId.size());
                } catch (FileNotFoundException ex0) {
                    // A missing file is the normal first start, so nothing is deleted.
                    SharedLogger.log(LogService.LEVEL_INFO, ex0.getMessage());
                } catch (Exception ex) {
                    SharedLogger.log(LogService.LEVEL_INFO, ex.getClass().getName() +
                                     " " + ex.getMessage());
                    // The cache file is unreadable, so it is removed
                    try {
                        if (ois != null) {
                            try {
                                ois.close();
                            } catch (IOException ex2) {
                            }
                        }
                        // Nulled after closing so that the finally block does not close the stream
                        // a second time.
                        ois = null;
                        cacheFile = new File(IPProxyServiceApplication.getRootPath() + "mappingscache.bin");
                        boolean success = cacheFile.delete();

                        SharedLogger.log(LogService.LEVEL_DEBUG,
                                         SharedLogger.getResource("DELETE_MAP_CACHE") +
                                         " " +
                                         SharedLogger.getResource(success ? "SUCCEEDED" : "FAILED"));
                    }
                    catch (Exception ex1) {
                    }
                } finally {
                    if (ois != null)
                        try {
                            ois.close();
                        } catch (IOException ex2) {
                        }
                }
                break;
            case SIMULATOR:
                // Property mappings are loaded before the range, so a range PIN that repeats a
                // property PIN replaces that record. The rebuild then indexes both kinds.
                addSimulatorMappings();
                loadSimulatorRange();
                rebuildLookupTables();
                break;
            default:
                break;
            }
        } catch (Throwable t) {
        }
    }

    public MappingRecord getRecord(String s) {
        return getMappingRecord(s, true);
    }

    // The key is an email address, a user id ("u..."), an "s..."/"i..." id or a hex PIN
    private MappingRecord findCachedRecord(String s) {
        // The caller must hold the read or write lock.
        MappingRecord ret = null;
        String uid = null;
        // For example, "i2a" becomes "u2a" and then key 42, while a bare hex PIN goes through
        // userIdByPin. A key that fits no branch and is not hex makes parseLong throw
        // NumberFormatException out to the caller.
        if (s.indexOf('@') != -1)
            uid = (String)this.userIdByEmail.get(s);
        else if (s.startsWith("u"))
            uid = s;
        else if ((s.startsWith("s")) || (s.startsWith("i")))
            uid = "u" + s.substring(1);
        else
            uid = (String)this.userIdByPin.get(Long.parseLong(s, 16));
        // A null uid means the email or PIN is not indexed, and the result is then null.
        if (uid != null) {
            ret = (MappingRecord)this.recordsByUserId.get(Long.parseLong(uid.substring(1), 16));
        }
        return ret;
    }

    public MappingRecord getMappingRecord(String sender, boolean createIfMissing)
    {
        // Multi and group push modes and "$" names are not single devices, so they return null
        // without any lookup.
        if ((sender == null) || (sender.equals(PushConnection.MODE_MULTI)) ||
            (sender.equals(PushConnection.MODE_GROUP)) || (sender.startsWith("$")))
        {
            return null;
        }

        MappingRecord ret = null;
        switch (MDSMode.getMode()) {
        case BES:
        case HOMEBES:
            // Keys are lowercased, so "U1F" and "u1f" find the same row.
            String key = sender.toLowerCase();
            this.readLock.lock();
            try {
                ret = findCachedRecord(key);
            } finally {
                // The read lock is released before the write lock is taken, because a
                // ReentrantReadWriteLock cannot upgrade a held read lock to the write lock; trying
                // would block forever.
                this.readLock.unlock();
            }
            if ((ret == null) && (createIfMissing)) {
                this.writeLock.lock();
                try {
                    // Checks again under the write lock, since another thread may have fetched the
                    // same record between the two locks.
                    ret = findCachedRecord(key);
                    if (ret == null) {
                        // fetchRecord takes the write lock again, which is allowed because the
                        // lock is reentrant. The backend gets the sender in its original case.
                        ret = fetchRecord(sender);
                    }
                }
                finally {
                    this.writeLock.unlock();
                }

            }

            if ((ret == null) &&
                (SharedLogger.isLoggingEnabled(LogService.LEVEL_TRACE))) {
                SharedLogger.log(LogService.LEVEL_TRACE, "Mapping record not found: " + sender);
            }
            break;
        case SIMULATOR:
            key = sender.toLowerCase();
            this.readLock.lock();
            try {
                // An unknown email gives a null key, and parseLong then throws
                // NumberFormatException to the caller. createIfMissing has no effect in this mode,
                // because nothing is fetched.
                if (key.indexOf('@') != -1) {
                    key = (String)this.pinByEmail.get(key);
                }
                ret = (MappingRecord)this.simulatorRecords.get(Long.parseLong(key, 16));
            }
            finally
            {
                this.readLock.unlock();
            }
            break;
        default:
            break;
        }

        return ret;
    }

    public String getEmail2(String sender) {
        return lookupEmail(sender, true);
    }

    public String lookupEmail(String sender, boolean createIfMissing)
    {
        MappingRecord rec = getMappingRecord(sender, createIfMissing);

        return rec != null ? rec.getEmail() : null;
    }

    public String getPin(String sender)
    {
        return lookupPin(sender, true);
    }

    /**
     * With useCache false only a record already held is read; nothing is fetched from the backend.
     */
    public String getPin(String sender, boolean useCache)
    {
        return lookupPin(sender, useCache);
    }

    public String lookupPin(String sender, boolean createIfMissing)
    {
        MappingRecord rec = getMappingRecord(sender, createIfMissing);

        return rec != null ? rec.getPIN() : null;
    }

    public String getUserId(String sender)
    {
        return lookupUserId(sender, true);
    }

    /**
     * With useCache false only a record already held is read; nothing is fetched from the backend.
     */
    public String getUserId(String sender, boolean useCache)
    {
        return lookupUserId(sender, useCache);
    }

    public String lookupUserId(String sender, boolean createIfMissing)
    {
        MappingRecord rec = getMappingRecord(sender, createIfMissing);

        return rec != null ? rec.getUserId() : null;
    }

    public String getMailboxDN(String sender)
    {
        return lookupMailboxDN(sender, true);
    }

    public String lookupMailboxDN(String sender, boolean createIfMissing)
    {
        MappingRecord rec = getMappingRecord(sender, createIfMissing);

        return rec != null ? rec.getMailboxDN() : null;
    }

    public String lookupGuid(String sender, boolean createIfMissing)
    {
        MappingRecord rec = getMappingRecord(sender, createIfMissing);

        return rec != null ? rec.getGuid() : null;
    }

    public String lookupADUserName(String sender, boolean createIfMissing)
    {
        MappingRecord rec = getMappingRecord(sender, createIfMissing);

        return rec != null ? rec.getADUserName() : null;
    }

    /**
     * Changes the shared record in place, so every holder of that record sees the new name. In BES
     * mode the change is written with the rest of the rows at the next saveCache write.
     */
    public void setADUserName(String sender, String value, boolean createIfMissing)
    {
        MappingRecord rec = getMappingRecord(sender, createIfMissing);

        if (rec != null)
            rec.setADUserName(value);
    }

    public static DeviceMappings getInstance()
    {
        return INSTANCE;
    }

    /**
     * Merges backend changes into the BES rows and rewrites the cache file. First, at most once
     * per interval, rows the backend no longer lists are pruned. Then fresh rows from getTable are
     * merged in. The file is written and the indexes rebuilt only if something changed. Every
     * failure is logged, not thrown, and the result is always 0.
     */
    public int saveCache()
    {
        this.writeLock.lock();
        try
        {
            if (this.remoteSource == null) {
                // If the factory returns null, nothing is pruned, merged or saved.
                this.remoteSource = ServiceFactory.getInstance().createAdminService();
            }
            boolean saveCache = false;
            if (this.remoteSource != null) {
                long now = System.currentTimeMillis();

                // With the default interval, a call made within 3,600,000 ms of the last prune
                // skips listAll.
                if (now - this.lastRefreshTime > this.obsoleteRemovalIntervalMs)
                {
                    List list = this.remoteSource.listAll();
                    this.lastRefreshTime = now;
                    if (list != null)
                    {
                        // Keeps only the keys the list contains. An empty list removes every row
                        // and still forces a write.
                        boolean modified = this.recordsByUserId.keySet().retainAll(list);

                        saveCache = (modified) || (list.isEmpty());
                    }
                }

                Hashtable newRows = this.remoteSource.getTable();

                if ((newRows != null) && (!newRows.isEmpty())) {
                    // Drop the old rows of the emails that come with new rows
                    Iterator itr = newRows.entrySet().iterator();
                    while (itr.hasNext()) {
                        Map.Entry entry = (Map.Entry)itr.next();
                        String email = ((MappingRecord)entry.getValue()).getEmail();
                        if (email != null) {
                            // The lookup uses userIdByEmail as the last rebuild or fetch left it.
                            // An email's previous row is therefore removed even when its new row
                            // carries another user id.
                            String uid = (String)this.userIdByEmail.get(email);
                            if (uid != null) {
                                this.recordsByUserId.remove(Long.valueOf(Long.parseLong(uid.substring(1), 16)));
                            }
                        }
                    }
                    this.recordsByUserId.putAll(newRows);
                    saveCache = true;
                }
                if (saveCache) {
                    ObjectOutputStream oos = null;
                    try {
                        oos = new ObjectOutputStream(new FileOutputStream(IPProxyServiceApplication.getRootPath() +
                                                                          "mappingscache.bin"));
                        oos.writeObject(this.recordsByUserId);
                        oos.flush();

                        SharedLogger.log(LogService.LEVEL_DEBUG, this.recordsByUserId.size() +
                                         " PIN-Email mapping rows" + " written to " +
                                         "mappingscache.bin");
                    } catch (IOException ex) {
                        // A failed write is only logged; the in-memory rows and indexes are still
                        // updated.
                        SharedLogger.log(LogService.LEVEL_DEBUG, "Ignoring error cannot save mappingcache file: " + ex.getMessage());
                    } finally {
                        if (oos != null) {
                            try {
                                oos.close();
                            } catch (IOException ex) {
                            }
                        }
                    }
                    // Runs after the write, so the indexes match the merged rows. Rows lacking an
                    // email, a PIN or a user id are then dropped from memory as well.
                    rebuildLookupTables();
                }
            }
        }
        catch (Exception e) {
            SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
        } finally {
            this.writeLock.unlock();
        }
        return 0;
    }

    /**
     * Clears and refills the indexes from the records of the current mode. The caller must hold
     * the write lock, except during construction.
     */
    private void rebuildLookupTables()
    {
        this.pinByEmail.clear();
        this.userIdByEmail.clear();
        this.userIdByPin.clear();
        Object itr = null;
        MappingRecord value;
        switch (MDSMode.getMode()) {
        case BES:
        case HOMEBES:
            itr = this.recordsByUserId.entrySet().iterator();
            while (((Iterator)itr).hasNext()) {
                value = (MappingRecord)((Map.Entry)((Iterator)itr).next()).getValue();

                String email = value.getEmail();
                String pin = value.getPIN();
                String uid = value.getUserId();

                // A PIN of "0" counts as no device, and such a row is removed like one with
                // missing fields. Removal goes through the iterator so the loop is not broken by a
                // concurrent modification error.
                if ((email == null) || (pin == null) || (pin.equals("0")) ||
                    (uid == null))
                {
                    SharedLogger.log(LogService.LEVEL_WARN, "DeviceMappings.updateMappingTables: email " +
                                     email + " pin " + pin + " uid " + uid);

                    ((Iterator)itr).remove();
                }
                else {
                    this.userIdByEmail.put(email, uid);
                    this.pinByEmail.put(email, pin);
                    this.userIdByPin.put(Long.parseLong(pin, 16), uid);
                }
            }
            break;
        case SIMULATOR:
            itr = this.simulatorRecords.entrySet().iterator();
            while (((Iterator)itr).hasNext()) {
                value = (MappingRecord)((Map.Entry)((Iterator)itr).next()).getValue();

                String email = value.getEmail();
                String pin = value.getPIN();

                // Simulator rows need only an email and a PIN, since no user id index is built in
                // this mode.
                if ((email == null) || (pin == null))
                {
                    SharedLogger.log(LogService.LEVEL_WARN, "DeviceMappings.updateMappingTables: email " +
                                     email + " pin " + pin);

                    ((Iterator)itr).remove();
                }
                else this.pinByEmail.put(email, pin); 
            }
            break;
        default:
            break;
        }
    }

    /**
     * Asks the backend for one mapping. A record that is found is added to all four maps directly,
     * so the other rows and indexes stay as they are.
     */
    public MappingRecord fetchRecord(String s)
    {
        this.writeLock.lock();
        MappingRecord mr = null;
        try {
            if (this.remoteSource == null) {
                this.remoteSource = ServiceFactory.getInstance().createAdminService();
            }
            if (this.remoteSource != null) {
                mr = this.remoteSource.findMapping(s);
                if (mr != null) {
                    this.recordsByUserId.put(mr.getUserIdNum(), mr);
                    this.pinByEmail.put(mr.getEmail(), mr.getPIN());
                    this.userIdByEmail.put(mr.getEmail(), mr.getUserId());
                    this.userIdByPin.put(Long.parseLong(mr.getPIN(), 16), mr.getUserId());
                }
                return mr;
            }
            return null;
        }
        catch (Exception e) {
            // Failures are logged and swallowed. mr is returned, and it is non-null only when the
            // failure came after findMapping had returned a record.
            SharedLogger.log(LogService.LEVEL_DEBUG, e.getMessage());
        } finally {
            this.writeLock.unlock();
        }
        return mr;
    }

    public void refreshAllUserLists()
        throws ServiceException2
    {
        this.writeLock.lock();
        try {
            if (this.remoteSource == null) {
                this.remoteSource = ServiceFactory.getInstance().createAdminService();
                if (this.remoteSource == null) {
                    return;
                }
            }
            try {
                // The lists are cleared before the fetch, so a failing getAllMappings leaves no
                // lists and throws ServiceException2.
                this.userListsByName.clear();
                this.userListsByName.putAll(this.remoteSource.getAllMappings());
            } catch (Exception ex) {
                SharedLogger.log(LogService.LEVEL_DEBUG, ex.getMessage());
                throw new ServiceException2(ex.getMessage());
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    public void refreshUserList(String name)
        throws ServiceException2
    {
        if (name == null) {
            throw new ServiceException2("Incorrect user name");
        }
        this.writeLock.lock();
        try {
            if (this.remoteSource == null) {
                this.remoteSource = ServiceFactory.getInstance().createAdminService();
                // Without a backend this returns quietly and the list stays unset, so getUserList
                // then returns null.
                if (this.remoteSource == null) {
                    return;
                }
            }
            try {
                // The name is lowercased, matching the key that getUserList reads.
                name = name.toLowerCase();
                this.userListsByName.put(name, this.remoteSource.findMappingsFor(name));
            } catch (Exception ex) {
                SharedLogger.log(LogService.LEVEL_DEBUG, ex.getMessage());
                throw new ServiceException2(ex.getMessage());
            }
        } finally {
            this.writeLock.unlock();
        }
    }

    public List getUserList(String name)
        throws ServiceException2
    {
        if (name == null) {
            throw new ServiceException2("Incorrect user name");
        }
        name = name.toLowerCase();
        this.readLock.lock();
        List l = null;
        try {
            l = (List)this.userListsByName.get(name);
        } finally {
            this.readLock.unlock();
        }
        if (l == null) {
            // Same double check as in getMappingRecord. refreshUserList takes the write lock again
            // reentrantly.
            this.writeLock.lock();
            try {
                l = (List)this.userListsByName.get(name);
                if (l == null) {
                    refreshUserList(name);
                    l = (List)this.userListsByName.get(name);
                }
            } catch (Exception ex) {
                SharedLogger.log(LogService.LEVEL_DEBUG, ex.getMessage());
                throw new ServiceException2(ex.getMessage());
            } finally {
                this.writeLock.unlock();
            }
        }
        return l;
    }

    /**
     * Registers one simulator device at run time. The record has no SRP id and is not added to
     * MdsConnectionRegistry. A record already held for the same PIN is replaced.
     */
    public void addSimulatorMapping(String pin, String email, String mdsVersion)
    {
        this.writeLock.lock();
        try {
            pin = pin.toLowerCase();
            email = email.toLowerCase();
            MappingRecord rec = new MappingRecord(null, pin, email, null, true, 0, null, mdsVersion, null, null);

            this.simulatorRecords.put(Long.parseLong(pin, 16), rec);
            this.pinByEmail.put(email, pin); 
        }
        finally {
            this.writeLock.unlock();
        }
    }

    public String findPinByEmail(String email)
    {
        this.readLock.lock();
        try {
            String ret = (String)this.pinByEmail.get(email.toLowerCase());

            // Unknown numeric addresses map to a PIN built from the number before '@'
            if ((ret == null) && (Character.isDigit(email.charAt(0)))) {
                // Example: for "123@x", 123 is 7b in hex, and after "2f0" and three zeros of
                // padding the result is "2f00007b". A number of five or more hex digits gets no
                // padding.
                String uid = Integer.toString(Integer.parseInt(email.substring(0, email.indexOf(64))), 16);

                StringBuffer pad = new StringBuffer();
                pad.append("2f0");
                for (int i = uid.length(); i < 5; i++) {
                    pad.append('0');
                }
                pad.append(uid);
                return pad.toString().toLowerCase();
            }
            return ret;
        }
        finally
        {
            this.readLock.unlock();
        }
    }

    public String findEmailByPin(String pin)
    {
        this.readLock.lock();
        try {
            MappingRecord rec;
            try {
                // Reads only simulator records. A PIN that is not hex gives null instead of an
                // exception.
                rec = (MappingRecord)this.simulatorRecords.get(Long.parseLong(pin.toLowerCase(), 16));
            } catch (NumberFormatException ex) {
                rec = null;
            }
            return rec == null ? null : rec.getEmail();
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * The rows of the current mode, as the administration pages list them: the simulator records
     * in SIMULATOR mode, else the cached rows.
     */
    public List listRecords() {
        this.readLock.lock();
        try {
            return new ArrayList(MDSMode.isSIMULATOR() ? this.simulatorRecords.values() : this.recordsByUserId.values());
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * The names of the user lists (groups) held, as refreshAllUserLists loaded them.
     */
    public List getUserListNames() {
        this.readLock.lock();
        try {
            return new ArrayList(this.userListsByName.keySet());
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * Removes the simulator record of the given hex PIN and its email entry; false if there was none.
     */
    public boolean removeSimulatorMapping(String pin) {
        this.writeLock.lock();
        try {
            pin = pin.toLowerCase();
            MappingRecord rec = (MappingRecord)this.simulatorRecords.remove(Long.parseLong(pin, 16));
            // The email entry is removed only while it still points to this PIN, since a later
            // mapping may have claimed the same email for another PIN.
            if (rec != null && pin.equals(this.pinByEmail.get(rec.getEmail()))) {
                this.pinByEmail.remove(rec.getEmail());
            }
            return rec != null;
        } finally {
            this.writeLock.unlock();
        }
    }

    public Map getMappingsCopy() {
        this.readLock.lock();
        try {
            // A shallow clone taken under the read lock. The map cannot be changed through the
            // result, but its MappingRecord values are the same objects the cache holds.
            return this.recordsByUserId == null ? null : 
                   Collections.unmodifiableMap((Map)this.recordsByUserId.clone());
        }
        finally {
            this.readLock.unlock();
        }
    }

    /**
     * Properties named "simulator.<hex pin>" (prefix matched case-insensitively) hold
     * comma-separated values: the SRP id of the server the device is reached through, then the
     * email. A value with a single token
     * throws NoSuchElementException, which ends setup before loadSimulatorRange runs.
     */
    private void addSimulatorMappings() {
        RimPublicProperties props = RimPublicProperties.getInstance();
        String mdsVersion = props.getProperty("push.device.version");

        Enumeration<?> names = props.propertyNames();
        while (names.hasMoreElements()) {
            String key = (String)names.nextElement();
            // The PIN after the prefix is lowercased and read as hex for the key. A key with the
            // same numeric value replaces the earlier record.
            if (key.toLowerCase().startsWith("simulator.")) {
                String pin = key.substring("simulator.".length()).toLowerCase();
                String value = props.getProperty(key);
                if ((value != null) && (value.length() != 0)) {
                    StringTokenizer tok = new StringTokenizer(value, ",");
                    String srpId = tok.nextToken();
                    // The email is lowercased; the SRP id is kept as written.
                    String email = tok.nextToken().toLowerCase();

                    MappingRecord rec = new MappingRecord(null, 
                                                          pin, email, srpId, true, 0, null, mdsVersion, null, null);

                    this.simulatorRecords.put(Long.parseLong(pin, 16), rec);

                    // In a simulator that server is this one: its SRP id is registered here and
                    // active, as the configuration loader and the relay's config command do it
                    MdsConnectionRegistry registry = MdsConnectionRegistry.getInstance();
                    // Registers only when the SRP id has no connection yet, so several PINs that
                    // share one SRP id register it once.
                    if (registry.getConnections(srpId).isEmpty()) {
                        registry.addConnection(srpId, 1, props.getProperty("MDSName"),
                            props.getProperty("WebServer.listen.host", "localhost"),
                            props.getIntProperty("WebServer.listen.port", 8080), false, null, true,
                            props.getProperty("SRP.InetAddress", "localhost"), props.getIntProperty("SRP.Port", 3101));
                        registry.setConnectionActive(srpId, 1, true, null);
                    }
                }
            }
        }
    }

    /**
     * Adds one record per PIN in SimulatorRange.first through SimulatorRange.last, both read as
     * hex. A missing first bound skips the whole range. A missing last bound with a first bound
     * set reads as -1, fails its bound check and logs a warning.
     */
    private void loadSimulatorRange() {
        RimPublicProperties props = RimPublicProperties.getInstance();
        String mdsVersion = props.getProperty("push.device.version");
        long firstPin = props.getLongProperty("SimulatorRange.first", 16, -1L);
        long lastPin = props.getLongProperty("SimulatorRange.last", 16, -1L);

        if (firstPin == -1L) {
            return;
        }
        if ((firstPin < SIMULATOR_RANGE_MIN) || (firstPin > SIMULATOR_RANGE_MAX))
        {
            SharedLogger.log(LogService.LEVEL_WARN, "DeviceMappings.loadSimulatorRangeDeviceMappings: " +
                             "SimulatorRange.first" + " is outside valid range");

            return;
        }
        if ((lastPin < SIMULATOR_RANGE_MIN) || (lastPin > SIMULATOR_RANGE_MAX))
        {
            SharedLogger.log(LogService.LEVEL_WARN, "DeviceMappings.loadSimulatorRangeDeviceMappings: " +
                             "SimulatorRange.last" + " is outside valid range");

            return;
        }
        if (firstPin > lastPin) {
            SharedLogger.log(LogService.LEVEL_WARN, "DeviceMappings.loadSimulatorRangeDeviceMappings: Invalid simulator range values");

            return;
        }
        String emailPrefix = props.getProperty("SimulatorRange.email.prefix", "user");
        String emailSuffix = props.getProperty("SimulatorRange.email.suffix", "@pushme.com");

        for (long current = firstPin; current <= lastPin; current += 1L) {
            String pin = Long.toHexString(current);
            String email = emailPrefix + pin + emailSuffix;
            this.simulatorRecords.put(Long.valueOf(current), 
                                      new MappingRecord(null, pin, email, null, true, 0, null, mdsVersion, null, null));
        }
    }

    /**
     * Prints the rows of a cache file from the given directory: one "key email pin" line per row,
     * then the row count.
     */
    public static void main(String[] args)
    {
        if (args.length != 1) {
            System.out.println("usage: java DeviceMappings [path]");
            return;
        }
        ObjectInputStream ois = null;
        try {
            // The path may end with a separator or not; the file name is joined either way.
            char lastChar = args[0].charAt(args[0].length() - 1);
            if ((lastChar == '\\') || (lastChar == '/'))
                ois = new ObjectInputStream(new FileInputStream(args[0] + "mappingscache.bin"));
            else {
                ois = new ObjectInputStream(new FileInputStream(args[0] + File.separatorChar + 
                                                                "mappingscache.bin"));
            }

            HashMap map = (HashMap)ois.readObject();
            for (Iterator it = map.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry entry = (Map.Entry)it.next();
                MappingRecord rec = (MappingRecord)entry.getValue();
                System.out.println(entry.getKey() + " " + rec.getEmail() + " " + 
                                   rec.getPIN());
            }
            System.out.println(map.size());
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        } finally {
            if (ois != null)
                try {
                    ois.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
        }
    }
}
