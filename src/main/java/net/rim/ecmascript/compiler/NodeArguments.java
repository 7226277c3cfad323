/*
 * A NodeId for the name arguments, keeping only the given id.
 */
package net.rim.ecmascript.compiler;

/**
 * The name arguments inside a function.
 */
class NodeArguments extends NodeId
{
    NodeArguments(int id)
    {
        super(id);
    }
}
