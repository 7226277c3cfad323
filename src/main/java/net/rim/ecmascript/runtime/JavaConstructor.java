/*
 * Wraps one reflected constructor as a callable script function. A call converts the current
 * script arguments to the constructor's parameter types, builds the Java object, and returns its
 * script wrapper. JavaOverloadedCallable supplies the argument conversion and the mapping of Java
 * exceptions, and picks this constructor by its parameter types when several are available.
 */
package net.rim.ecmascript.runtime;

import java.lang.reflect.InvocationTargetException;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * One public constructor of a Java class.
 */
class JavaConstructor extends HostFunction
{
    private java.lang.reflect.Constructor _constructor;

    JavaConstructor(java.lang.reflect.Constructor constructor)
    {
        super(Names.JavaConstructor, constructor.getName(), constructor.getParameterTypes().length);
        _constructor = constructor;
    }

    Class[] getParameterTypes()
    {
        return _constructor.getParameterTypes();
    }

    public long run() throws ThrownValue
    {
        // Arguments are converted before the try block, so a TypeError from conversion reaches the
        // caller unchanged.
        Object[] args = JavaOverloadedCallable.arguments(this, _constructor.getParameterTypes());
        try
        {
            return Value.makeObjectValue(JavaObject.createInstance(_constructor.newInstance(args)));
        }
        catch (InstantiationException e)
        {
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeNoClassAccess), _constructor.getName());
        }
        catch (IllegalAccessException e)
        {
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeNoClassAccess), _constructor.getName());
        }
        catch (InvocationTargetException e)
        {
            throw JavaOverloadedCallable.thrown(e.getTargetException());
        }
    }
}
