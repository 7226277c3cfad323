/*
 * Uses the default constructor and keeps insertion order, with no removeEldestEntry override, so
 * entries are never dropped.
 */
package net.rim.utility;

import java.util.LinkedHashMap;

/**
 * A map with no size limit: the counterpart of <code>LRUMap</code> where no maximum is
 * configured, so no entry is ever evicted.
 */
public class UnboundedMap extends LinkedHashMap {

    private static final long serialVersionUID = 1L;

    public UnboundedMap() {
        super();
    }
}
