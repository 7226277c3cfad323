package net.rim.utility;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A LRU or Least Recently Used map, used for LRU caches. Once it holds
 * more than <i>maxCapacity</i> mappings, it removes the least recently
 * used mapping from the map.
 * The effect is a cache of size <i>maxCapacity</i>.
 */
public class LRUMap extends LinkedHashMap {
    /**
     * Upper bound on size, at least 2, checked by every constructor.
     */
    private final int maxCapacity;

    private static final float defaultLoadFactor = 0.75f;

    private static final int defaultInitialCapacity = 16;

    public LRUMap(int initialCapacity, float loadFactor, int maxCapacity) {
        // Choose to sort on accessOrder, not insertion order
        super(initialCapacity, loadFactor, true);
        if (maxCapacity < 2) {
            throw new IllegalArgumentException(
                "Maximum capacity must be greater than one");
        }
        this.maxCapacity = maxCapacity;
    }

    public LRUMap(int initialCapacity, int maxCapacity) {
        // Choose to sort on accessOrder, not insertion order
        super(initialCapacity, defaultLoadFactor, true);
        if (maxCapacity < 2) {
            throw new IllegalArgumentException(
                "Maximum capacity must be greater than one");
        }
        this.maxCapacity = maxCapacity;
    }

    public LRUMap(int maxCapacity) {
        // Choose to sort on accessOrder, not insertion order
        super(defaultInitialCapacity, defaultLoadFactor, true);
        if (maxCapacity < 2) {
            throw new IllegalArgumentException(
                "Maximum capacity must be greater than one");
        }
        this.maxCapacity = maxCapacity;
    }

    public LRUMap(LRUMap map) {
        super(defaultInitialCapacity, defaultLoadFactor, true);
        if (map.getMaxCapacity() < 2) {
            throw new IllegalArgumentException(
                "Maximum capacity must be greater than one");
        }
        this.maxCapacity = map.getMaxCapacity();
        // Runs after maxCapacity is set because removeEldestEntry reads it on each insertion. The
        // source is iterated least recently used first, so its order carries over.
        putAll(map);
    }

    public int getMaxCapacity() {
        return maxCapacity;
    }

    /**
     * The copy gets the default initial capacity and load factor, not those of this map. Only the
     * maximum capacity and the entries carry over.
     */
    public Object clone() {
        LRUMap lruMap = new LRUMap(getMaxCapacity());
        Map map = (Map) super.clone();
        lruMap.putAll(map);
        return lruMap;
    }

    /**
     * Checked after each insertion, so at most one entry goes and the map never holds more than
     * maxCapacity. With maxCapacity 3, putting a fourth key drops the least recently used one.
     */
    public boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxCapacity;
    }

    public static void main(String[] args) {
        Map m = new LRUMap(3);
        // After adding three objects
        m.put("one", new Integer(1));
        m.put("two", new Integer(2));
        m.put("three", new Integer(3));
        System.out.println("Initial cache:");
        System.out.println(m.toString());
        // After adding a fourth object
        m.put("four", new Integer(4));
        System.out.println("After inserting 4");
        System.out.println(m.toString());
        // After accessing the second
        m.get("two");
        System.out.println("After accessing 2");
        System.out.println(m.toString());
        // and adding a new object
        m.put("five", new Integer(5));
        System.out.println("After inserting 5");
        System.out.println(m.toString());
    }
}
