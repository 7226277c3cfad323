/*
 * Holds the two operand nodes that subclasses read directly while emitting code.
 */
package net.rim.ecmascript.compiler;

/**
 * An expression of two operands.
 */
abstract class NodeBinary extends Node
{
    protected Node _lhs;
    protected Node _rhs;

    NodeBinary(Node lhs, Node rhs)
    {
        _lhs = lhs;
        _rhs = rhs;
    }
}
