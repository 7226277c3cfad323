package net.rim.ecmascript.runtime;

/**
 * Exception carrying the function that raised it.
 */
class BuildArgumentsException extends Exception
{
    /**
     * This is the value getFunction() returns. It is set only by the constructor.
     */
    private ESFunction _func;

    BuildArgumentsException(ESFunction func)
    {
        _func = func;
    }

    ESFunction getFunction()
    {
        return _func;
    }
}
