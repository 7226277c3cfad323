/*
 * Represents a Java class as a callable script function. Its static fields and methods are looked
 * up on demand through JavaObject.member and JavaObject.putMember. Calling or constructing it goes
 * through a JavaOverloadedConstructor for the class name, run by the current global object as a
 * constructor call. The static construct builds a java.lang.reflect.Proxy for an interface, and
 * each interface method is routed to the script function with the same name on an overrides
 * object, with arguments and results converted by JavaObject.toValue and toJava.
 */
package net.rim.ecmascript.runtime;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * A Java class seen from a script: its static fields and methods are its fields, and calling or
 * constructing it runs one of its constructors.
 */
class JavaClass extends HostFunction
{
    private Class _cls;

    JavaClass(Class cls)
    {
        super(Names.JavaClass, cls.getName(), 0);
        _cls = cls;
    }

    Class getJavaClass()
    {
        return _cls;
    }

    public long requestFieldValue(String id) throws ThrownValue, BuildArgumentsException, GetFunctionLengthException
    {
        // Fields set on this object itself take priority: Value.DEFAULT tells the caller to use
        // the normal own-field lookup. Otherwise a static member of the class is tried (no
        // instance, so null), and then the inherited lookup.
        if (ownField(id) != null)
            return Value.DEFAULT;
        long v = JavaObject.member(_cls, id, null, true);
        return v != Value.DEFAULT ? v : super.requestFieldValue(id);
    }

    public boolean notifyFieldChanged(String id, long value) throws ThrownValue
    {
        // Returns the negation of putMember, so a successful store to a static member reports
        // false and a failed one reports true.
        return !JavaObject.putMember(_cls, id, null, value);
    }

    public long run() throws ThrownValue
    {
        // Plain calls and new both end up here, and both run a constructor of the class with the
        // same parameter window. This needs a current global object, because getInstance() is
        // dereferenced without a null check.
        JavaOverloadedConstructor c = new JavaOverloadedConstructor(this, _cls.getName());
        return GlobalObject.getInstance().callConstructor(c, null, _parmArray, _firstParm, _numParms);
    }

    /**
     * A JavaClass converts to the string "[JavaClass name]" whatever the hint.
     */
    long defaultValue(int hint)
    {
        return Value.makeStringValue("[JavaClass " + _cls.getName() + "]");
    }

    /**
     * new Interface() { name: function ... }: a Java object of the interface whose methods run the
     * functions of the overrides object.
     */
    static long construct(long classValue, long[] parms, int first, int num, long overrides) throws ThrownValue
    {
        ESObject o = Value.getObjectValue(classValue);
        // Only a JavaClass that wraps an interface is accepted; anything else raises a TypeError.
        // Constructor arguments are not allowed, because the overrides object supplies all
        // behaviour.
        if (!(o instanceof JavaClass) || !((JavaClass) o).getJavaClass().isInterface())
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeJavaAdapterNeedsJavaClassOrInterface));
        if (num != 0)
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeJavaInterfaceConstructorCantHaveParms));
        Class cls = ((JavaClass) o).getJavaClass();
        // methods is final so that the anonymous handler can capture it; it stays the this value
        // of every method call on the proxy.
        final ESObject methods = Convert.toObject(overrides);
        Object proxy = Proxy.newProxyInstance(cls.getClassLoader(), new Class[] { cls }, new InvocationHandler()
            {
                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
                {
                    // The script function is looked up by the Java method's interned name on every
                    // call, so later changes to the overrides object also change the proxy's
                    // behaviour. Overloads with the same name share one function.
                    ESFunction f = Value.checkIfFunctionValue(methods.getField(method.getName().intern()));
                    if (f == null)
                    {
                        // When the overrides object has no such function, toString, hashCode and
                        // equals fall back to identity-based defaults; any other method raises
                        // AbstractMethodError with the method name put into both placeholders of
                        // the message.
                        if (method.getName().equals("toString") && (args == null || args.length == 0))
                            return "[JavaAdapter " + method.getDeclaringClass().getName() + "]";
                        if (method.getName().equals("hashCode") && (args == null || args.length == 0))
                            return new Integer(System.identityHashCode(proxy));
                        if (method.getName().equals("equals") && args != null && args.length == 1)
                            return Boolean.valueOf(proxy == args[0]);
                        throw new AbstractMethodError(Resources.getString(J2SEConstants.runtimeAbstractMethodError)
                                                      .replace("%1", method.getName()).replace("%2", method.getName()));
                    }
                    // A call with no arguments may pass a null array, so it is treated as zero
                    // arguments.
                    int n = args == null ? 0 : args.length;
                    long[] values = new long[n];
                    for (int i = 0; i < n; i++)
                        values[i] = JavaObject.toValue(args[i]);
                    long rc = Context.callFunction(f, methods, values, 0, n, false);
                    // Void methods discard the script's result; otherwise the result is converted
                    // to the declared Java return type.
                    if (method.getReturnType() == void.class)
                        return null;
                    return JavaObject.toJava(rc, method.getReturnType());
                }
            });
        // The proxy is wrapped with JavaObject.createInstance, so scripts see it like any other
        // Java object.
        return Value.makeObjectValue(JavaObject.createInstance(proxy));
    }
}
