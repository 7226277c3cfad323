/*
 * Emits the object, then getfield with an id that addId registers at construction; getName gives
 * that id to assignments and calls.
 */
package net.rim.ecmascript.compiler;

/**
 * A field access, object.name.
 */
class NodeDot extends NodeUnary
{
    private int _id;

    NodeDot(Function f, Node lhs, String name)
    {
        super(lhs);
        _id = f.addId(name);
    }

    void generate(Function f) throws CompileError
    {
        _lhs.generate(f);
        f.addCode(OP_getfield, _id);
    }

    int getName()
    {
        return _id;
    }
}
