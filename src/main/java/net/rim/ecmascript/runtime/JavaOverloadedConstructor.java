/*
 * Presents a Java class's overloaded constructors as one callable: run resolves the call to one
 * constructor through findOverload, then hands it the stored argument slice to construct the
 * object.
 */
package net.rim.ecmascript.runtime;

/**
 * Multi-constructor
 */
class JavaOverloadedConstructor extends JavaOverloadedCallable
{
    /**
     * Construct multi-constructor
     */
    JavaOverloadedConstructor(JavaClass jc, String name)
    {
        super("JavaOverloadedConstructor", jc, name, true);
    }

    /**
     * Run after resolution of overloading to concrete constructor.
     */
    public long run() throws ThrownValue
    {
        JavaConstructor constructor = (JavaConstructor) findOverload();

        // Passes null where JavaOverloadedMethod passes getThis(), so no receiver object goes to
        // the call.
        return GlobalObject.getInstance().callConstructor(constructor, null, _parmArray, _firstParm, _numParms);
    }
}
