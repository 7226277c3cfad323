package net.rim.shared.service.admin;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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

/**
 * Lookup of device mapping records by PIN, email address or user id.
 */
public class DeviceMappings implements Serializable {


  /**
   * writeObject and readObject transfer nothing, so a deserialized instance has every instance
   * field null, including the indexes; only getInstance yields a usable object.
   */
  private static final long serialVersionUID = 6270149268115822716L;



  private MappingCache cache = null;
  private static final String simulatorPrefix = "simulator.";
  private static final String simulatorMdsPrefix = "simulatormds.";
  private static final String mappingsCacheFileName = "mappingscache.bin";

  /**
   * Shared by all instances: simulators keyed by BES name, BES names keyed by alias, and extra
   * properties passed to every mapping-cache load.
   */
  private static Hashtable simulators = new Hashtable();
  private static Hashtable namesByAlias = new Hashtable();
  private static Hashtable extraProperties = new Hashtable();

  /**
   * recordsByPin holds only locally built simulator and temporary records. The three lookup
   * indexes are rebuilt from DeviceStorage and also patched directly by fetchMappingRecord and
   * addTemporaryMapping.
   */
  private Hashtable recordsByPin;
  private Hashtable pinByEmail;
  private Hashtable userIdByEmail;
  private Hashtable userIdByPin;
  private Map listCache;
  private static DeviceMappings instance;

  /**
   * Custom serialization method for this class; writes nothing.
   */
  private void writeObject(ObjectOutputStream out) throws IOException {
  }

