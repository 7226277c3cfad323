/*
 * Signals a malformed GME message and adds nothing to GmeException beyond its type, so callers can
 * catch it separately.
 */
package net.rim.ippp.gme.message;

import net.rim.protocol.gme.implementation.message.GmeException;

/**
 * MessageFormatException is a GmeException for an invalid message.
 */
public class MessageFormatException extends GmeException {

    /**
     * Passes the parameters to the GmeException constructor.
     *
     * @param className Name of the class in which the error occurred.
     * @param methodName Name of the method invoking the error.
     */
    public MessageFormatException(String className, String methodName, String message) {
        // The message argument is passed on unchanged as the third parameter.
        super(className, methodName, message);
    }
}
