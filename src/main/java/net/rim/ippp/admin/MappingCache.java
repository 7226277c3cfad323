/*
 * Keeps one shared cache that maps emails, PINs and u-prefixed user ids to DeviceRecord objects
 * held in DeviceStorage under the DeviceProperties name. Construction seeds the storages from a
 * serialized mapping file and from simulator properties, then builds three lookup indexes from
 * every storage. Lookups turn a key into the key its storage uses and fall back to the persistence
 * store on a miss. saveCache, fetchRecord and the per-key list cache all draw on an admin handler
 * that is obtained lazily.
 */
package net.rim.ippp.admin;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DevicePersistenceFactory;
import net.rim.shared.device.storage.DevicePersistenceInterface;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;

public class MappingCache implements Serializable {

    private static final long serialVersionUID = 6270149268115822716L;

    private AdminHandler m_store = null;

    private static final String SIMULATOR_PREFIX = "simulator.";
    private static final String SIMULATOR_MDS_PREFIX = "simulatormds.";
    private static final String MAPPING_CACHE_FILE = "mappingscache.bin";

    /**
     * These tables are static, so simulator registrations are shared with the singleton whether
     * they happen before or after getInstance. They map endpoints by source key, source keys by
     * PIN, and PINs by alias.
     */
    private static Hashtable simulators = new Hashtable();
    private static Hashtable simulatorPins = new Hashtable();
    private static Hashtable simulatorNames = new Hashtable();

    /**
     * Simulator and temporary records, keyed by lowercased PIN. getEmailByKey reads only this
     * table.
     */
    private Hashtable records;
    /**
     * Index maps: email to PIN, email to user id, and PIN to user id. rebuildIndexes refills them
     * from the storages, and fetchRecord and addTemporaryRecord add single entries.
     */
    private Hashtable pinsByEmail;
    private Hashtable userIdsByEmail;
    private Hashtable userIdsByPin;
    /**
     * Holds per-key lists from the handler, keyed by lowercased key. The synchronized wrapper
     * makes the unlocked put in refreshRecord atomic.
     */
    private Map listCache;

    private static MappingCache instance = null;

    /**
     * Custom serialization writes and reads no field data, so a deserialized instance carries none
     * of this cache's state.
     */
    private void writeObject(ObjectOutputStream o) throws IOException {
        return;
    }

    private void readObject(ObjectInputStream i) throws IOException, ClassNotFoundException {
        return;
    }

    /**
     * The port must parse as a decimal int, or NumberFormatException propagates. A null PIN
     * registers the endpoint with no PIN mapping, and a repeated source key replaces the earlier
     * endpoint.
     */
    public static void registerSimulator(String sourceKey, String host, String port, String pin, boolean gatewayForward) {
        simulators.put(sourceKey, new PapEndpoint(host, Integer.parseInt(port), gatewayForward));
        if (pin != null) {
            simulatorPins.put(pin, sourceKey);
        }
    }

    public static void registerAlias(String alias, String pin) {
        simulatorNames.put(alias, pin);
    }

    public static String lookupSimulatorPin(String pin) {
        return (String) simulatorPins.get(pin);
    }

