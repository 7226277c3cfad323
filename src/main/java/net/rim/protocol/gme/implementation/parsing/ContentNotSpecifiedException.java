package net.rim.protocol.gme.implementation.parsing;

/**
 * The Class ContentNotSpecifiedException.
 */
public class ContentNotSpecifiedException extends GmeException {

    /**
     * Instantiates a new 'content not specified exception'.
     *
     * @param className
     *            The class name.
     * @param methodName
     *            The method name.
     * @param message
     *            The error message.
     */
    public ContentNotSpecifiedException(String className, String methodName, String message) {
        // All three values pass unchanged. This class adds no state, so only its type sets it
        // apart from other GmeExceptions.
        super(className, methodName, message);
    }
}
