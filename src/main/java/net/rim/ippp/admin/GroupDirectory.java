/*
 * Indexes device records by group, so callers can find which MDS servers serve a group and which
 * local-server pins belong to it. DeviceMappingCache.saveCache fills it through rebuild. Every
 * method synchronizes on the singleton, so lookups wait while rebuild runs.
 */
package net.rim.ippp.admin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import net.rim.application.ipproxyservice.RimPublicProperties;

public class GroupDirectory
{

    public static synchronized GroupDirectory getInstance()
    {
        if(instance == null)
            instance = new GroupDirectory();
        return instance;
    }

    private GroupDirectory()
    {
        groupMdsNames = new HashMap();
        groupPins = new HashMap();
    }

    /**
     * The first character of groupSpec is skipped before the lookup. Returns a copy of the name
     * set, or null for an unknown group.
     */
    public synchronized List getMdsNames(String groupSpec)
    {
        HashSet mdsNames = (HashSet)groupMdsNames.get(groupSpec.substring(1));
        return mdsNames != null ? new ArrayList(mdsNames) : null;
    }

    /**
     * Returns the stored list itself, or null when the group has no local pins.
     */
    public synchronized List getPins(String groupSpec)
    {
        return (List)groupPins.get(groupSpec.substring(1));
    }

    public synchronized Collection getGroupKeys()
    {
        return groupMdsNames.keySet();
    }

    /**
     * Records without a group are skipped. Names are deduplicated per group, while pins are listed
     * only for records whose MDS name equals the local BESName.
     */
    public synchronized void rebuild(Collection deviceRecords)
    {
        groupMdsNames.clear();
        groupPins.clear();
        String localMdsName = RimPublicProperties.getInstance().getProperty("BESName");
        for(Iterator deviceRecordItr = deviceRecords.iterator(); deviceRecordItr.hasNext();)
        {
            DeviceRecord deviceRecord = (DeviceRecord)deviceRecordItr.next();
            String group = deviceRecord.getGroup();
            if(group != null)
            {
                String mdsName = deviceRecord.getMdsName();
                String pin = deviceRecord.getPin();
                if(groupMdsNames.get(group) == null)
                    groupMdsNames.put(group, new HashSet());
                ((HashSet)groupMdsNames.get(group)).add(mdsName);
                if(localMdsName.equals(mdsName))
                {
                    if(groupPins.get(group) == null)
                        groupPins.put(group, new ArrayList());
                    ((ArrayList)groupPins.get(group)).add(pin);
                }
            }
        }

    }

    private HashMap groupMdsNames;
    private HashMap groupPins;
    private static GroupDirectory instance = null;
}
