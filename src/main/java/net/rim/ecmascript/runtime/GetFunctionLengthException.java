package net.rim.ecmascript.runtime;

/**
 * Exception carrying a function whose length is needed.
 */
class GetFunctionLengthException extends Exception
{
    /**
     * Set only by the constructor and never changed afterwards.
     */
    private ESFunction _func;

    /**
     * Constructor
     */
    GetFunctionLengthException(ESFunction func)
    {
        _func = func;
    }

    /**
     * Returns the function carried by this exception.
     */
    ESFunction
    getFunction()
    {
        return _func;
    }
}
