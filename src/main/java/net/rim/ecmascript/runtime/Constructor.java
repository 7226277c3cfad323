/*
 * Host function whose prototype field is set once as read-only, non-enumerable and non-deletable;
 * the length parameter defaults to 1.
 */
package net.rim.ecmascript.runtime;

/**
 * A built-in constructor such as Boolean or Date: a host function with a prototype field.
 */
abstract class Constructor extends HostFunction
{
    Constructor(String name, ESObject prototype)
    {
        this(name, prototype, 1);
    }

    Constructor(String name, ESObject prototype, int length)
    {
        super(name, name, length, true, false);
        addField(Names.prototype, DontEnum | DontDelete | ReadOnly, Value.makeObjectValue(prototype));
    }
}
