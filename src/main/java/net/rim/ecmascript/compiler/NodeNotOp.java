package net.rim.ecmascript.compiler;

class NodeNotOp extends NodeUnary
{
	NodeNotOp( Node lhs )
	{
		super( lhs );
	}

	void genIf( Function f, Label trueLabel, Label falseLabel ) throws CompileError
	{
		// In a condition, negation costs no code: the two targets are swapped.
		_lhs.genIf( f, falseLabel, trueLabel );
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
		_lhs.generate( f );
		// As a value, the operand is followed by testeq instead.
		f.addCode( OP_testeq );
	}
}
