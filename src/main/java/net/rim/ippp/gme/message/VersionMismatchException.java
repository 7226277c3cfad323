package net.rim.ippp.gme.message;

import net.rim.protocol.gme.implementation.message.GmeException;

/**
 * VersionMismatchException is thrown during message processing if the
 * version number in a message is incompatible with the implemetation.
 */
public class VersionMismatchException extends GmeException {

    /**
     * Constructor passes the parameters to the super class.
     *
     * @param className Name of the class in which the error occurred.
     * @param methodName Name of the method invoking the error.
     * @param message Message to be logged.
     */
    public VersionMismatchException(String className, String methodName, String message) {
        super(className, methodName, message);
    }
}
