package net.rim.ecmascript.compiler;

/**
 * The arguments of a call; each child's value is left on the stack in order.
 */
class NodeArgList extends NodeNary
{
}
