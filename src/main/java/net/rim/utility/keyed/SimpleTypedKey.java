package net.rim.utility.keyed;

/**
 * A simple implementation for typed keys.
 */
class SimpleTypedKey implements TypedKey
{

    /**
     * The key used for this TypedKey
     */
    private final Object key;

    /**
     * The type of the target of this key
     */
    private final Class type;

    /**
     * Create a new SimpleTypedKey.
     *
     * @param key the value of the key
     * @param type the type of the target of this Key
     */
    public SimpleTypedKey(Object key, Class type) {
        this.key = key;
        this.type = type;
    }

    /* (non-Javadoc)
     * @see net.rim.utility.keyed.TypedKey#getKey()
     */
    @Override
    public Object getKey() {
        return this.key;
    }

    /* (non-Javadoc)
     * @see net.rim.utility.keyed.TypedKey#type()
     */
    @Override
    public Class type() {
        return this.type;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Only the key value is compared. The type plays no part, so keys with equal values and
        // different types are equal. The key must not be null, here or in hashCode.
        if (obj != null && obj instanceof TypedKey) {
            return this.key.equals(((TypedKey) obj).getKey());
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Hashes the key value alone, matching equals.
        return this.key.hashCode();
    }

}
