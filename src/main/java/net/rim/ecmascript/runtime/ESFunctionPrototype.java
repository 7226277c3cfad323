package net.rim.ecmascript.runtime;

import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * Internal representation for the javascript Function prototype object.
 */
class ESFunctionPrototype extends HostFunction
{
    static class Constructor extends net.rim.ecmascript.runtime.Constructor
    {
      Constructor()
      {
            super("Function", GlobalObject.getInstance().functionPrototype);
      }

        /**
         * Joins all arguments into one function source string and compiles it. The last argument
         * is the body and the others are parameter names. For example, ("a", "b", "return a+b")
         * gives nParms = 3: the loop appends "a,", line 327 appends "b", and the body follows,
         * giving "function anonymous(a,b) {return a+b}". With one argument there are no
         * parameters, and with none the result is "function anonymous() {}".
         */
        public long run() throws ThrownValue
        {
            // ES3: section 15.3.2.1

            // Create source text and join it.
            StringBuffer fd = new StringBuffer();

            // Version 120 gets an unnamed function, others are named "anonymous".
            if (getVersion() == 120)
            {
                fd.append("function (");
            }
            else
            {
                fd.append("function anonymous(");
            }

            int i = 0;
            int nParms = getNumParms();

            // Every parameter except the last one gets a trailing comma.
            for ( ; i < nParms - 2; ++i)
            {
                fd.append(Convert.toString(getParm(i)));
                fd.append(",");
            }

            // The last parameter is written without a comma. This runs only when at least two
            // arguments exist.
            if (i < nParms - 1)
                fd.append(Convert.toString(getParm(i++)));

            fd.append(") {");
            // The final argument, if any, is the body.
            if (i < nParms)
                fd.append(Convert.toString(getParm(i)));
            fd.append("}");

            // Compile it
            GlobalObject global = getGlobalInstance();
            CompiledScript code;
            try
            {
                code = new net.rim.ecmascript.compiler.Compiler(fd.toString(), getVersion(),
                                    global.debugOut,
                                    global.compilerFlags + 33554432).compile();
            }
            catch (CompileError ce)
            {
                // Per ES3, a compile failure here surfaces to script as a SyntaxError.
                throw ThrownValue.syntaxError(ce.toString());
            }

            // Done.
            return Value.makeObjectValue(new ESFunction(code, new ScopeChain(null, global, global)));
        }
    }

    /**
     * Per ES3, the Function prototype is itself callable, ignores its arguments and returns
     * undefined.
     */
    public long run()
    {
        return Value.UNDEFINED;
    }

    ESFunctionPrototype()
    {
        super("Function", "Function", 0, false, true);

        // Point prototype to the Object prototype
        setPrototype(GlobalObject.getInstance().objectPrototype);
    }

    // A bit of support code used by both call() and apply().
    static long callFunction(GlobalObject global, HostFunction hf, long[] callParms)
        throws ThrownValue
    {
        // Shared by call and apply. Both report an incompatible this as "call".
        ESFunction func;
        try
        {
            func = (ESFunction) hf.getThis();
        }
        catch(ClassCastException cce)
        {
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), "call");
        }

        // Get the this object
        long thisValue = hf.getParm(0);
        ESObject thiz;

        // See ES3: sections 15.3.4.3 and 15.3.4.4
        switch (Value.getType(thisValue))
        {
          // Null and undefined are converted to the global object.
          case 2:
          case 3:
            thiz = global;
            break;

          // All others are converted to objects.
          default:
            thiz = Convert.toObject(thisValue);
            break;
        }

        // The whole callParms array is passed, so callers must size it exactly to the argument
        // count.
        return Context.callFunction(func, thiz, callParms, 0, callParms.length, false);
    }

    void populate()
    {
        try
        {
        addField("constructor", 2, Value.makeObjectValue(GlobalObject.getInstance().functionConstructor));

        // ES3: section 15.3.4.2
        addHostFunction(new HostFunction("Function", "toString")
            {
                public long run() throws ThrownValue
                {
                    try
                    {
                        return Value.makeStringValue(((ESFunction) getThis()).getSource());
                    }
                    catch(ClassCastException cce)
                    {
                        throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), "toString");
                    }
                }
            });

        // ES3: section 15.3.4.4
        addHostFunction(new HostFunction("Function", "call", 1)
            {
                public long run() throws ThrownValue
                {
                    // The saved state is restored in finally, so a throw from the called function
                    // still restores it.
                    Object savedState = startRecurse();

                    try
                    {
                        // Copy the args
                        int length = getNumParms() - 1;
                        // call() with no arguments gives -1 here, so it is clamped to an empty
                        // argument list.
                        if (length < 0)
                            length = 0;
                        // Only parameters after the first, thisArg, are copied. For example,
                        // f.call(o, 1, 2) copies [1, 2].
                        long[] callParms = Misc.newMixedArray(length);
                        for (int i = 0; i < length; ++i)
                            callParms[i] = getParm(i + 1);

                        // Do the actual call
                        long rc = ESFunctionPrototype.callFunction(getGlobalInstance(), this, callParms);

                        // Free the new parameter array, and we're done.
                        Misc.freeMixedArray(callParms);
                        return rc;
                    }
                    finally
                    {
                        endRecurse(savedState);
                    }
                }
            });

        // ES3: section 15.3.4.3
        addHostFunction(new HostFunction("Function", "apply", 2)
            {
                public long run() throws ThrownValue
                {
                    Object savedState = startRecurse();

                    try
                    {
                        // The argument array.
                        long arrayValue = getParm(1);

                        switch (Value.getType(arrayValue))
                        {
                        // If null or undefined, just call as though no arguments.
                        case 2:
                        case 3:
                            // Names.NoParms is passed directly and never goes through
                            // freeMixedArray.
                            return ESFunctionPrototype.callFunction(getGlobalInstance(), this, Names.NoParms);

                        // Otherwise, it had better be an array or except.
                        default:
                            // Any value that is not an ESArray, including array-like objects, is
                            // rejected with a TypeError.
                            ESArray argArray = Value.checkIfArrayValue(arrayValue);

                            if (argArray == null)
                                throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeApplyWantsArray));

                            // Now just treat it like an array.
                            int length = Convert.toInt32(argArray.getField("length"));

                            // Copy the args
                            long[] callParms = Misc.newMixedArray(length);
                            for (int i = 0; i < length; ++i)
                                callParms[i] = argArray.getElement(Value.makeIntegerValue(i));

                            // Do the actual call
                            long rc = ESFunctionPrototype.callFunction(getGlobalInstance(), this, callParms);

                            // Free the new parameter array, and we're done.
                            Misc.freeMixedArray(callParms);
                            return rc;
                        }
                    }
                    finally
                    {
                        endRecurse(savedState);
                    }
                }
            });
        }
        catch (Throwable undeclared)
        {
            throw rethrow(undeclared);
        }
      }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
