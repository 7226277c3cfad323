package net.rim.utility.keyed;

/**
 * A key that keeps the type of the value associated with it.
 *
 */
public interface TypedKey
{

    /**
     * Get a key value used on this TypedKey
     *
     * @return the value of the key
     */
    public Object getKey();

    /**
     * Get the type of the object represented by this key
     *
     * @return The type of value associated with this key
     */
    public Class type();

}
