package net.rim.ecmascript.compiler;

class NodeTypeof extends Node {
    protected Node _lhs;

    NodeTypeof (Node lhs) {
        _lhs = lhs;
    }

    /*****************************************************************************
    **      Description:
    **        Generate LHS Code.
    **        Obtain object type for 'getname' then push result to stack.
    **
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
        // A bare name uses typeofname instead of getname followed by typeof, since ECMAScript
        // typeof of an undeclared name yields "undefined" rather than failing.
        if (_lhs instanceof NodeId) {
            f.addCode (OP_typeofname, ((NodeId)_lhs).getNameOrArguments (f));
        }
        else {
            _lhs.generate (f);
            f.addCode (OP_typeof);
        }
    }
}
