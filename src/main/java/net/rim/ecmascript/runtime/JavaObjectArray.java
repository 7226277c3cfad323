package net.rim.ecmascript.runtime;

import java.lang.reflect.Array;

import net.rim.ecmascript.util.Resources;

/**
 * Array of Java Objects.
 */
class JavaObjectArray extends JavaArray
{
    private JavaClass _cls;

    /**
     * Construct array.
     */
    JavaObjectArray(JavaClass cls, Object[] array) throws ThrownValue
    {
        // The length is taken once from the Java array; a null array fails here with a
        // NullPointerException.
        super(array, array.length);
        _cls = cls;
    }

    /**
     * Construct array.
     */
    JavaObjectArray(JavaClass cls, int length) throws ThrownValue
    {
        // Array.newInstance gives the array the runtime element type of cls, so later stores are
        // checked against that type. A negative length throws NegativeArraySizeException.
        this(cls, (Object[]) Array.newInstance(cls.getJavaClass(), length));
    }

    /**
     * Store object in array.
     * @return -- true if stored value (always true here).
     */
    public boolean notifyElementChanged(long element, long value) throws ThrownValue
    {
        int index = toIndex(element, _length);

        switch (Value.getType(value)) {
        case 3:
            // Stored as null in the Java array.
            ((Object[]) _obj)[index] = null;
            return true;
        case 6:
            // If the Java object's class does not fit the array's element type,
            // ArrayStoreException is raised and control drops into the type error below.
            try {
                ((Object[]) _obj)[index] = ((JavaObject) Convert.checkIfObjectValue(value)).getJavaObject();
                return true;
            } catch (ArrayStoreException ase) {
                // Fall through
            }
        // Fall through
        default:
        // The message names the rejected value and the expected type, written as the class name
        // plus "[]".
        throw ThrownValue.typeError(Resources.getString(38),
                                    Convert.toString(value),
                                    _cls.getName() + "[]");
        }
    }

    /**
     * Fetch element from array.
     */
    public long requestElementValue(long element) throws ThrownValue, BuildArgumentsException, GetFunctionLengthException
    {
        return Value.makeObjectValue(JavaObject.createInstance(((Object[]) _obj)[toIndex(element, _length)]));
    }
}
