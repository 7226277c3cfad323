package net.rim.ippp.admin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.rim.utility.text.TextUtil;

/**
 * Non-enforcing bidirectional mapping utility class. No guarantees about returned value when multiple mappings ending
 * in same final value exist. String values are compared case-insensitively.
 * 
 */
public class BiMap {

    /**
     * String values are wrapped on both sides, so reverse lookups ignore case. Forward keys are
     * stored raw, so forward lookups are case-sensitive.
     */
    private final Map forward = new HashMap();
    private final Map reverse = new HashMap();

    /**
     * Insert a mapping in both directions. Null keys or values are ignored.
     * 
     * @param key
     *            key of the forward mapping
     * @param value
     *            value to be returned for a key, also key for the reverse mapping
     */
    public void put(Object key, Object value) {
        if (key == null || value == null) {
            return;
        }
        // Putting a value that is already present, ignoring case, replaces its reverse entry but
        // leaves the old forward entry. For example, after put("a","X") and put("b","x"), get("a")
        // returns "X" and get("x") returns "b".
        if (value instanceof String) {
            forward.put(key, new StringContainer((String) value));
            reverse.put(new StringContainer((String) value), key);
        } else {
            forward.put(key, value);
            reverse.put(value, key);
        }
    }

    /**
     * Get value for a key in forward or reverse direction.
     * 
     * @param key
     *            key of the mapping
     * @return value or null if not found
     */
    public Object get(Object key) {
        // The forward direction wins when a key exists in both directions.
        Object tempStoredValue = forward.get(key);
        if (tempStoredValue == null) {
            if (key instanceof String) {
                tempStoredValue = reverse.get(new StringContainer((String) key));
            } else {
                tempStoredValue = reverse.get(key);
            }
        }

        if ((tempStoredValue != null) && (tempStoredValue instanceof StringContainer)) {
            tempStoredValue = ((StringContainer) tempStoredValue).getValue();
        }
        return tempStoredValue;
    }

    /**
     * Get all values for the mapping or its inverse
     * 
     * @param reverse
     *            if true return inverse values
     * @return Collection of mapping values or their inverse
     */
    public Collection values(boolean reverse) {
        // Both collections are live views of the maps. Forward values that were Strings come back
        // as StringContainer objects, not Strings.
        if (reverse) {
            return this.reverse.values();
        } else {
            return forward.values();
        }

    }

    /**
     * Get all keys for the mapping or its inverse
     * 
     * @param reverse
     *            if true return inverse keys
     * @return Set of mapping keys or their inverse
     */
    public Set keys(boolean reverse) {
        if (reverse) {
            return this.reverse.keySet();
        } else {
            return this.forward.keySet();
        }

    }

    /**
     * true if either forward or reverse directions contain the given key.
     * 
     * @param key
     * @return true if this map contains the given key
     */
    public boolean containsKey(Object key) {
        // The forward check uses the raw key and is case-sensitive. Only the reverse check ignores
        // case.
        if (key instanceof String) {
            return (this.forward.containsKey(key) || this.reverse.containsKey(new StringContainer((String) key)));
        } else {
            return (this.forward.containsKey(key) || this.reverse.containsKey(key));
        }

    }

    /**
     * @return number of forward entries
     */
    public int size() {
        // The reverse map can be smaller than this when different keys share a value.
        return forward.size();
    }

    /**
     * equals and hashCode both ignore case, and they must agree for HashMap lookups to work.
     */
    private class StringContainer {
        private String value = null;

        public StringContainer(String s) {
            value = s;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof StringContainer) {
                return TextUtil.equalsIgnoreCaseLocale(value, ((StringContainer) obj).getValue());
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return TextUtil.hashCodeIgnoreCase(value);
        }

        public String getValue() {
            return value;
        }
    }
}
