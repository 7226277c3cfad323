package net.rim.utility.keyed;

/**
 * Indicates that no mapping can be found
 */
final class NullLookup implements Lookup
{

    /**
     * Nothing is ever mapped, so find always yields null and findOrDefault yields the given
     * default.
     */
    @Override
    public Object find(TypedKey tto) {
        return null;
    }

    @Override
    public Object findOrDefault(TypedKey tto, Object defaultValue) {
        return defaultValue;
    }
}
