/*
 * Serializable carrier for a command's outcome: a target string plus two key/value maps, data and
 * options. Each map is created only when a value is first set, and each getter returns null or
 * false while its map is absent, so callers need not check first. merge copies another result's
 * entries into this one, and the other result's values win on shared keys.
 */
package net.rim.ippp.command;

import java.io.Serializable;
import java.util.HashMap;

public class CommandResult implements Serializable {
    private HashMap data;
    private HashMap options;
    public String target;

    public void setData(String key, Object value) {
        if (data == null)
            data = new HashMap();
        data.put(key, value);
    }

    public void setOption(String key, Object value) {
        if (options == null)
            options = new HashMap();
        options.put(key, value);
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String newTarget) {
        target = newTarget;
    }

    public Object getData(String key) {
        return data != null ? data.get(key) : null;
    }

    public Object getOption(String key) {
        return options != null ? options.get(key) : null;
    }

    /**
     * Returns the internal map itself rather than a copy, so it is null until data is set or a map
     * is assigned.
     */
    public HashMap getDataMap() {
        return data;
    }

    /**
     * A side whose map is null or empty is skipped, so merging an empty result allocates nothing
     * here.
     */
    public void merge(CommandResult other) {
        if (other.hasAnyData()) {
            if (data == null)
                data = new HashMap();
            data.putAll(other.getDataMap());
        }
        if (other.hasAnyOption()) {
            if (options == null)
                options = new HashMap();
            options.putAll(other.getOptionMap());
        }
    }

    public void setDataMap(HashMap map) {
        data = map;
    }

    public HashMap getOptionMap() {
        return options;
    }

    public void setOptionMap(HashMap map) {
        options = map;
    }

    public boolean hasData(String key) {
        return data != null ? data.containsKey(key) : false;
    }

    public boolean hasAnyData() {
        return data != null ? data.size() != 0 : false;
    }

    public boolean hasAnyOption() {
        return options != null ? options.size() != 0 : false;
    }
}
