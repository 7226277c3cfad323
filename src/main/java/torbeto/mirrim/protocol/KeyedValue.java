/*
 * Exposes a string key, read-only here, paired with a replaceable object value.
 */
package torbeto.mirrim.protocol;

public interface KeyedValue {
    Object getValue();

    String getKey();

    void setValue(Object value);
}
