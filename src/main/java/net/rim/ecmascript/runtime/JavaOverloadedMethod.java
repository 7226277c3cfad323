package net.rim.ecmascript.runtime;

/**
 * Java multi-method
 */
class JavaOverloadedMethod extends JavaOverloadedCallable
{
    /**
     * Construct multi-method
     */
    JavaOverloadedMethod(JavaClass jc, String name)
    {
        super("JavaOverloadedMethod", jc, name, false);
    }

    /**
     * Find correct overloaded method and run it.
     */
    public long run() throws ThrownValue
    {
        JavaMethod method = (JavaMethod) findOverload();

        // Unlike the constructor case, the receiver from getThis() is passed on to the chosen
        // method.
        return GlobalObject.getInstance().callFunction(method, getThis(), _parmArray, _firstParm, _numParms);
    }

    /**
     * Return null if there are no overloads, the single overload if there is
     * only one, otherwise this.
     */
    HostFunction unOverload()
    {
        // Callers can skip overload resolution here: with one candidate the bare overload is
        // returned, and with none they get null.
        switch (getNumOverloads()) {
        case 0:
            return null;
        case 1:
            return getOverload(0);
        default:
            return this;
        }
    }
}
