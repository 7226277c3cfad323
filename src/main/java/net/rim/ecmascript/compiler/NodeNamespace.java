package net.rim.ecmascript.compiler;

class NodeNamespace extends NodeUnary
{
    private int _id;

    NodeNamespace(Function f, String name, Node lhs)
    {
        super( lhs );
        if( name == null ){
            // -1 marks a missing name, so callers of getName must check for it before treating the
            // value as a pool index.
            _id = -1;
        } else {
            _id = f.addId( name );
        }
    }

    /*****************************************************************************
    **      Description:
    **        Generate LHS Code.
    **
    **
    **      Arguments:
    **        f          Represents an ECMAScript function or script
    **
    **      Return:
    **        void
    *****************************************************************************/

    void generate( Function f ) throws CompileError
    {
        // Only the operand is emitted; the name is not pushed.
        _lhs.generate( f );
    }
    
    /**
    * The integer returned by the function when the name was added, or -1
    * when there is no name.
    *
    * @return _id; the integer returned by the function when the name was
    * added, or -1.
    */
   int getName()
   {
       return _id;
   } 
}
