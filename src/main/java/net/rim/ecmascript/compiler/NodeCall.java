/*
 * Chooses how to push the this value and the function from the target's form. It then pushes the
 * arguments and emits a call carrying their count.
 */
package net.rim.ecmascript.compiler;

/**
 * A call: this and the function are pushed, then the arguments.
 */
class NodeCall extends NodeBinary
{
    NodeCall(Node target, NodeArgList args)
    {
        super(target, args);
    }

    void generate(Function f) throws CompileError
    {
        int op = OP_call;
        if (_lhs instanceof NodeDot)
        {
            ((NodeDot) _lhs)._lhs.generate(f);
            f.addCode(OP_getmethod, ((NodeDot) _lhs).getName());
        }
        else if (_lhs instanceof NodeIndex)
        {
            ((NodeIndex) _lhs)._lhs.generate(f);
            ((NodeIndex) _lhs)._rhs.generate(f);
            f.addCode(OP_getelement_method);
        }
        else if (_lhs instanceof NodeId)
        {
            int id = ((NodeId) _lhs).getName();
            f.addCode(OP_getname_this, id);
            // A plain call to the name eval becomes call_eval and marks the function as needing
            // its scope; the interpreter still checks that the callee is the real eval.
            if (f.getString(id).equals("eval"))
            {
                op = OP_call_eval;
                f.setNeedsScope();
            }
        }
        else
        {
            f.addCode(OP_pushnull);
            _lhs.generate(f);
        }
        _rhs.generate(f);
        f.addCode(op, ((NodeArgList) _rhs).getNumChildren());
    }
}