    /**
     * This order matters. Simulator endpoints must be registered before simulator device records
     * are parsed, because a record is kept only when its MDS name matches the local MDSName or a
     * registered endpoint. Indexes are rebuilt last, from all storages.
     */
    private MappingCache() {

        Properties prop = null;

        try {
            prop = RimPublicProperties.getInstance();
        } catch (Throwable t) {
        }

        pinsByEmail = new Hashtable();
        userIdsByEmail = new Hashtable();
        records = new Hashtable();
        userIdsByPin = new Hashtable();

        listCache = Collections.synchronizedMap(new HashMap());

        // The mapping file under the root path is read only when ACL.Mask parses to a positive
        // number. A missing or unreadable file is logged and startup continues.
        if ((Long.parseLong(prop.getProperty("ACL.Mask", "0"))) > 0) {
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(new FileInputStream(IPProxyServiceApplication.getRootPath() + MAPPING_CACHE_FILE));
                Hashtable cache = (Hashtable) ois.readObject();
                SharedLogger.log(4, SharedLogger.getResource("REFRESH_DEVICE_MAPPINGS") + cache.size());
                DeviceStorage.refreshDeviceStorages(cache, "DeviceProperties", false);
            } catch (Exception e) {
                SharedLogger.log(3, e.getMessage());
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException ioe) {
                    }
                }
            }

        }

        Enumeration keys = prop.propertyNames();

        String thisKey = null;
        while (keys.hasMoreElements()) {
            thisKey = (String) keys.nextElement();
            // A simulatormds.<name> property holds host:port, which is lowercased and then split
            // on the colon. The simulator is registered without a PIN and without gateway
            // forwarding.
            if (thisKey.toLowerCase().startsWith(SIMULATOR_MDS_PREFIX)) {
                String name = thisKey.substring(SIMULATOR_MDS_PREFIX.length());
                String nameProperty = prop.getProperty(thisKey).toLowerCase();
                StringTokenizer tok = new StringTokenizer(nameProperty, ":");
                String simHost = tok.nextToken();
                String simPort = tok.nextToken();
                registerSimulator(name, simHost, simPort, null, false);
            }
        }

        // get mds name
        String mdsName = RimPublicProperties.getInstance().getProperty("MDSName");

        keys = prop.propertyNames();
        while (true) {
            if (keys.hasMoreElements() == false) {
                break;
            }
            thisKey = (String) keys.nextElement();
            DeviceRecord record = null;
            // The part of the key after the simulator. prefix is the PIN, lowercased; properties
            // with empty values are skipped.
            if (thisKey.toLowerCase().startsWith(SIMULATOR_PREFIX)) {
                String pin = thisKey.substring(SIMULATOR_PREFIX.length()).toLowerCase();
                String property = prop.getProperty(thisKey);

                if ((null == property) || (property.length() == 0)) {
                    continue;
                }

                // Property is of the form <MDSName>,<email>
                StringTokenizer tokens = new StringTokenizer(property, ",");
                String mdsNameFromProp = tokens.nextToken();
                String emailFromProp = tokens.nextToken().toLowerCase();
                // For example, simulator.ABC=mds1,User@Host with local MDSName MDS1 gives a record
                // for PIN abc with email user@host. A name that matches neither the local MDS nor
                // a registered simulator gives no record.
                if (mdsName.equalsIgnoreCase(mdsNameFromProp)) {
                    record = new DeviceRecord(mdsNameFromProp, null, null, pin, emailFromProp, null);
                } else {
                    if (null != getSimulator(mdsNameFromProp)) {
                        record = new DeviceRecord(mdsNameFromProp, null, null, pin, emailFromProp, null);
                    }
                }

                if (record != null) {
                    records.put(pin, record);
                }
            }
        }
        DeviceStorage.refreshDeviceStorages(records, "DeviceProperties", true);
        rebuildIndexes();
    }

    public DeviceRecord getDeviceRecord(String key) {
        return loadRecord(key, true);
    }

    /**
     * Turns the key into the one its storage uses. An email goes through pinsByEmail and then
     * userIdsByPin, a key starting with u is taken as a user id, and anything else is treated as a
     * PIN mapped to its user id when one is known. Email and PIN keys with no mapping keep their
     * original case. The load flag is passed on to the storage read.
     */
    public DeviceRecord loadRecord(String key, boolean load) {
        if (key == null) {
            return null;
        }
        String equivalentKey = null;
        String lowerKey = key.toLowerCase();
        if (lowerKey.indexOf('@') != -1) {
            String pin = (String) pinsByEmail.get(lowerKey);
            if (pin == null) {
                equivalentKey = key;
            } else {
                equivalentKey = (String) userIdsByPin.get(pin);
                if (equivalentKey == null) {
                    equivalentKey = pin;
                }
            }
        } else if (lowerKey.startsWith("u")) {
            equivalentKey = lowerKey;
        } else {
            // must be a pin
            equivalentKey = (String) userIdsByPin.get(lowerKey);
            if (equivalentKey == null) {
                equivalentKey = key;
            }
        }
        DeviceStorage storage = DeviceStorage.getDeviceStorageForWithoutLookup(equivalentKey, false);
        DeviceStorageRecord record = null;
        if (storage != null) {
            record = storage.get("DeviceProperties", load);
        } else {
            DevicePersistenceInterface pi = DevicePersistenceFactory.getInstance().getPersistanceStore();
            if (pi != null) {
                record = pi.load(equivalentKey, "DeviceProperties");
            }
            if (record != null) {
                DeviceRecord dr = (DeviceRecord) record.getData();
                if (dr.getUserId() != null) {
                    equivalentKey = dr.getUserId();
                }
                // A record loaded from the persistence store is added to the storage for its user
                // id, or for the resolved key when it has no user id, so the next lookup finds it
                // in storage.
                DeviceStorage.getDeviceStorageForWithoutLookup(equivalentKey, true).add(record);
            }
        }
        if (record != null) {
            return (DeviceRecord) record.getData();
        }
        return null;
    }

    public String getEmailForKey(String key) {
        return getEmailOrNull(key, true);
    }

    public String getEmailOrNull(String key, boolean load) {
        DeviceRecord dRecord = loadRecord(key.toLowerCase(), load);
        if (dRecord != null) {
            return dRecord.getEmail();
        }
        return null;
    }

    public String getPinForKey(String key) {
        return getPinOrNull(key, true);
    }

    public String getPinOrNull(String key, boolean obtain) {
        DeviceRecord dRecord = loadRecord(key.toLowerCase(), obtain);
        if (dRecord != null) {
            return dRecord.getPin();
        }
        return null;
    }

    public String getUserIdForKey(String key) {
        return getUserIdOrNull(key, true);
    }

    public String getUserIdOrNull(String key, boolean load) {
        DeviceRecord record = loadRecord(key.toLowerCase(), load);
        if (record != null) {
            return record.getUserId();
        }
        return null;
    }

    /**
     * Lazy singleton. It is synchronized so that concurrent first calls run the file and property
     * loading only once.
     */
    public static synchronized MappingCache getInstance() {
        if (instance == null) {
            instance = new MappingCache();
        }
        return instance;
    }

    /**
     * Returns the number of mappings written. It returns 0 when no handler is available, when the
     * handler returns no table, or when writing fails before the count is taken.
     */
    public int saveCache() {
        ObjectOutputStream oos = null;
        int count = 0;
        try {
            if (m_store == null) {
                m_store = AdminHandlerFactory.getInstance().getHandler();
            }
            if (m_store == null) {
                return 0;
            }
            // The alias table is passed to the handler, and the table it builds is both written to
            // the cache file and applied to the storages.
            Hashtable tempCache = m_store.buildMappingTable(simulatorNames);
            if (tempCache == null) {
                return 0;
            }

            oos = new ObjectOutputStream(new FileOutputStream(IPProxyServiceApplication.getRootPath() + MAPPING_CACHE_FILE));
            oos.writeObject(tempCache);
            oos.flush();
            count = tempCache.size();
            // refresh the device mappings
            DeviceStorage.refreshDeviceStorages(tempCache, "DeviceProperties", false);
            // simulator records
            DeviceStorage.refreshDeviceStorages(records, "DeviceProperties", true);
            // Indexes are rebuilt only after both refreshes, fetched table first and simulator
            // records second, so they reflect the combined storages before listeners are told
            // about the new mappings.
            rebuildIndexes();
            // notify listeners of the new mappings
            MappingNotifier.getInstance().publish(tempCache.values());
        } catch (IOException ioe) {
            SharedLogger.log(4, "Ignoring error cannot save mappingcache file: " + ioe.getMessage());
        } catch (Exception e) {
            SharedLogger.log(4, e.getMessage());
        } finally {
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException ioe2) {
                }
            }
        }
        return count;
    }

    /**
     * All three indexes are emptied and then refilled from each storage's DeviceProperties record
     * while the storages map is locked. Between the clear and the refill, a concurrent loadRecord
     * falls back to the raw key.
     */
    private void rebuildIndexes() {
        pinsByEmail.clear();
        userIdsByEmail.clear();
        userIdsByPin.clear();
        Map storages = DeviceStorage.getStorages();
        synchronized (storages) {
            for (Iterator itr = storages.values().iterator(); itr.hasNext();) {
                DeviceStorage o = (DeviceStorage) itr.next();
                DeviceStorageRecord record = o.get("DeviceProperties");
                if (record != null) {
                    DeviceRecord r = (DeviceRecord) record.getData();
                    String email = r.getEmail();
                    String pin = r.getPin();
                    String uid = r.getUserId();
                    // Email to PIN is indexed whenever an email exists, but user id entries are
                    // added only when a user id exists. For example, email a@b with PIN 1f and no
                    // user id adds only a@b to 1f.
                    if (email != null) {
                        if (uid != null) {
                            userIdsByEmail.put(email, uid);
                        }
                        pinsByEmail.put(email, pin);
                    }
                    if (uid != null) {
                        userIdsByPin.put(pin, uid);
                    }
                }
            }
        }
    }

    /**
     * Loads one record from the handler by email and adds its email, PIN and user id to the
     * indexes, without changing device storage.
     */
    public DeviceRecord fetchRecord(String email) {
        DeviceRecord associated = null;

        try {
            if (m_store == null) {
                m_store = AdminHandlerFactory.getInstance().getHandler();
            }
            if (m_store == null) {
                return null;
            }
            associated = m_store.loadDeviceRecord(simulatorNames, email);
            if (associated != null) {
                pinsByEmail.put(associated.getEmail(), associated.getPin());
                userIdsByEmail.put(associated.getEmail(), associated.getUserId());
                userIdsByPin.put(associated.getPin(), associated.getUserId());
            }
        } catch (Exception e) {
            SharedLogger.log(4, e.getMessage());
        }
        return associated;
    }

    public PapEndpoint getSimulator(String sourceKey) {
        return (PapEndpoint) simulators.get(sourceKey);
    }

    /**
     * Replaces the whole list cache with every list from the handler. The clear and putAll run
     * under the map's lock, so a get sees either the old contents or the new ones.
     */
    public void refreshRecords() {
        if (m_store == null) {
            m_store = AdminHandlerFactory.getInstance().getHandler();
            if (m_store == null) {
                return;
            }
        }
        try {
            synchronized (listCache) {
                listCache.clear();
                listCache.putAll(m_store.getAllLists());
            }
        } catch (Exception e) {
            SharedLogger.log(4, e.getMessage());
        }
    }

    public void refreshRecord(String key) {
        key = key.toLowerCase();
        if (m_store == null) {
            m_store = AdminHandlerFactory.getInstance().getHandler();
            if (m_store == null) {
                return;
            }
        }
        try {
            listCache.put(key, m_store.getListFor(key));
        } catch (Exception e) {
            SharedLogger.log(4, e.getMessage());
        }
    }

    public List getListForKey(String key) {
        String equivalentKey = key.toLowerCase();
        List record = (List) listCache.get(equivalentKey);
        if (record == null) {
            refreshRecord(equivalentKey);
            record = (List) listCache.get(equivalentKey);
        }
        return record;
    }

    /**
     * Adds the record only to the records table and the email-to-PIN index, both lowercased, so
     * resolveAddress and getEmailByKey see it immediately.
     */
    public void addTemporaryRecord(String pin, String email) {
        pin = pin.toLowerCase();
        email = email.toLowerCase();
        DeviceRecord r = new DeviceRecord("temporaryRecord", null, null, pin, email, null);
        records.put(pin, r);
        pinsByEmail.put(email, pin);
    }

    /**
     * Returns the PIN mapped to the given address, or one derived from a numeric local part.
     */
    public String resolveAddress(String address) {
        // A mapped address returns its PIN. Otherwise, if the address starts with a digit, its
        // local part is read as a decimal number and written in lowercase hex after a fixed
        // prefix, zero-padded to at least five hex digits.
        String pin = (String) pinsByEmail.get(address.toLowerCase());
        if (pin == null && Character.isDigit(address.charAt(0))) {
            String tail = address.substring(0, address.indexOf('@'));
            int int_pin = Integer.parseInt(tail);
            String field = Integer.toString(int_pin, 16);
            String prefix = "2f0";
            // For example, 12345@host gives hex 3039, which has four digits, so one zero is added
            // and the result is 2f003039.
            for (int i = field.length(); i < 5; i++) {
                prefix += '0';
            }
            return (prefix + field).toLowerCase();
        }
        return pin;
    }

    public String getEmailByKey(String pin) {
        DeviceRecord record = (DeviceRecord) records.get(pin.toLowerCase());
        if (record != null) {
            return record.getEmail();
        }
        return null;
    }
}
