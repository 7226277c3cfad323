package net.rim.ecmascript.compiler;

class NodeIndex extends NodeBinary
{
	NodeIndex( Node lhs, Node args )
	{
		super( lhs, args );
	}

	/*****************************************************************************
	**      Description:
	**        Generate Code for get element operation.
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
		// Object is pushed before key, the same order NodeDelete uses before deleteelement.
		_lhs.generate( f );
		_rhs.generate( f );
		f.addCode( OP_getelement );
	}
}
