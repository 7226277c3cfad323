package net.rim.protocol.gme.implementation.parsing;

/**
 * The superclass for all GME exceptions.
 */
public class GmeException extends Exception {

    /** The name of the class where the exception occurred. */
    protected String _className;

    /** The name of the method where the exception occurred. */
    protected String _methodName;

    /**
     * Instantiates a new 'GME Exception'.
     *
     * @param className
     *            The class name of the code which caused the exception.
     * @param methodName
     *            The method name of the code which caused the exception.
     * @param message
     *            The error message.
     */
    protected GmeException(String className, String methodName, String message) {
        // The message goes to Exception, so getMessage and get_message return the same text.
        super(message);
        // Class and method names are stored exactly as the caller passes them. They are not taken
        // from the stack, so they may differ from the real method names.
        _className = className;
        _methodName = methodName;
    }

    /**
     * Gets the class name where the exception occurred.
     *
     * @return The class name.
     */
    public String get_className() {
        return _className;
    }

    /**
     * Gets the error message contained in this exception.
     *
     * @return The error message.
     */
    public String get_message() {
        return getMessage();
    }

    /**
     * Gets the method name where the exception occurred.
     *
     * @return The method name.
     */
    public String get_methodName() {
        return _methodName;
    }
}
