/*
 * Builds the JavaScript Boolean prototype and constructor. The constructor converts its first
 * argument to a boolean and returns a new ESBoolean wrapper when called with new, or the bare
 * boolean otherwise. The prototype inherits from the Object prototype. populate adds a constructor
 * link plus toString and valueOf, and both raise a TypeError when this is not an ESBoolean.
 * Construction reads booleanPrototype and populate reads booleanConstructor from the global
 * object, so both must already be set.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * Internal representation for the javascript Boolean prototype object.
 */
class ESBooleanPrototype extends ESBoolean
{
    static class Constructor extends net.rim.ecmascript.runtime.Constructor
    {
      Constructor()
      {
            super("Boolean", GlobalObject.getInstance().booleanPrototype);
      }

        public long run()
        {
        boolean value = Convert.toBoolean(getParm(0));
            if (calledAsConstructor())
                return Value.makeObjectValue(new ESBoolean(value));
            else
                return Value.makeBooleanValue(value);
        }
    }

    ESBooleanPrototype()
    {
        super(false, true);

        setPrototype(GlobalObject.getInstance().objectPrototype);
    }

    void populate()
    {
        try
        {
        addField("constructor", 2, Value.makeObjectValue(GlobalObject.getInstance().booleanConstructor));

        // ES3: section 15.6.4.2
        addHostFunction(new HostFunction("String", "toString", 0)
            {
                public long run() throws ThrownValue
                {
                    try {
                        return Value.makeStringValue( ((ESBoolean) getThis()).getValue() ? "true" : "false" );
                    } catch(ClassCastException cce) {
                        // A ClassCastException means toString was applied to some other object,
                        // for example through call, and it becomes a TypeError that names the
                        // method.
                        throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), "toString");
                    }
                }
            });

        // ES3: section 15.6.4.3
        addHostFunction(new HostFunction("String", "valueOf", 0)
            {
                public long run() throws ThrownValue
                {
                    try {
                        return Value.makeBooleanValue(((ESBoolean) getThis()).getValue());
                    } catch(ClassCastException cce) {
                        throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), "valueOf");
                    }
                }
            });
        }
        catch (Throwable undeclared)
        {
            // rethrow never returns; the throw keyword is there only for the compiler, and the
            // original Throwable, checked or not, propagates unchanged.
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast to T is erased at run time, so it never fails and nothing gets wrapped.
        throw (T) thrown;
    }
}
