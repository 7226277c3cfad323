/*
 * Wraps a Java string as a String object whose length property comes from the string itself. Reads
 * of length return the string's length, its attributes report it read-only and non-enumerable, and
 * writes to it are silently dropped. All other properties use ordinary object storage.
 */
package net.rim.ecmascript.runtime;

/**
 * A String object.
 */
class ESString extends ESObject
{
    private String _value;

    ESString(String value)
    {
        super(Names.String, GlobalObject.getInstance().stringPrototype);
        _value = value;
    }

    ESString(String value, boolean isPrototype)
    {
        super(Names.String, null, isPrototype);
        _value = value;
    }

    String getValue()
    {
        return _value;
    }

    long getOwnProperty(String name) throws ThrownValue
    {
        if (name.equals(Names.length))
            return Value.makeIntegerValue(_value.length());
        return super.getOwnProperty(name);
    }

    public int getAttributes(String name)
    {
        if (name.equals(Names.length))
            return DontEnum | DontDelete | ReadOnly;
        return super.getAttributes(name);
    }

    public void putField(String name, long value) throws ThrownValue
    {
        if (!name.equals(Names.length))
            super.putField(name, value);
    }
}
