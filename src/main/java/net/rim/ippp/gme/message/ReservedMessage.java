package net.rim.ippp.gme.message;

import net.rim.protocol.gme.implementation.message.GmeException;

/**
 * Has no fields of its own; all three arguments pass straight to the GmeException constructor.
 */
public class ReservedMessage extends GmeException
{
    /**
     * Creates a ReservedMessage.
     * 
     * @param    message    The exception message.
     * @param    classname    The exception class name.
     * @param    function    The exception function name.
     */
    public ReservedMessage(String message, String classname, String function)
    {
        super(message, classname, function);
    }
}
