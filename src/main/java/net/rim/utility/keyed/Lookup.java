package net.rim.utility.keyed;

/**
 * A a lookup to find the current value for a key.
 * <b>Note:</b> The implementing Classes will ensure correctness of the return value.
 *
 */
public interface Lookup
{
    /**
     * A empty implementation of a Lookup
     */
    static final Lookup EMPTY = new NullLookup();

    /**
     * Find the value associated with this key.
     *
     * @param key the TypedKey that is to be found
     * @return the value associated with the given Key or null
     *         if no key can be found
     */
    public Object find(TypedKey key);

    /**
     * Find an by using a TypedKey.<br>
     * Same as find(), but will return a default value if nothing could
     * be found for a specific key.
     *
     * @param typedKey the TypedKey that is to be found
     * @param defaultValue the value to return if no key can be found
     * @return the value associated with the given key or defaultValue
     *         if no key can be found
     */
    public Object findOrDefault(TypedKey typedKey, Object defaultValue);

}
