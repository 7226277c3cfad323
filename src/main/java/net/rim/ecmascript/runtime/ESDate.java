/*
 * Holds a Date object's time value as a double that getValue and setValue read and write.
 * defaultValue swaps a missing hint for the string hint and then hands off to the usual
 * conversion.
 */
package net.rim.ecmascript.runtime;

/**
 * A Date object: a time value in milliseconds since 1970 UTC, NaN when invalid.
 */
class ESDate extends ESObject
{
    private double _value;

    ESDate(double value)
    {
        super(Names.Date, GlobalObject.getInstance().datePrototype);
        _value = value;
    }

    ESDate(double value, boolean isPrototype)
    {
        super(Names.Date, null, isPrototype);
        _value = value;
    }

    double getValue()
    {
        return _value;
    }

    void setValue(double value)
    {
        _value = value;
    }

    /**
     * Dates convert to strings first (ES3 section 8.6.2.6).
     */
    long defaultValue(int hint) throws ThrownValue
    {
        return super.defaultValue(hint == Convert.HINT_NONE ? Convert.HINT_STRING : hint);
    }
}
