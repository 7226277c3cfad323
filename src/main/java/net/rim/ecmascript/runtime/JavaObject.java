/*
 * Bridges Java objects into scripts and converts values in both directions. createInstance chooses
 * the wrapper for a Java object. member and putMember resolve a name on a Java class to a field or
 * a method, and requestFieldValue and notifyFieldChanged send script reads and writes through
 * them. fit scores a script value against a parameter type for overload choice, and toJava and
 * toValue do the conversions used by fields, methods and constructors.
 */
package net.rim.ecmascript.runtime;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * A Java object seen from a script: its public fields and methods are its fields.
 */
public class JavaObject extends ESObject
{
    protected Object _obj;

    JavaObject(Object obj)
    {
        super(Names.JavaObject);
        _obj = obj;
    }

    /**
     * The script object for a Java object: arrays and classes get their own kinds.
     */
    public static ESObject createInstance(Object obj) throws ThrownValue
    {
        if (obj == null)
            return null;
        if (obj instanceof Class)
            return new JavaClass((Class) obj);
        // short[] is tested before the general array cases so it gets its own wrapper. Other
        // Object[] arrays carry their element class, and the remaining primitive arrays get the
        // generic wrapper with their length.
        if (obj instanceof short[])
            return new JavaShortArray((short[]) obj);
        if (obj instanceof Object[])
            return new JavaObjectArray(new JavaClass(obj.getClass().getComponentType()), (Object[]) obj);
        if (obj.getClass().isArray())
            return new JavaArray(obj, java.lang.reflect.Array.getLength(obj));
        return new JavaObject(obj);
    }

    public Object getJavaObject()
    {
        return _obj;
    }

