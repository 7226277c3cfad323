/*
 * Exposes a Java short[] to scripts as an array: writes convert the script value to an integer and
 * narrow it to short, and reads widen the stored short back into an integer value.
 */
package net.rim.ecmascript.runtime;

/**
 * Array of Java shorts.
 */
class JavaShortArray extends JavaArray
{
    /**
     * Construct array.
     */
    JavaShortArray(short[] b) throws ThrownValue
    {
        super(b, b.length);
    }

    /**
     * Construct array.
     */
    JavaShortArray(int length) throws ThrownValue
    {
        // Java zero-fills the new array, so each element reads back as 0 until it is set.
        this(new short[length]);
    }

    /**
     * change element in array.
     */
    public boolean notifyElementChanged(long element, long value) throws ThrownValue
    {
        ((short[]) _obj)[toIndex(element, _length)] = (short) Convert.toInteger(value);
        // Always reports the store as done; the cast above keeps only the low 16 bits, so 70000 is
        // stored as 4464.
        return true;
    }

    /**
     * Fetch element from array.
     */
    public long requestElementValue(long element) throws ThrownValue, BuildArgumentsException, GetFunctionLengthException
    {
        return Value.makeIntegerValue(((short[]) _obj)[toIndex(element, _length)]);
    }
}
