/*
 * Resolves variable names by walking linked scope objects from the innermost outward. The global
 * object is the fallback target for assignments.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * One link of a scope chain: an object searched for names, then the links after it.
 */
class ScopeChain
{
    ScopeChain _next;
    ESObject _object;
    GlobalObject _global;

    ScopeChain(ScopeChain next, ESObject object, GlobalObject global)
    {
        _next = next;
        _object = object;
        _global = global;
    }

    /**
     * The first object on the chain that has the name, or null.
     */
    ESObject find(String name) throws ThrownValue
    {
        for (ScopeChain s = this; s != null; s = s._next)
        {
            if (s._object.hasField(name))
                return s._object;
        }
        return null;
    }

    long getName(String name) throws ThrownValue
    {
        for (ScopeChain s = this; s != null; s = s._next)
        {
            long v = s._object.lookupField(name);
            // DEFAULT means this object has no such name. Reaching the end of the chain without a
            // match is a ReferenceError.
            if (v != Value.DEFAULT)
                return v;
        }
        throw ThrownValue.referenceError(Resources.getString(J2SEConstants.runtimeNameIsNotDefined), name);
    }

    /**
     * Assigns to the object holding the name, or to the global object when none does.
     */
    void putName(String name, long value) throws ThrownValue
    {
        ESObject o = find(name);
        // Assigning to a name that no scope holds creates it on the global object, not on the
        // innermost scope.
        if (o == null)
            o = _global;
        o.putField(name, value);
    }
}
