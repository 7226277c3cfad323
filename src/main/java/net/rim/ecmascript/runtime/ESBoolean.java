/*
 * Holds the primitive boolean behind a Boolean object; the second constructor builds one with no
 * prototype and takes an isPrototype flag.
 */
package net.rim.ecmascript.runtime;

/**
 * A Boolean object.
 */
class ESBoolean extends ESObject
{
    private boolean _value;

    ESBoolean(boolean value)
    {
        super(Names.Boolean, GlobalObject.getInstance().booleanPrototype);
        _value = value;
    }

    ESBoolean(boolean value, boolean isPrototype)
    {
        super(Names.Boolean, null, isPrototype);
        _value = value;
    }

    boolean getValue()
    {
        return _value;
    }
}
