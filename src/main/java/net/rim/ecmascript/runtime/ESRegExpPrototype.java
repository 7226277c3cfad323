/*
 * Defines the RegExp constructor and the methods on RegExp.prototype. The constructor either
 * passes an existing regular expression through, rebuilds a copy from its source and flags, or
 * compiles a new one from converted strings. Every prototype method first goes through thisRegExp
 * and then delegates to ESRegExp.exec or compile. flagsOf turns the stored global, ignoreCase and
 * multiline fields back into a flag string for copying and for toString.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * Internal representation for the javascript RegExp prototype object (ES3 section 15.10.6).
 */
class ESRegExpPrototype extends ESRegExp
{
    /**
     * RegExp(pattern, flags) and new RegExp(pattern, flags).
     */
    static class Constructor extends net.rim.ecmascript.runtime.Constructor
    {
        Constructor()
        {
            super(Names.RegExp, GlobalObject.getInstance().regExpPrototype, 2);
        }

        public long run() throws ThrownValue
        {
            long pattern = getParm(0);
            long flags = getParm(1);
            ESObject o = Value.getObjectValue(pattern);
            // With a RegExp as pattern, flags must be undefined or a TypeError is thrown. A plain
            // call returns that same object, while new builds a fresh copy with its own lastIndex
            // of zero.
            if (o instanceof ESRegExp)
            {
                if (Value.getType(flags) != Value.UNDEFINED_TYPE)
                    throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeBadRegExpConstructorCall));
                if (!calledAsConstructor())
                    return pattern;
                return Value.makeObjectValue(new ESRegExp(Convert.toString(o.getField(Names.source)), flagsOf(o)));
            }
            // An undefined pattern or flags value becomes the empty string, so RegExp() compiles
            // an empty pattern. Other values go through ToString, so new RegExp(12) has source
            // "12".
            String source = Value.getType(pattern) == Value.UNDEFINED_TYPE ? "" : Convert.toString(pattern);
            String f = Value.getType(flags) == Value.UNDEFINED_TYPE ? "" : Convert.toString(flags);
            return Value.makeObjectValue(new ESRegExp(source, f));
        }
    }

    /**
     * Letters always come out in g, i, m order, whatever order compile was given. For example,
     * flags "mg" give "gm".
     */
    static String flagsOf(ESObject o) throws ThrownValue
    {
        return (Convert.toBoolean(o.getField(Names.global)) ? "g" : "")
               + (Convert.toBoolean(o.getField(Names.ignoreCase)) ? "i" : "")
               + (Convert.toBoolean(o.getField(Names.multiline)) ? "m" : "");
    }

    ESRegExpPrototype()
    {
        super(true);
        setPrototype(GlobalObject.getInstance().objectPrototype);
    }

    static ESRegExp thisRegExp(HostFunction f) throws ThrownValue
    {
        // The prototype is an ESRegExp but has no compiled pattern, so it is rejected like any
        // other receiver.
        if (!(f.getThis() instanceof ESRegExp) || f.getThis() instanceof ESRegExpPrototype)
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), f.getName());
        return (ESRegExp) f.getThis();
    }

    void populate()
    {
        addField(Names.constructor, DontEnum, Value.makeObjectValue(GlobalObject.getInstance().regExpConstructor));

        addHostFunction(new HostFunction(Names.RegExp, Names.exec, 1)
            {
                public long run() throws ThrownValue
                {
                    return thisRegExp(this).exec(Convert.toString(getParm(0)));
                }
            });

        addHostFunction(new HostFunction(Names.RegExp, Names.test, 1)
            {
                public long run() throws ThrownValue
                {
                    // test runs the full exec, so on a global pattern it moves or resets lastIndex
                    // just as exec does.
                    return Value.makeBooleanValue(thisRegExp(this).exec(Convert.toString(getParm(0))) != Value.NULL);
                }
            });

        addHostFunction(new HostFunction(Names.RegExp, Names.toString)
            {
                public long run() throws ThrownValue
                {
                    ESRegExp r = thisRegExp(this);
                    // The stored source is placed between slashes unchanged.
                    return Value.makeStringValue("/" + Convert.toString(r.getField(Names.source)) + "/" + flagsOf(r));
                }
            });

        addHostFunction(new HostFunction(Names.RegExp, Names.compile, 2)
            {
                public long run() throws ThrownValue
                {
                    ESRegExp r = thisRegExp(this);
                    long flags = getParm(1);
                    // Unlike the constructor, the pattern goes through ToString even when
                    // undefined, and the same object is recompiled and returned. A failing compile
                    // throws before any field changes.
                    r.compile(Convert.toString(getParm(0)), Value.getType(flags) == Value.UNDEFINED_TYPE ? "" : Convert.toString(flags));
                    return Value.makeObjectValue(r);
                }
            });
    }
}
