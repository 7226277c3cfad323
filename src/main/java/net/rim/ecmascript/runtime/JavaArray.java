/*
 * Exposes a Java array to scripts through reflection. A "length" field reports the fixed length,
 * and numeric keys or numeric-string keys read and write elements through java.lang.reflect.Array.
 * Values are converted by JavaObject's toValue and toJava, and every index is range-checked by
 * toIndex. Non-index keys fall through to the JavaObject behaviour or are left unhandled.
 */
package net.rim.ecmascript.runtime;

import java.lang.reflect.Array;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * A Java array seen from a script: numbered elements and a length.
 */
class JavaArray extends JavaObject
{
    protected int _length;

    JavaArray(Object array, int length) throws ThrownValue
    {
        super(array);
        setObjectClass(Names.JavaArray);
        _length = length;
    }

    /**
     * The index an element key stands for, checked against length.
     */
    static int toIndex(long element, int length) throws ThrownValue
    {
        // The key must be a whole number in 0..length-1. Example with length 3: 2 gives 2, but 2.5
        // (since (int) 2.5 is 2), -1 and 3 each raise a RangeError that names the key.
        double d = Convert.toDouble(element);
        if (d != (int) d || d < 0 || d >= length)
            throw ThrownValue.rangeError(Resources.getString(J2SEConstants.runtimeBadArrayIndex), Convert.toString(element));
        return (int) d;
    }

    private static boolean isIndex(long element)
    {
        // A number of any value counts as an index here, and toIndex range-checks it later; a
        // string counts only if ESArray.arrayIndex accepts it.
        return Value.isNumber(element)
               || (Value.getType(element) == Value.STRING && ESArray.arrayIndex(Value.getStringValue(element)) >= 0);
    }

    public long requestFieldValue(String id) throws ThrownValue
    {
        if (id.equals(Names.length))
            return Value.makeIntegerValue(_length);
        if (ESArray.arrayIndex(id) >= 0)
        {
            try
            {
                // This signature only declares ThrownValue, so the two other checked exceptions
                // from requestElementValue are turned into undefined.
                return requestElementValue(Value.makeStringValue(id));
            }
            catch (BuildArgumentsException e)
            {
                return Value.UNDEFINED;
            }
            catch (GetFunctionLengthException e)
            {
                return Value.UNDEFINED;
            }
        }
        return super.requestFieldValue(id);
    }

    public long requestElementValue(long element) throws ThrownValue, BuildArgumentsException, GetFunctionLengthException
    {
        // Value.DEFAULT for non-index keys means this object does not supply the value.
        if (!isIndex(element))
            return Value.DEFAULT;
        return toValue(Array.get(_obj, toIndex(element, _length)));
    }

    public boolean notifyElementChanged(long element, long value) throws ThrownValue
    {
        if (!isIndex(element))
            return false;
        // The script value is converted to the array's component type before it is stored; false
        // above means the key was not an element.
        Array.set(_obj, toIndex(element, _length), toJava(value, _obj.getClass().getComponentType()));
        return true;
    }
}