    /**
     * The public field or method id of cls, for instances or (when statics) for the class.
     */
    static long member(Class cls, String id, Object instance, boolean statics) throws ThrownValue
    {
        try
        {
            Field f = cls.getField(id);
            // Fields are tried before methods. A field of the wrong static-ness falls through to
            // the method search instead of failing.
            if (Modifier.isStatic(f.getModifiers()) == statics)
            {
                JavaField jf = f.getType() == short.class ? new JavaShortField(f) : new JavaField(f);
                return jf.getValue(instance);
            }
        }
        catch (NoSuchFieldException e)
        {
            // not a field
        }
        catch (IllegalAccessException e)
        {
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeNoJavaAccess), cls.getName(), id);
        }
        Method[] methods = cls.getMethods();
        for (int i = 0; i < methods.length; i++)
        {
            if (methods[i].getName().equals(id) && Modifier.isStatic(methods[i].getModifiers()) == statics)
            {
                return Value.makeObjectValue(new JavaOverloadedMethod(new JavaClass(cls), id).unOverload());
            }
        }
        // DEFAULT means there is no public member of that name, so the normal lookup goes on.
        return Value.DEFAULT;
    }

    static boolean putMember(Class cls, String id, Object instance, long value) throws ThrownValue
    {
        try
        {
            Field f = cls.getField(id);
            // Assignment does not check static-ness. A missing field returns false so that the
            // caller stores a script field instead.
            JavaField jf = f.getType() == short.class ? new JavaShortField(f) : new JavaField(f);
            jf.putValue(instance, value);
            return true;
        }
        catch (NoSuchFieldException e)
        {
            return false;
        }
        catch (IllegalAccessException e)
        {
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeNoJavaAccess), cls.getName(), id);
        }
    }

    public long requestFieldValue(String id) throws ThrownValue
    {
        // A field already on the script object shadows the Java member: DEFAULT hands the read
        // back to the normal lookup. Only instance members are offered here.
        if (ownField(id) != null || _obj == null)
            return Value.DEFAULT;
        return member(_obj.getClass(), id, _obj, false);
    }

    public boolean notifyFieldChanged(String id, long value) throws ThrownValue
    {
        // Returns false once a public Java field has taken the value. It returns true when there
        // is no such field or no wrapped object, which lets the assignment land on the script
        // object.
        return _obj == null || !putMember(_obj.getClass(), id, _obj, value);
    }

    long defaultValue(int hint) throws ThrownValue
    {
        // Numbers become script numbers only under the number hint. Otherwise, like other objects,
        // they become their string, and a null wrapped object gives "null".
        if (hint == Convert.HINT_NUMBER && _obj instanceof Number)
            return Value.makeDoubleValue(((Number) _obj).doubleValue());
        if (_obj instanceof Boolean)
            return Value.makeBooleanValue(((Boolean) _obj).booleanValue());
        return Value.makeStringValue(String.valueOf(_obj));
    }

    // Conversions //////////////////////////////////////////////////////////

    /**
     * How well a value fits a Java type: 0 not at all, higher is better.
     */
    static int fit(long value, Class type)
    {
        // findOverload sums these scores over the parameters, so 3 marks an exact kind, 2 an
        // acceptable conversion and 1 a last resort. For the integer value 5: int or double scores
        // 3, long or Integer scores 2, Object or String scores 1, and boolean scores 0.
        int t = Value.getType(value);
        ESObject o = Value.getObjectValue(value);
        // A wrapped Java object fits only types it is an instance of, whatever the type is.
        if (o instanceof JavaObject)
        {
            return type.isInstance(((JavaObject) o).getJavaObject()) ? 3 : 0;
        }
        if (type == String.class)
            return t == Value.STRING ? 3 : 1;
        if (type.isPrimitive())
        {
            if (type == boolean.class)
                return t == Value.BOOLEAN ? 3 : 0;
            if (type == char.class)
                return t == Value.STRING ? 2 : t == Value.INTEGER ? 1 : 0;
            return t == Value.INTEGER || t == Value.DOUBLE ? (type == int.class || type == double.class ? 3 : 2) : 0;
        }
        // null and undefined fit any non-primitive type except String, which has already answered
        // 1 above.
        if (t == Value.NULL_TYPE || t == Value.UNDEFINED_TYPE)
            return 2;
        if (type == Object.class)
            return 1;
        if (type == Boolean.class)
            return t == Value.BOOLEAN ? 2 : 0;
        if (Number.class.isAssignableFrom(type) || type == Number.class)
            return t == Value.INTEGER || t == Value.DOUBLE ? 2 : 0;
        return 0;
    }

    /**
     * A script value as a Java value of the given type.
     */
    static Object toJava(long value, Class type) throws ThrownValue
    {
        int t = Value.getType(value);
        ESObject o = Value.getObjectValue(value);
        // Wrapped Java objects are passed through unchanged, without checking the target type.
        if (o instanceof JavaObject)
            return ((JavaObject) o).getJavaObject();
        if (type == boolean.class || type == Boolean.class)
            return Boolean.valueOf(Convert.toBoolean(value));
        if (type == char.class || type == Character.class)
        {
            if (t == Value.STRING)
            {
                String s = Value.getStringValue(value);
                // A string gives its first character and the empty string gives char 0; for
                // example, "abc" gives 'a'. Other values go through a 32-bit integer conversion.
                return new Character(s.length() == 0 ? 0 : s.charAt(0));
            }
            return new Character((char) Convert.toInt32(value));
        }
        if (type == int.class || type == Integer.class)
            return new Integer(Convert.toInt32(value));
        if (type == long.class || type == Long.class)
            return new Long((long) Convert.toInteger(value));
        if (type == short.class || type == Short.class)
            return new Short((short) Convert.toInt32(value));
        if (type == byte.class || type == Byte.class)
            return new Byte((byte) Convert.toInt32(value));
        if (type == float.class || type == Float.class)
            return new Float((float) Convert.toDouble(value));
        if (type == double.class || type == Double.class || type == Number.class)
            return new Double(Convert.toDouble(value));
        if (t == Value.NULL_TYPE || t == Value.UNDEFINED_TYPE)
            return null;
        if (type == String.class)
            return Convert.toString(value);
        // For Object and other reference targets the script value's own kind decides: numbers
        // become Double, and a plain script object is passed as the ESObject only when the target
        // is Object.
        switch (t)
        {
        case Value.STRING:
            return Value.getStringValue(value);
        case Value.BOOLEAN:
            return Boolean.valueOf(Convert.toBoolean(value));
        case Value.INTEGER:
        case Value.DOUBLE:
            return new Double(Convert.toDouble(value));
        default:
            if (type == Object.class)
                return o;
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeCantConvertESObjectToJava));
        }
    }

    /**
     * A Java value as a script value.
     */
    static long toValue(Object obj) throws ThrownValue
    {
        // Every Java number becomes a double value, which makeDoubleValue stores as an int when it
        // is whole. A Character becomes a one-character string.
        if (obj == null)
            return Value.NULL;
        if (obj instanceof String)
            return Value.makeStringValue((String) obj);
        if (obj instanceof Boolean)
            return Value.makeBooleanValue(((Boolean) obj).booleanValue());
        if (obj instanceof Character)
            return Value.makeStringValue(obj.toString());
        if (obj instanceof Number)
            return Value.makeDoubleValue(((Number) obj).doubleValue());
        if (obj instanceof ESObject)
            return Value.makeObjectValue((ESObject) obj);
        return Value.makeObjectValue(createInstance(obj));
    }
}
