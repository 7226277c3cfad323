/*
 * Wraps a primitive double as a Number object; the two-argument constructor leaves the prototype
 * null so the Number prototype can set its own.
 */
package net.rim.ecmascript.runtime;

/**
 * A Number object.
 */
class ESNumber extends ESObject
{
    private double _value;

    ESNumber(double value)
    {
        super(Names.Number, GlobalObject.getInstance().numberPrototype);
        _value = value;
    }

    ESNumber(double value, boolean isPrototype)
    {
        super(Names.Number, null, isPrototype);
        _value = value;
    }

    double getValue()
    {
        return _value;
    }
}
