/*
 * Pushes the constructor, the arguments, then call_constructor with their count; unlike a call,
 * there is no this slot.
 */
package net.rim.ecmascript.compiler;

/**
 * new F(args).
 */
class NodeNew extends NodeBinary
{
    NodeNew(Node target, NodeArgList args)
    {
        super(target, args);
    }

    void generate(Function f) throws CompileError
    {
        _lhs.generate(f);
        _rhs.generate(f);
        f.addCode(OP_call_constructor, ((NodeArgList) _rhs).getNumChildren());
    }
}
