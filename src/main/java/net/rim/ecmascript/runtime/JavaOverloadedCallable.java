/*
 * Collects every public constructor, or every public method of one name, of a Java class and
 * chooses among them at call time. findOverload scores each candidate of the right arity with
 * JavaObject.fit over the current arguments and keeps the best. The chosen JavaMethod or
 * JavaConstructor then uses arguments to convert its parameters and thrown to turn a Java
 * exception into a script throw.
 */
package net.rim.ecmascript.runtime;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Vector;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * The methods (or constructors) of one name of a Java class; a call runs the one whose
 * parameters fit the arguments best.
 */
abstract class JavaOverloadedCallable extends HostFunction
{
    private Vector _overloads = new Vector();
    private String _name;

    JavaOverloadedCallable(String className, JavaClass jc, String name, boolean constructors)
    {
        // The function reports 0 parameters, whatever its overloads declare.
        super(className, name, 0);
        _name = name;
        Class cls = jc.getJavaClass();
        if (constructors)
        {
            java.lang.reflect.Constructor[] c = cls.getConstructors();
            for (int i = 0; i < c.length; i++)
                _overloads.addElement(new JavaConstructor(c[i]));
        }
        else
        {
            Method[] m = cls.getMethods();
            for (int i = 0; i < m.length; i++)
                if (m[i].getName().equals(name))
                    _overloads.addElement(new JavaMethod(m[i]));
        }
    }

    int getNumOverloads()
    {
        return _overloads.size();
    }

    HostFunction getOverload(int i)
    {
        return (HostFunction) _overloads.elementAt(i);
    }

    private static Class[] parameterTypes(HostFunction f)
    {
        return f instanceof JavaMethod ? ((JavaMethod) f).getParameterTypes() : ((JavaConstructor) f).getParameterTypes();
    }

    /**
     * The overload whose parameters fit the current arguments best.
     */
    HostFunction findOverload() throws ThrownValue
    {
        HostFunction best = null;
        int bestScore = -1;
        for (int i = 0; i < _overloads.size(); i++)
        {
            HostFunction f = getOverload(i);
            Class[] types = parameterTypes(f);
            // Only overloads whose parameter count equals the number of arguments passed are
            // considered.
            if (types.length != _numParms)
                continue;
            int score = 0;
            for (int p = 0; p < types.length && score >= 0; p++)
            {
                int fit = JavaObject.fit(_parmArray[_firstParm + p], types[p]);
                // One unfitting argument sets the score to -1 and stops the loop, which rules the
                // overload out. For example, for f(5), f(int) scores 3 and f(String) scores 1, so
                // f(int) wins. Because the comparison below is strict, a tie keeps the overload
                // met first.
                score = fit == 0 ? -1 : score + fit;
            }
            if (score > bestScore)
            {
                best = f;
                bestScore = score;
            }
        }
        // This is also the error when overloads of the right arity exist but none of them fits the
        // arguments.
        if (best == null)
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeWrongNumberOfArguments), _name);
        return best;
    }

    /**
     * The arguments of the current call as Java values of the given types.
     */
    static Object[] arguments(HostFunction f, Class[] types) throws ThrownValue
    {
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++)
            args[i] = JavaObject.toJava(f.getParm(i), types[i]);
        return args;
    }

    /**
     * A Java exception thrown through a script as the Java object.
     */
    static ThrownValue thrown(Throwable t)
    {
        // Java Errors propagate as Java errors, not as script values. Other throwables are wrapped
        // as Java objects, and a failure while wrapping is returned in their place.
        if (t instanceof Error)
            throw (Error) t;
        try
        {
            return new ThrownValue(Value.makeObjectValue(JavaObject.createInstance(t)));
        }
        catch (ThrownValue tv)
        {
            return tv;
        }
    }
}
