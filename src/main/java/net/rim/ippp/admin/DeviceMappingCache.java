/*
 * Maps device PINs, email addresses and user ids to DeviceRecord entries kept in per-device
 * DeviceStorage records, and caches named lists from the admin store. The singleton constructor
 * restores saved mappings from a binary file when ACLs are enabled, registers simulator gateways
 * and devices from properties, and pushes them into DeviceStorage. saveCache reloads mappings from
 * the StorageFactory store, writes them to the file, merges local devices, and rebuilds the
 * indexes and the GroupDirectory. Lookups turn an id into a user id through the indexes, then read
 * the record from DeviceStorage.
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
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import net.rim.application.ipproxyservice.IPProxyServiceApplication;
import net.rim.application.ipproxyservice.RimPublicProperties;
import net.rim.shared.SharedLogger;
import net.rim.shared.device.storage.DeviceStorage;
import net.rim.shared.device.storage.DeviceStorageRecord;

public class DeviceMappingCache implements Serializable
{

    /**
     * Registers or replaces the route for a gateway name in the static table shared by every
     * instance. port must parse as a decimal int, or NumberFormatException is thrown.
     */
    public static void addServerMapping(String group, String host, String port)
    {
        serverMappings.put(group, new GatewayRoute(group, host, Integer.parseInt(port)));
    }

    private void writeObject(ObjectOutputStream stream) throws IOException
    {
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException
    {
    }

    /**
     * Runs once through getInstance. The simulatormds pass must come before the simulator pass,
     * because a remote simulator device is kept only when its gateway name already has a server
     * mapping.
     */
    private DeviceMappingCache()
    {
        Properties props = null;
        try
        {
            // Get Properties
            props = RimPublicProperties.getInstance();
        }
        catch(Throwable e) // noop
        {
        }
        // Initialize instance variables
        emailToPin = new Hashtable();
        emailToUserId = new Hashtable();
        localDevices = new Hashtable();
        pinToUserId = new Hashtable();
        listCache = Collections.synchronizedMap(new HashMap());

        // Check for ACL
        if(Long.parseLong(props.getProperty("ACL.Mask", "0")) > 0L)
        {
            // We have ACLs, restore device mapping cache
            ObjectInputStream objectinputstream = null;
            try
            {
                objectinputstream = new ObjectInputStream(new FileInputStream(IPProxyServiceApplication.getRootPath()+mappingsCacheFile));
                Hashtable hashtable2 = (Hashtable)objectinputstream.readObject();

                // The indexes are built before the simulator devices below are added, so a
                // simulator entry with the same email replaces the restored pin in emailToPin.
                rebuildIndexes(hashtable2);

                SharedLogger.log(4, SharedLogger.getResource("REFRESH_DEVICE_MAPPINGS") + hashtable2.size());
                DeviceStorage.refreshDeviceStorages(hashtable2, "DeviceProperties");
            }
            catch(Exception ex)
            {
                SharedLogger.log(3, ex.getMessage());
            }
            finally
            {
                if(objectinputstream != null)
                    try
                    {
                        objectinputstream.close();
                    }
                    catch(IOException exception2) { }
            }
        }

        // Check for simulator MDS servers
        Enumeration e = props.propertyNames();
        do
        {
            if(!e.hasMoreElements())
                break;
            String s = (String)e.nextElement();
            // Keys match in lower case, but the pin cut from the key keeps its original case. A
            // value "Gw:8080" becomes host "gw" and port 8080, and a value with no second token
            // throws NoSuchElementException.
            if(s.toLowerCase().startsWith(simulatorMdsPrefix))
            {
                String pin = s.substring(simulatorMdsPrefix.length());
                String hostport = props.getProperty(s).toLowerCase();
                StringTokenizer tokenizer = new StringTokenizer(hostport, ":");

                // add server mapping
                addServerMapping(pin, tokenizer.nextToken(), tokenizer.nextToken());
            }
        } while(true);

        // Check for Simulator PINs
        String mdsname = null;
        mdsname = RimPublicProperties.getInstance().getProperty("BESName");
        e = props.propertyNames();
        do
        {
            if(!e.hasMoreElements())
                break;
            String s = (String)e.nextElement();
            // Each simulator.<pin> value is a comma list whose first token is the MDS name and
            // whose second is the email; empty values are skipped.
            if(s.toLowerCase().startsWith(simulatorPrefix))
            {
                String pin = s.substring(simulatorPrefix.length()).toLowerCase();
                String opts = props.getProperty(s);
                if(opts == null || opts.length() == 0)
                    continue;
                StringTokenizer tokenizer = new StringTokenizer(opts, ",");
                // Get MDS server name
                String nextToken = tokenizer.nextToken();

                // Get email address
                String user = tokenizer.nextToken();
                user = user.toLowerCase(); // make sure email is lower case
                String host;
                int port = -1;
                DeviceRecord device = null;
                // A device on the local server (name equal to BESName, ignoring case) gets an
                // empty host and port -1. A remote device copies its gateway route, and one whose
                // gateway was never registered is dropped.
                if(mdsname.equalsIgnoreCase(nextToken))
                {
                    host = "";
                    port = -1;
                    device = new DeviceRecord(nextToken, host, port, pin, user, null);
                }
                else
                {
                    GatewayRoute serverMapping = getServerMapping(nextToken);
                    if(serverMapping != null)
                    {
                        host = serverMapping.getHost();
                        port = serverMapping.getPort();
                        device = new DeviceRecord(nextToken, host, port, pin, user, null);
                    }
                }
                if(device != null)
                {
                    localDevices.put(pin, device);
                    emailToPin.put(user, pin);
                }
            }
        } while(true);

        // Only the simulator devices are pushed here; the restored mappings were pushed above.
        DeviceStorage.refreshDeviceStorages(localDevices, "DeviceProperties");
    }

    public DeviceRecord getDevice(String pinOrUserId)
    {
        return lookupDevice(pinOrUserId, true);
    }

    /**
     * Returns null for a null id, an unknown email, or when DeviceStorage has no store or no
     * "DeviceProperties" record for the resolved user id.
     */
    public DeviceRecord lookupDevice(String pinOrUserId, boolean useCache)
    {
        // we map some stuff first, then defer to DeviceStorage
        String pin, userId = null;

        if(pinOrUserId == null)
            return null;
        // Convert the argument to lower case
        // The ID passed in may be a pin, email or a userid
        // so we need to polymorph on it here
        // if the ID is an email address
        // we need to convert it to pin
        String lowerId = pinOrUserId.toLowerCase();
        // An id containing '@' is an email. "a@b" maps through emailToPin to its pin, then to that
        // pin's userId when one is indexed, and otherwise to the pin itself.
        if(lowerId.indexOf('@') != -1)
        {
            pin = (String)emailToPin.get(lowerId);
            if(pin == null)
                // unknown email address
                return null;

            // now get the userId, where available
            userId = (String)pinToUserId.get(pin);
            if(userId == null)
                // else use the pin
                userId = pin;
        }
        else if(lowerId.startsWith("u") && lowerId.startsWith("u") == true)
        {
            // Ids starting with "u" are used directly as user ids, in lower case.
            userId = lowerId;
        }
        else
        {
            // take the ID as passed in, check if there is
            // an associated UserId, and if there is, use that.
            // Otherwise, we use the ID itself as the userId (may be a pin).
            userId = (String)pinToUserId.get(pinOrUserId);
            if(userId == null)
                // else use the pin as the userId
                userId = pinOrUserId;
        }

        DeviceRecord dr = null;
        DeviceStorage store = DeviceStorage.getDeviceStorageForWithoutLookup(userId);
        if(store != null)
        {
            DeviceStorageRecord record = store.get("DeviceProperties", useCache);
            if(record != null)
                dr = (DeviceRecord)record.getData();
        }
        return dr;
    }

    public String getEmail(String pinOrUserId)
    {
        return lookupEmail(pinOrUserId, true);
    }

    /**
     * Lowercases before delegating, so a null id throws NullPointerException here instead of
     * yielding null; lookupPin and lookupUserId behave the same way.
     */
    public String lookupEmail(String pinOrUserId, boolean useCache)
    {
        pinOrUserId = pinOrUserId.toLowerCase();
        DeviceRecord dr = lookupDevice(pinOrUserId, useCache);
        if(dr != null)
            return dr.getEmail();
        return null;
    }

    public String getPin(String pinOrUserId)
    {
        return lookupPin(pinOrUserId, true);
    }

    public String lookupPin(String pinOrUserId, boolean useCache)
    {
        pinOrUserId = pinOrUserId.toLowerCase();
        DeviceRecord dr = lookupDevice(pinOrUserId, useCache);
        if(dr != null)
            return dr.getPin();
        return null;
    }

    public String getUserId(String pinOrUserId)
    {
        return lookupUserId(pinOrUserId, true);
    }

    public String lookupUserId(String pinOrUserId, boolean useCache)
    {
        pinOrUserId = pinOrUserId.toLowerCase();
        DeviceRecord dr = lookupDevice(pinOrUserId, useCache);
        if(dr != null)
            return dr.getUserId();
        return null;
    }

    /**
     * Synchronized so that concurrent first calls cannot run the constructor twice.
     */
    public static synchronized DeviceMappingCache getInstance()
    {
        if(instance == null)
            instance = new DeviceMappingCache();
        return instance;
    }

    /**
     * Returns the number of mappings loaded from the store and written to the file. It returns 0
     * when no store is configured, when loadMappings returns null, or when any step fails.
     */
    public int saveCache()
    {
        int addrCount = 0;
        ObjectOutputStream objectoutputstream = null;

        try
        {
            if(storage == null)
                storage = StorageFactory.getInstance().createStorage();

            if(storage == null)
                // No AdminTaskRunner store configured
                return addrCount;

            Hashtable newMappingCache = storage.loadMappings(serverMappings);
            if(newMappingCache != null)
            {
                // The file is written before local devices are merged, so the file and the
                // returned count hold only store mappings; the constructor restores from this
                // file.
                objectoutputstream = new ObjectOutputStream(new FileOutputStream(IPProxyServiceApplication.getRootPath()+mappingsCacheFile));
                objectoutputstream.writeObject(newMappingCache);
                objectoutputstream.flush();

                addrCount = newMappingCache.size();

                // Simulator and temporary devices are layered on top, replacing store entries with
                // equal keys, so they stay in the indexes, in DeviceStorage and in the groups.
                newMappingCache.putAll(localDevices);

                rebuildIndexes(newMappingCache);

                DeviceStorage.refreshDeviceStorages(newMappingCache, "DeviceProperties");
                // Rebuild Group Directory
                GroupDirectory.getInstance().rebuild(newMappingCache.values());
            }
        }
        catch(IOException ex)
        {
            SharedLogger.log(4, "Ignoring error cannot save mappingcache file: " + ex.getMessage());
        }
        catch(Exception e)
        {
            SharedLogger.log(4, e.getMessage());
        }
        finally
        {
            if(objectoutputstream != null)
                try
                {
                    objectoutputstream.close();
                }
                catch(IOException exception1) { }
        }
        return addrCount;
    }

    /**
     * Clears and refills all three indexes from the record values. Every record with an email gets
     * an emailToPin entry; user-id entries exist only for records that carry one.
     */
    private void rebuildIndexes(Hashtable newMappingCache)
    {
        emailToPin.clear();
        emailToUserId.clear();
        pinToUserId.clear();

        for(Enumeration keysEnum = newMappingCache.keys(); keysEnum.hasMoreElements();)
        {
            DeviceRecord next = (DeviceRecord)newMappingCache.get(keysEnum.nextElement());
            String email = next.getEmail();
            String pin = next.getPin();

            String userId = next.getUserId();
            if(email != null)
            {
                // Hashtable rejects null values; records may have no userId
                if(userId != null)
                    emailToUserId.put(email, userId);
                emailToPin.put(email, pin);
            }
            if(userId != null)
                pinToUserId.put(pin, userId);
        }
    }

    /**
     * Adds one store record to the indexes without clearing them. Returns null when no store
     * exists; a failure is logged and whatever was loaded is returned.
     */
    public DeviceRecord loadDevice(String pin)
    {
        DeviceRecord record = null;
        try
        {
            if(storage == null)
                storage = StorageFactory.getInstance().createStorage();
            if(storage == null)
                return record;

            record = storage.loadDevice(serverMappings, pin);
            if(record != null)
            {
                emailToPin.put(record.getEmail(), record.getPin());
                emailToUserId.put(record.getEmail(), record.getUserId());
                pinToUserId.put(record.getPin(), record.getUserId());
            }
        }
        catch(Exception e)
        {
            SharedLogger.log(4, e.getMessage());
        }
        return record;
    }

    public GatewayRoute getServerMapping(String group)
    {
        return (GatewayRoute)serverMappings.get(group);
    }

    public void refreshAllLists()
    {
        if(storage == null)
        {
            storage = StorageFactory.getInstance().createStorage();
            if(storage == null)
                // No AdminTaskRunner store configured
                return;
        }
        try
        {
            // Collections.synchronizedMap locks on the map itself, so holding that lock keeps
            // other callers from seeing the cache between clear and putAll.
            synchronized(listCache)
            {
                listCache.clear();
                listCache.putAll(storage.loadAllLists());
            }
        }
        catch(Exception e)
        {
            SharedLogger.log(4, e.getMessage());
        }
    }

    /**
     * List names are keyed in lower case, and the loaded list replaces any cached one. Without a
     * store nothing changes.
     */
    public void refreshList(String listName)
    {
        listName = listName.toLowerCase();
        if(storage == null)
        {
            storage = StorageFactory.getInstance().createStorage();
            if(storage == null)
                // No AdminTaskRunner store configured
                return;
        }
        try
        {
            listCache.put(listName, storage.loadList(listName));
        }
        catch(Exception e)
        {
            SharedLogger.log(4, e.getMessage());
        }
    }

    /**
     * A miss triggers one store load; the result is still null when no store is configured.
     */
    public List getList(String listName)
    {
        List list;
        listName = listName.toLowerCase();
        list = (List)listCache.get(listName);
        if(list == null)
        {
            refreshList(listName);
            list = (List)listCache.get(listName);
        }
        return list;
    }

    /**
     * The record exists only in localDevices and emailToPin. It reaches DeviceStorage and the
     * user-id indexes when a successful saveCache next merges localDevices.
     */
    public void addTemporaryDevice(String pin, String email)
    {
        // create temporary record of this device in the localDevices map
        String host = "";
        int port = -1;
        Object group = null;
        pin = pin.toLowerCase();
        email = email.toLowerCase();
        DeviceRecord record = new DeviceRecord("temporaryRecord", host, port, pin, email, null);
        localDevices.put(pin, record);

        // update email mapping
        emailToPin.put(email, pin);
    }

    /**
     * Known emails map directly. Otherwise an address starting with a digit is read as a decimal
     * PIN: "12345@host" gives hex 3039, padded to five digits as 03039 and prefixed, yielding
     * "2f003039". The part before '@' must parse as an int.
     */
    public String getPinForEmail(String email)
    {
        // attempt to convert an email to a device pin
        String pin = (String)emailToPin.get(email.toLowerCase());
        if(pin == null && Character.isDigit(email.charAt(0)))
        {
            // special case: the email begins with a digit, so treat the part
            // before '@' as a decimal PIN and build the hex PIN from it
            int index = email.indexOf('@');
            String pinBase10 = email.substring(0, index);
            String pinBase16 = Integer.toString(Integer.parseInt(pinBase10), 16);
            String zeroString = "2f0";
            int length = pinBase16.length();
            while(length < 5)
            {
                zeroString += '0'; // add padding
                length++;
            }
            zeroString += pinBase16;
            pin = zeroString.toLowerCase();
        }
        return pin;
    }

    /**
     * Consults only simulator and temporary devices, not DeviceStorage.
     */
    public String getLocalEmail(String pin)
    {
        pin = pin.toLowerCase();
        DeviceRecord record = (DeviceRecord)localDevices.get(pin);
        String email = null;
        if(record != null)
            email = record.getEmail();
        return email;
    }

    /**
     * Simulator and temporary devices, keyed by lower-case pin; saveCache merges them into every
     * saved mapping set.
     */
    private Hashtable localDevices;
    private Hashtable emailToPin;
    private Hashtable emailToUserId;
    private Hashtable pinToUserId;
    /**
     * Created by the first method that needs it. It stays null when StorageFactory returns null,
     * so each later call tries again.
     */
    private AdminTaskRunner storage = null;
    private Map listCache;

    /**
     * Gateway name to GatewayRoute. It is static so that addServerMapping works before the
     * instance exists, and it is passed to the store loaders.
     */
    private static Hashtable serverMappings = new Hashtable();
    private static DeviceMappingCache instance;
    private static final String simulatorPrefix = "simulator.";
    private static final String simulatorMdsPrefix = "simulatormds.";
    private static final String mappingsCacheFile = "mappingscache.bin";
}
