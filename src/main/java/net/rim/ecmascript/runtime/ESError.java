/*
 * Builds a script error object whose prototype comes from GlobalObject.errorPrototypeFor(name);
 * the name is stored on the object only when there is no prototype, and the message only when one
 * is given.
 */
package net.rim.ecmascript.runtime;

/**
 * An error object (Error, TypeError ...), made by the runtime or by the error constructors.
 */
public class ESError extends ESObject
{
    public ESError(String name, String message)
    {
        super(Names.Error, GlobalObject.errorPrototypeFor(name));
        if (getPrototype() == null)
            addField(Names.name, DontEnum, Value.makeStringValue(name));
        if (message != null)
            addField(Names.message, DontEnum, Value.makeStringValue(message));
    }
}
