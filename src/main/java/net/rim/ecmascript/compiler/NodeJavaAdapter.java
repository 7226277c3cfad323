package net.rim.ecmascript.compiler;

class NodeJavaAdapter extends NodeBinary
{
	Node _overrides;

	/**
	* This value represents the value of the super class being called with the keyword 'new'.
	* @param lhs
	* @param overrides
	* @param args
	*/
	NodeJavaAdapter( Node lhs, Node overrides, Node args )
	{
		super( lhs, args );
		_overrides = overrides;
	}

	/*****************************************************************************
	**      Description:
	**        Generate Code.
	**
	**
	**      Arguments:
	**        f          Represents an ECMAScript function or script
	**
	**      Return:
	**        void
	**
	**      Notes:
	**        push the global object,
	**        follow by (LHS) args and overrides,
	**        call the java constructor.
	*****************************************************************************/

	void generate( Function f ) throws CompileError
	{
		int numArgs = 0;

		f.addCode( OP_pushglobal );
		_lhs.generate( f );

		if ( _rhs != null )
		{
			_rhs.generate( f );
			// The argument count is the list's child count, so rhs must be a NodeArgList; a
			// missing list means zero arguments.
			numArgs = ( (NodeArgList) _rhs ).getNumChildren();
		}
		// Overrides are pushed last and, unlike _rhs, are never checked for null.
		_overrides.generate( f );

		f.addCode( OP_call_java_constructor, numArgs );
	}

	/**
	 * An unused adapter expression emits nothing, so no constructor call is made.
	 */
	void generateAndDiscard( Function f ) throws CompileError
	{
		//We Do Nothing Here
	}
}
