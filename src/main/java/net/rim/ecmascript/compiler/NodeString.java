package net.rim.ecmascript.compiler;

class NodeString extends Node
{
	protected String _value;

	NodeString( String value )
	{
		_value = value;
	}

	/*****************************************************************************
	**      Description:
	**        Add the string to the Value Pool.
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
		// The string is pooled when code is emitted, not at construction, and the operand is its
		// pool index.
		f.addCode( OP_pushstring, f.addString( _value ) );
	}
}
