package net.rim.ippp.admin;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
* Auxiliary class to do bijective mappings between 2 objects. String values
* are matched without regard to case.
*/
public class BiMap {

    /**
     * String values are stored wrapped in CaseInsensitiveKey in both maps. Lookups by a value
     * therefore ignore case, while forward keys stay case-sensitive.
     */
    private final Map forward = new HashMap();
    private final Map reverse = new HashMap();

    /**
     * Maps key to value and value to key
     * Null is not a permissable value or key if setting
     * values via the methods below
     */
    public void put(Object key, Object value) {
        // if key or value is null then don't store
        if ((key == null) || (value == null)) {
            // Null is never stored, so a null from get() always means no mapping.
            return;
        }

        if (value instanceof String) {
            forward.put(key, new CaseInsensitiveKey((String) value));
            reverse.put(new CaseInsensitiveKey((String) value), key);
            return;
        }
        forward.put(key, value);
        reverse.put(value, key);
    }

    /**
     * Get object mapped to key, return null if no mapping found
     */
    public Object get(Object key) {
        // Tries the forward direction first, so a key present in both maps resolves forward.
        Object valObj = forward.get(key);
        if (valObj == null) {
            if (key instanceof String) {
                valObj = reverse.get(new CaseInsensitiveKey((String) key));
            } else {
                valObj = reverse.get(key);
            }
        }
        if (valObj == null) {
            return null;
        }
        if (valObj instanceof CaseInsensitiveKey) {
            // Unwraps, so callers get back the String as it was put.
            return ((CaseInsensitiveKey) valObj).getValue();
        }
        return valObj;
    }

    public Collection values(boolean doReverse) {
        if (doReverse) {
            // These views expose the CaseInsensitiveKey wrappers for String values, not the
            // Strings themselves.
            return (reverse.values());
        }

        return (forward.values());
    }

    public Set keys(boolean doReverse) {
        if (doReverse) {
            return (reverse.keySet());
        }

        return (forward.keySet());
    }

    public boolean containsKey(Object key) {
        // Return true if either map contains the key
        if (key instanceof String) {
            return forward.containsKey(key)
                || reverse.containsKey(new CaseInsensitiveKey((String) key));
        }
        return forward.containsKey(key) || reverse.containsKey(key);
    }

    public int size() {
        // Counts forward entries only.
        return (forward.size());
    }

    /**
     * Utility class for implementing case insensitive keys.
     */
    private final static class CaseInsensitiveKey {
        private String value = null;

        CaseInsensitiveKey(String value) {
            this.value = value;
        }

        /**
         * Same as String.equalsIgnoreCase
         */
        @Override
        public boolean equals(Object obj) {
            if ((obj instanceof CaseInsensitiveKey)) {
                return value.equalsIgnoreCase(((CaseInsensitiveKey) obj).getValue());
            }

            return false;
        }

        @Override
        public int hashCode() {
            // Lower-casing keeps the hash consistent with equalsIgnoreCase, so "Abc" and "ABC"
            // land in the same bucket.
            return value.toLowerCase().hashCode();
        }

        public String getValue() {
            return value;
        }
    }
}