  /**
   * Custom deserialization method for this class; reads nothing.
   */
  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
  }

  /**
   * Associates a BES name with a simulator host and port, and an alias with the BES name.
   */
  public static void registerSimulator(String besName, String host, String port, String alias, boolean encrypted) {
    if (host != null && port != null) {
      // parseInt throws NumberFormatException on a non-numeric port. A null host or port skips the
      // simulator, but the alias is still recorded.
      simulators.put(besName, new Simulator(host, Integer.parseInt(port), encrypted));
    }
    if (alias != null) {
      namesByAlias.put(alias, besName);
    }
  }

  public static void putExtraProperty(String key, String value) {
    extraProperties.put(key, value);
  }

  public static String lookupSimulatorName(String alias) {
    return (String)namesByAlias.get(alias);
  }

  /**
   * Loads the mappings cache file when ACL.Mask is set and creates the
   * mapping records for the simulators found in the properties.
   */
  private DeviceMappings() {

    Properties properties = null;
    try {
      properties = RimPublicProperties.getInstance();
    } catch (Throwable t) {
      // ignored
    }

    pinByEmail = new Hashtable();
    userIdByEmail = new Hashtable();
    recordsByPin = new Hashtable();
    userIdByPin = new Hashtable();

    listCache = Collections.synchronizedMap(new HashMap());

    // The cache file is read only when ACL.Mask parses to a positive number; a missing property
    // counts as 0.
    if (Long.parseLong(properties.getProperty("ACL.Mask", "0")) > 0) {
      // read in the map cache file; a broken file is deleted
      ObjectInputStream in = null;
      try {
        in = new ObjectInputStream(new FileInputStream(IPProxyServiceApplication.getRootPath() + mappingsCacheFileName));
        Hashtable dmcache = (Hashtable)in.readObject();
        SharedLogger.log(4, SharedLogger.getResource("REFRESH_DEVICE_MAPPINGS") + dmcache.size());
        DeviceStorage.refreshDeviceStorages(dmcache, "DeviceProperties", false);
      } catch (FileNotFoundException e) {
        SharedLogger.log(3, e.getMessage());
      } catch (Exception e) {
        SharedLogger.log(3, e.getClass().getName() + " " + e.getMessage());
        try {
          if (in != null) {try {in.close();} catch (IOException ioe) {}}
          in = null;
          File f = new File(IPProxyServiceApplication.getRootPath() + mappingsCacheFileName);
          boolean result = f.delete();
          SharedLogger.log(4, SharedLogger.getResource("DELETE_MAP_CACHE") +
                           " " +
                           ((result == true) ? SharedLogger.getResource("SUCCEEDED") : SharedLogger.getResource("FAILED")));
        } catch (Exception innerE) {}
      } finally {
        if (in != null) {try {in.close();} catch (IOException e) {}}
      }
    }

    /*  Do "Simulator" properties here */
    Enumeration e = properties.propertyNames();
    // The prefix match ignores case. For "simulatormds.<besName>=host:port", the BES name keeps
    // its original case and the value is lower-cased. A value without two ':'-separated tokens
    // throws NoSuchElementException.
    while (e.hasMoreElements()) {
      String pr = (String)e.nextElement();
      if (pr.toLowerCase().startsWith(simulatorMdsPrefix)) {
        String besName = pr.substring(simulatorMdsPrefix.length());
        String value = properties.getProperty(pr);
        value = value.toLowerCase();
        StringTokenizer st1 = new StringTokenizer(value, ":");
        registerSimulator(besName, st1.nextToken(), st1.nextToken(), null, false);
      }
    }
    // is this record for a device connected to an MDS ?
    String mds = RimPublicProperties.getInstance().getProperty("MDSName");

    e = properties.propertyNames();
    // This pass must follow the simulatormds pass, because getSimulator below only finds
    // simulators registered there.
    while (e.hasMoreElements()) {
      String pr = (String)e.nextElement();
      if (pr.toLowerCase().startsWith(simulatorPrefix)) {
        // For "simulator.<pin>=besName,email", the pin and email are lower-cased while the BES
        // name is kept as is. A value without a comma-separated email throws
        // NoSuchElementException.
        String pin = pr.substring(simulatorPrefix.length());
        pin = pin.toLowerCase();
        String value = properties.getProperty(pr);

        if (value == null || value.length() == 0) {
          continue;
        }
        MappingRecord mr = null;
        StringTokenizer st = new StringTokenizer(value, ",");
        String besName = st.nextToken();
        String email = st.nextToken().toLowerCase();
        String uid = null;

        // A record is created only if the BES name equals MDSName, ignoring case, or names a
        // registered simulator. It is then passed as the record's first argument, mdsName, with no
        // user id.
        if (besName.equalsIgnoreCase(mds)) {
          mr = new MappingRecord(besName, null, uid, pin, email, null);
        } else if (getSimulator(besName) != null) {
          mr = new MappingRecord(besName, null, uid, pin, email, null);
        }

        if (mr != null) {
          recordsByPin.put(pin, mr);
        }
      }
    }

    // the records for the simulators have been created.
    DeviceStorage.refreshDeviceStorages(recordsByPin, "DeviceProperties", true);
    // Runs after the refresh because the indexes are read back from DeviceStorage.
    rebuildIndexes();
    // end simulator code.

  }

  /**
   *  Get MappingRecord.
   */
  public MappingRecord getMappingRecord(String id) {
     return findMappingRecord(id, true);
  }

  /**
   *  Get MappingRecord.
   */
  public MappingRecord findMappingRecord(String id, boolean fetch) {

    // A null id finds nothing.
    if (id == null) { return null; }

    String lowerId = id.toLowerCase();
    String userId = null;

    // Ids are classified by form: one containing '@' is an email, one starting with 'u' is a user
    // id, and anything else is a PIN. The PIN branch looks up id as given; the find* wrappers
    // lower-case it first.
    if (lowerId.indexOf('@') != -1) {
      // if this is an email address, first look for a pin
      String pin = (String)pinByEmail.get(lowerId);
      if (pin == null) {
        userId = id;
      } else {
        // from pin, find the user id
        userId = (String)userIdByPin.get(pin);
        if (userId == null) {
          // Without a user-id mapping, the PIN itself is used as the storage key.
          userId = pin;
        }
      }
    } else if (lowerId.startsWith("u")) {
      userId = lowerId;
    } else {
      // must be a pin
      // from pin find the user id
      userId = (String)userIdByPin.get(id);
      if (userId == null) {
        userId = id;
      }
    }
    // we now have the user id, try to get device storage for the user.


    // Get MappingRecord based on userId.
    DeviceStorage ds = DeviceStorage.getDeviceStorageForWithoutLookup(userId, false);
    // An existing storage is asked for the record, honouring the fetch flag. Otherwise the
    // persistence store is tried, and a hit is kept in a newly created in-memory storage.
    DeviceStorageRecord dsr = null;
    if (ds != null) {
      dsr = ds.get("DeviceProperties", fetch);
    } else {
      DevicePersistenceInterface dpi = DevicePersistenceFactory.getInstance().getPersistanceStore();
      if (dpi != null) {
        dsr = dpi.load(userId, "DeviceProperties");
      }
      // if this is the first time this object is fetched, create an in core
      // copy of this object.  we will use it to store the fetched record.
      if (dsr != null) {
         MappingRecord mr = (MappingRecord)dsr.getData();
         // The new storage is keyed by the record's own user id when it has one, so later lookups
         // by that id find it in memory.
         if (mr.getUserId() != null) {
           userId = mr.getUserId();
         }
         DeviceStorage.getDeviceStorageForWithoutLookup(userId, true).add(dsr);
      }
    }

    if (dsr != null) {
      return (MappingRecord)dsr.getData();
    } else {
      return null;
    }

  }

  /**
   * Get email address based on a pin or userId passed in.
   *
   * @param keyId pin or userId
   */
  public String lookupEmail(String keyId) {
    return findEmail(keyId, true);
  }

  /**
   * Get email address based on a pin or userId passed in.
   *
   * @param keyId pin or userId
   * @return email string reference
   */
  public String findEmail(String keyId, boolean fetch) {
    MappingRecord mr = null;
    String email = null;

    // keyId must be non-null, because toLowerCase runs before findMappingRecord's null check.
    mr = findMappingRecord(keyId.toLowerCase(), fetch);

    email = null;
    if (mr != null) {
      email = mr.getEmail();
    }

    return email;
  }

  /**
   * Get pin based on a email address or userId passed in.
   *
   * @param keyId email address or userId
   */
  public String lookupPin(String keyId) {
    return findPin(keyId, true);
  }

  /**
   * Get pin based on a email address or userId passed in.
   *
   * @param keyId email address or userId
   * @return pin string reference
   */
  public String findPin(String keyId, boolean fetch) {
    MappingRecord mr = null;
    String pin = null;

    mr = findMappingRecord(keyId.toLowerCase(), fetch);

    pin = null;
    if (mr != null) {
      pin = mr.getPIN();
    }

    return pin;
  }

  /**
   * Get userId based on a email address or pin passed in.
   *
   * @param keyId email address or pin
   */
  public String lookupUserId(String keyId) {
    return findUserId(keyId, true);
  }

  /**
   * Get userId based on a email address or pin passed in.
   *
   * @param keyId email address or pin
   * @return userId string reference
   */
  public String findUserId(String keyId, boolean fetch) {
    MappingRecord mr = null;
    String userId = null;

    mr = findMappingRecord(keyId.toLowerCase(), fetch);

    userId = null;
    if (mr != null) {
      userId = mr.getUserId();
    }

    return userId;
  }




  /**
   * Returns the single instance of the DeviceMappings class, creating it on first use.
   */
  public static synchronized DeviceMappings getInstance() {

    // Created lazily on first call; synchronized so only one instance is ever built.
    if (instance != null) {
      return instance;
    }


    instance = new DeviceMappings();


    return instance;
  }


  /**
   * Fetches the mappings from the mapping cache, saves them to the cache file
   * and refreshes the device storages.
   *
   * @return the number of mappings saved
   */
  public int saveMappingsCache() {
    ObjectOutputStream out = null;
    Hashtable dmcache;
    int result = 0;
    try {
      // The cache is looked up lazily and retried on each call while the locator returns null. In
      // that case, or when no mappings load, 0 is returned and the file is left untouched.
      if (cache == null) {
        cache = ServiceLocator.getInstance().getMappingCache();
      if (cache == null) {return 0;}
      }
      dmcache = cache.loadMappings(extraProperties);
      if (dmcache == null) {return 0;}

      // write out the back-end cache; a write failure is logged and the refresh goes on.
      try {
        out = new ObjectOutputStream(new FileOutputStream(IPProxyServiceApplication.getRootPath() + mappingsCacheFileName));
        out.writeObject(dmcache);
        out.flush();
        // Set once the file is written, so a later failure while refreshing or notifying still
        // returns the saved count.
        result = dmcache.size();
      } catch (IOException e) {
        SharedLogger.log(4, "Ignoring error cannot save mappingcache file: " + e.getMessage());
      }

      DeviceStorage.refreshDeviceStorages(dmcache, "DeviceProperties", false);
      // Simulator records are applied after the back-end set, and the indexes are rebuilt last
      // because they read from DeviceStorage.
      DeviceStorage.refreshDeviceStorages(recordsByPin, "DeviceProperties", true);
      rebuildIndexes();

      // pass the new set of mappings to the mapping notifier
      MappingNotifier.getInstance().updateMappings(dmcache.values());

    } catch (Exception e) {
      SharedLogger.log(4, e.getMessage());
    } finally {
      if (out != null) {try {out.close();} catch (IOException e) {}}
    }
    return result;
  }


  /**
   * Clears and refills the three indexes from every storage's DeviceProperties record while
   * holding the storage map's lock. A record that fails, for example one that is not a
   * MappingRecord, is logged and skipped.
   */
  private void rebuildIndexes() {

    pinByEmail.clear();
    userIdByEmail.clear();
    userIdByPin.clear();

    Map m = DeviceStorage.getStorages();
    synchronized (m) {
      Iterator i = m.values().iterator();
      while (i.hasNext()) {
        DeviceStorageRecord dsr = ((DeviceStorage)i.next()).get("DeviceProperties");
        if (dsr != null) {
          try {
            MappingRecord mr = (MappingRecord)dsr.getData();
            String email = mr.getEmail();
            String thisPin = mr.getPIN();
            String thisUserId = mr.getUserId();
            // Hashtable rejects null keys and values, so each entry is added only when both its
            // parts are present.
            if (email != null) {
              if (thisUserId != null) {
                userIdByEmail.put(email, thisUserId);
              }
              if (thisPin != null) {
                pinByEmail.put(email, thisPin);
              }
            }
            if (thisPin != null && thisUserId != null) {
              userIdByPin.put(thisPin, thisUserId);
            }
          } catch (Exception e) {
            SharedLogger.log(2, e.getClass().getName() + " " + e.getMessage());
          }
        }
      }
    }
  }

  /**
   * Fetches the mapping record for an email address from the mapping cache
   * and indexes it.
   */
  public MappingRecord fetchMappingRecord(String email) {

    MappingRecord mr = null;
    try {
      if (cache == null) {
        cache = ServiceLocator.getInstance().getMappingCache();
      if (cache == null) {return null;}
      }
      mr = cache.loadMappingRecord(extraProperties,  email);
      // cache this new entry.
      if (mr != null) {
        // Hashtable rejects nulls, so a record lacking its email, PIN or user id makes a put
        // throw. The exception is caught and logged, and mr is still returned.
        pinByEmail.put(mr.getEmail(), mr.getPIN());
        userIdByEmail.put(mr.getEmail(), mr.getUserId());
        userIdByPin.put(mr.getPIN(), mr.getUserId());
      }
    } catch (Exception e) {
      SharedLogger.log(4, e.getMessage());
    }
    return mr;
  }

  public Simulator getSimulator(String name) {
    return (Simulator)simulators.get(name);
  }

  public void refreshAllLists() {
    if (cache == null) {
      cache = ServiceLocator.getInstance().getMappingCache();
      if (cache == null) {return;}
    }
    try {
      // Holding the synchronized map's own lock keeps other map calls from seeing it empty between
      // clear and putAll.
      synchronized (listCache) {
        listCache.clear();
        listCache.putAll(cache.loadAllLists());
      }
    } catch (Exception e) {
      SharedLogger.log(4, e.getMessage());
    }
  }

  public void refreshList(String name) {
    // List names are lower-cased so lookups ignore case.
    name = name.toLowerCase();
    if (cache == null) {
      cache = ServiceLocator.getInstance().getMappingCache();
      if (cache == null) {return;}
    }
    try {
      listCache.put(name, cache.loadList(name));
    } catch (Exception e) {
      SharedLogger.log(4, e.getMessage());
    }
  }

  public List getList(String name) {
    name = name.toLowerCase();
    List l = (List)listCache.get(name);
    // A miss triggers one load. The result stays null if the cache is unavailable or loading
    // fails.
    if (l == null) {
      refreshList(name);
      l = (List)listCache.get(name);
    }

    return l;
  }


