/*
 * Process-wide registry, reached through getInstance, that records which statistic types are
 * enabled for each statistic name and the text value kept for each name and type pair. A pair's
 * key is the name followed by the decimal type code: name "Foo" with type 9 is stored in values
 * under "Foo9", and for type 9 also in labels. typesByName and namesByType index the same
 * registrations from both sides. collectStatistics registers the default types for a name it has
 * not seen yet, then appends StatisticsString entries to a shared vector.
 */
package net.rim.shared.service.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.rim.shared.service.admin.BidirectionalMap;
import net.rim.utility.IntArrayList;
import net.rim.utility.IntObjectHashMap;

public class StatisticsRegistry {

    private StatisticsRegistry() {
        values = new BidirectionalMap();
        typesByName = new Hashtable();
        namesByType = new IntObjectHashMap();
        statisticStrings = new Vector();
        labels = new HashMap();
    }

    public static StatisticsRegistry getInstance() {
        return instance;
    }

    /**
     * Registers types 0, 1, 2, 3, 6 and 9 in that order, each with a default value such as "Foo
     * MAX" for type 0.
     */
    private void registerDefaults(String objectName) {
        for (int index = 0; index < statTypes.size(); index++) {
            int type = statTypes.get(index);
            register(objectName, type, objectName + ' ' + AggregatorFactory.typeName(type));
        }

    }

    /**
     * Each call appends one entry per registered type that has a value, so collecting the same
     * name twice adds its entries twice. The list is looked up again after registerDefaults
     * because that call is what creates it.
     */
    public void collectStatistics(String statName) {
        IntArrayList typelist = (IntArrayList) typesByName.get(statName);
        if (typelist == null) {
            registerDefaults(statName);
            typelist = (IntArrayList) typesByName.get(statName);
        }
        if (typelist == null || typelist.isEmpty()) {
            return;
        }
        synchronized (typelist) {
            int size = typelist.size();
            for (int index = 0; index < size; index++) {
                int type = typelist.get(index);
                String key = statName + type;
                if (values.containsEither(key)) {
                    String value = (String) values.get(key);
                    StatisticsString string = new StatisticsString(statName, type, value);
                    statisticStrings.addElement(string);
                }
            }

        }
    }

    public void setLabel(String key, String value) {
        labels.put(key, value);
    }

    /**
     * Registering a type that a name already has overwrites its value but adds the type to the
     * name's list again, so getTypes can return it twice.
     */
    public void register(String name, int type, String defaultValue) {
        values.put(name + type, defaultValue);
        if (typesByName.containsKey(name)) {
            IntArrayList typelist = (IntArrayList) typesByName.get(name);
            synchronized (typelist) {
                typelist.add(type);
            }
        } else {
            IntArrayList typelist = new IntArrayList(4);
            typelist.add(type);
            typesByName.put(name, typelist);
        }
        if (namesByType.containsKey(type)) {
            Vector namelist = (Vector) namesByType.get(type);
            if (namelist == null) {
                namelist = new Vector();
            }
            namelist.addElement(name);
            namesByType.put(type, namelist);
        } else {
            Vector namelist = new Vector();
            namelist.addElement(name);
            namesByType.put(type, namelist);
        }
        if (type == 9) {
            labels.put(name + type, defaultValue);
        }
    }

    /**
     * Builds the same key as register, so getValueFor("Foo", 9) reads "Foo9".
     */
    public String getValueFor(String name, int type) {
        String typeStr = (new Integer(type)).toString();
        return (String) values.get(name + typeStr);
    }

    public String lookupValue(String key) {
        return (String) values.get(key);
    }

    public String getLabel(String statName) {
        return (String) labels.get(statName);
    }

    public String lookupValueByName(String statName) {
        return (String) values.get(statName);
    }

    public Vector getNamesByType(int type) {
        return (Vector) namesByType.get(type);
    }

    /**
     * Returns null for a name never registered; the array is built under the list's lock, the same
     * lock register takes while adding a type.
     */
    public int[] getTypes(String statName) {
        IntArrayList typelist = (IntArrayList) typesByName.get(statName);
        if (typelist != null) {
            int typearray[];
            synchronized (typelist) {
                typearray = typelist.toArray();
            }
            return typearray;
        } else {
            return null;
        }
    }

    /**
     * Returns the registry's own vector, so callers also see entries that collectStatistics
     * appends later.
     */
    public Vector getStatisticStrings() {
        return statisticStrings;
    }

    /**
     * One [name, type name, value] triple per entry in each name's type list, so types 4, 5, 7 and
     * 8 appear as "NOOP"; the order follows the Hashtable key set.
     */
    public List getMappings() {
        List result = new ArrayList();
        for (String name : (Set<String>) typesByName.keySet()) {
            IntArrayList typelist = (IntArrayList) typesByName.get(name);
            for (int index = 0; index < typelist.size(); index++) {
                int type = typelist.get(index);
                String typestr = AggregatorFactory.typeName(type);
                String value = getValueFor(name, type);
                String mapping[] = {
                    name, typestr, value
                };
                result.add(mapping);
            }

        }

        return result;
    }

    private static final StatisticsRegistry instance = new StatisticsRegistry();
    private static final IntArrayList statTypes = new IntArrayList(6);
    private BidirectionalMap values;
    private Hashtable typesByName;
    private IntObjectHashMap namesByType;
    private Vector statisticStrings;
    private Map labels;

    static {
        statTypes.add(0);
        statTypes.add(1);
        statTypes.add(2);
        statTypes.add(3);
        statTypes.add(6);
        statTypes.add(9);
    }
}
