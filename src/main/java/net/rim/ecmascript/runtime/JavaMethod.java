/*
 * Wraps one reflected public method as a script function. A call takes the Java receiver from the
 * script this value, converts the arguments to the declared parameter types, invokes the method
 * and converts the result back. Java exceptions raised by the method become script throws.
 */
package net.rim.ecmascript.runtime;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * One public method of a Java class.
 */
class JavaMethod extends HostFunction
{
    private Method _method;

    JavaMethod(Method method)
    {
        super(Names.JavaMethod, method.getName(), method.getParameterTypes().length);
        _method = method;
    }

    Class[] getParameterTypes()
    {
        return _method.getParameterTypes();
    }

    public long run() throws ThrownValue
    {
        // Static methods keep a null target. An instance method needs a this that wraps a Java
        // object, or the call is a TypeError.
        Object target = null;
        if (!Modifier.isStatic(_method.getModifiers()))
        {
            ESObject thiz = getThis();
            if (!(thiz instanceof JavaObject))
                throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), getName());
            target = ((JavaObject) thiz).getJavaObject();
        }
        Object[] args = JavaOverloadedCallable.arguments(this, _method.getParameterTypes());
        try
        {
            // A void method returns null here, which toValue turns into the script null.
            return JavaObject.toValue(_method.invoke(target, args));
        }
        catch (IllegalAccessException e)
        {
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeNoJavaAccess), _method.getDeclaringClass().getName(), getName());
        }
        catch (InvocationTargetException e)
        {
            throw JavaOverloadedCallable.thrown(e.getTargetException());
        }
    }
}
