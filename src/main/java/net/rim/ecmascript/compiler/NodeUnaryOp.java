package net.rim.ecmascript.compiler;

class NodeUnaryOp extends NodeUnary {
    private int _op;
    NodeUnaryOp (int op, Node lhs) {
        super (lhs);
        _op = op;
    }

    /*****************************************************************************
    **      Description:
    **        Generate LHS Code.
    **        Unary operation.
    **
    **      Arguments:
    **        f          Represents an ECMAScript function or script
    **
    **      Return:
    **        void
    *****************************************************************************/

    void generate (Function f)
        throws CompileError
    {
        // _op is emitted unchanged after the operand, so any opcode value passed in is accepted.
        _lhs.generate (f);
        f.addCode (_op);
    }
}
