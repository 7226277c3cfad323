/*
 * Common exception base that records the class and method names given by the thrower beside the
 * message text; subclasses add their own context.
 */
package net.rim.protocol.gme.implementation.parsing;

/**
 * Base class for all specific Gme exceptions
 */
public class GmeException extends Exception
{
    protected String className;
    protected String methodName;

    /**
     * Protected, so only subclasses and code in this package can create instances.
     */
    protected GmeException(String className, String methodName, String message) {

        super(message);
        this.className = className;
        this.methodName = methodName;
    }

    public String get_className() {
        return className;
    }

    public String get_message() {
        return getMessage();
    }

    public String get_methodName() {
        return methodName;
    }
}
