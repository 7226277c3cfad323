/*
 * Reads and writes one public Java field by reflection, converting between Java values and packed
 * script values on the way.
 */
package net.rim.ecmascript.runtime;

import java.lang.reflect.Field;

/**
 * A public field of a Java class; subclasses handle the primitive types that need narrowing.
 */
class JavaField
{
    protected Field _field;

    JavaField()
    {
    }

    JavaField(Field field)
    {
        _field = field;
    }

    /**
     * Get value from field
     */
    protected long getValue(Object instance) throws IllegalAccessException, ThrownValue
    {
        // For a static field the instance is ignored, so null is accepted.
        return JavaObject.toValue(_field.get(instance));
    }

    /**
     * Put value into field
     */
    protected void putValue(Object instance, long value) throws IllegalAccessException, ThrownValue
    {
        _field.set(instance, JavaObject.toJava(value, _field.getType()));
    }
}
