/*
 * Base for nodes with one operand, held in _lhs for subclasses to generate.
 */
package net.rim.ecmascript.compiler;

abstract class NodeUnary extends Node {
    protected Node _lhs;

    NodeUnary (Node lhs) {
        _lhs = lhs;
    }
}
