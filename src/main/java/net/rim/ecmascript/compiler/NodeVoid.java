package net.rim.ecmascript.compiler;

class NodeVoid extends Node {
    protected Node _lhs;
    NodeVoid( Node lhs )
    {
        _lhs = lhs;
    }

    /**
     * With the result unused, the operand is discarded and no undefined is pushed.
     */
    void generateAndDiscard (Function f) throws CompileError
    {
        _lhs.generateAndDiscard (f);
    }

    /*****************************************************************************
    **      Description:
    **        Generate LHS Code.
    **        void operation, void(expr) causes the expr to be evaluated 
    **		 and returns undefined.
    **
    **      Arguments:
    **        f          Represents an ECMAScript function or script
    **
    **      Return:
    **        void
    *****************************************************************************/
                              
    void generate( Function f ) throws CompileError
    {
        // The operand still runs for its side effects, but its value is dropped before undefined
        // is pushed.
        _lhs.generateAndDiscard( f );
        f.addCode( OP_pushundef );
    }
}
