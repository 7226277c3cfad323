package net.rim.ecmascript.compiler;

class NodePredicate extends NodeBinary
{
	NodePredicate( Node lhs, Node rhs )
	{
		super( lhs, rhs );
	}

	/*****************************************************************************
	**      Description:
	**        Generate Predicate Code.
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
		// The right operand is emitted before the left, the reverse of source order.
		_rhs.generate( f );
		_lhs.generate( f );
	}
}
