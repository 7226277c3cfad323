/*
 * A checked base exception that records the class and method names given when it is raised,
 * alongside the message text. getErrorMessage returns the same text as getMessage.
 */
package net.rim.protocol.gme.implementation.message;

public class GmeException extends Exception
{
    protected String className;
    protected String methodName;

    /**
     * The constructor is protected, so instances come only from subclasses or from this package.
     */
    protected GmeException(
                            String component,
                            String function,
                            String message )
    {
        super( message );
        className = component;
        methodName = function;
    }

    public String getClassName()
    {
        return className;
    }

    public String getErrorMessage()
    {
        return getMessage();
    }

    public String getMethodName()
    {
        return methodName;
    }
}
