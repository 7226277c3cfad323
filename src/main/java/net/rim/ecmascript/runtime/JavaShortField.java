package net.rim.ecmascript.runtime;

import java.lang.reflect.Field;

/**
 * Java field of type short.
 */
class JavaShortField extends JavaField
{
    /**
     * Create Java wrapper instance
     */
    JavaShortField(Field field)
    {
        _field = field;
    }

    /**
     * Get value from field
     */
    protected long getValue(Object instance) throws IllegalAccessException, ThrownValue
    {
        // Field.getShort ignores the instance argument when the field is static.
        return Value.makeIntegerValue(_field.getShort(instance));
    }

    /**
     * Put value into field
     */
    protected void putValue(Object instance, long value) throws IllegalAccessException, ThrownValue
    {
        // The cast keeps only the low 16 bits, so 40000 is written as -25536.
        _field.setShort(instance, (short) Convert.toInteger(value));
    }
}
