/*
 * A public base class for the global redirection hooks. As shown it only builds a script object of
 * class Object, leaving all behavior to ESObject.
 */
package net.rim.ecmascript.runtime;

/**
 * Receives the reads and assignments of global variables before the global object does (see
 * GlobalObject.setRedirectionObject): requestFieldValue answers Value.DEFAULT, and
 * notifyFieldChanged true, for the names it leaves alone.
 */
public class RedirectedObject extends ESObject
{
    public RedirectedObject()
    {
        super(Names.Object, null);
    }
}
