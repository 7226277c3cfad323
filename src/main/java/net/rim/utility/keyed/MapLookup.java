package net.rim.utility.keyed;

import java.util.HashMap;
import java.util.Map;

/**
 * An implementation of the Lookup class using a Map internally.
 *
 */
public class MapLookup extends AbstractLookup
{

    /**
     * The actual map implementing the lookup functionality
     */
    private final Map map;

    public MapLookup()
    {
        this(new HashMap());
    }

    /**
     * The given map is used as is, so changes the caller makes to it later are seen by lookups.
     */
    public MapLookup(Map map)
    {
        this.map = map;
    }

    /* (non-Javadoc)
     * @see net.rim.utility.keyed.Lookup#findOrDefault(net.rim.utility.keyed.TypedKey, java.lang.Object)
     */
    @Override
    public Object findOrDefault(TypedKey typedKey, Object defaultValue)
    {
        Object obj = this.map.get(typedKey.getKey());
        // A missing key and a key stored with null both give defaultValue. A found value that is
        // not of typedKey.type() throws ClassCastException.
        return obj!=null?typedKey.type().cast(obj):defaultValue;
    }

    /**
     * Adds a value to the Lookup by storing it as a map entry.
     *
     * @param typedKey the key navigation to the target
     * @param target the actual target
     */
    public void put(TypedKey typedKey, Object target)
    {
        // Only the key value is stored, so putting an equal key with another type replaces this
        // entry.
        this.map.put(typedKey.getKey(), target);
    }

}
