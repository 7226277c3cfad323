/*
 * Sets up the EvalError prototype and constructor by passing the name "EvalError" to the shared
 * ESErrorPrototype code. The prototype inherits from the Error prototype, and populate links it to
 * evalErrorConstructor.
 */
package net.rim.ecmascript.runtime;

/**
 * Internal representation for the javascript EvalError prototype object.
 */
class ESEvalErrorPrototype extends ESErrorPrototype
{
    static class Constructor extends ESErrorPrototype.Constructor
    {
      Constructor()
      {
            super("EvalError", GlobalObject.getInstance().evalErrorPrototype);
        }
    }

    ESEvalErrorPrototype()
    {
        super("EvalError", GlobalObject.getInstance().errorPrototype);
    }

    void populate()
    {
        populate(GlobalObject.getInstance().evalErrorConstructor);
    }
}