/**
 * @param pin
 * @param email
 */
public void addTemporaryMapping(String pin, String email) {
    MappingRecord record = null;

    // pin and email must be non-null. The record has no user id, so it enters only recordsByPin
    // and pinByEmail.
    pin = pin.toLowerCase();
    email = email.toLowerCase();
    // the temporary record has no userId
    record = new MappingRecord("temporaryRecord", null, null, pin, email, null);
    recordsByPin.put(pin, record);
    pinByEmail.put(email, pin);
}
/**
 * @param email
 * @return pin from maintained mappings for the email; for an unknown email
 * starting with a digit, a pin built from the number before the '@'
 */
public String getPinForEmail( String email ) {
    // Only an unknown email starting with a digit gets a derived PIN. For example, "255@x" gives
    // 255 = ff in hex, padded to "000ff", so the result is "2f000ff". A hex part longer than five
    // digits is appended unpadded. Non-digits or no '@' before the number throws, and so does an
    // empty email.
    String result = (String)pinByEmail.get(email.toLowerCase() );
    if (result == null) {
        if (Character.isDigit(email.charAt(0))) {
            String intKey = email.substring(0, email.indexOf('@'));
            int intValue = Integer.parseInt(intKey);
            String toAppend = Integer.toString(intValue, 16);
            // "2f0" followed by the hex number padded with zeros to five digits
            String pin = "2f0";
            for (int i = toAppend.length(); i < 5; i++) {
                pin += '0';
            }
            pin += toAppend;
            return pin.toLowerCase();
        }
    }
    return result;
}
/**
 * @param pin
 * @return the email of the record kept for the pin, or null
 */
public String getRecordEmail(String pin) {
    // Keys in recordsByPin are lower-cased PINs.
    MappingRecord mr = (MappingRecord)recordsByPin.get(pin.toLowerCase());
    if (mr != null) {
        return mr.getEmail();
    }
    return null;
}


}
