package net.rim.utility.keyed;

/**
 * A simple Factory for creating TypedKey objects.
 *
 */
public class KeyFactory2
{
    /**
     * Create a new key based on a "value" and a "type".
     * <b>Note:</b> All equality checks are done based on the value only. Setting
     * the type of an object incorrectly will lead to runtime failures. So only use
     * this method if you can guarantee that the same key will be of the same type
     * always.
     *
     * @param key the key value
     * @param type the type of the target of the key
     * @return a TypedKey with the given value and type
     */
    public static TypedKey of(Object key, Class type)
    {
        // The type is not checked here. A wrong type shows only when MapLookup casts a found value
        // and throws ClassCastException.
        return new SimpleTypedKey(key,type);
    }

}
