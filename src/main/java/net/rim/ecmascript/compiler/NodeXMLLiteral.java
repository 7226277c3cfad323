package net.rim.ecmascript.compiler;

class NodeXMLLiteral extends Node
{
	protected String _value;

	NodeXMLLiteral( String value )
	{
		_value = value;
	}
	/*****************************************************************************
	**      Description:
	**        Add the string to the Value Pool.  
	**
	**	   There is no difference in the output byte code for strings and XML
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
		// Identical to NodeString's output, so nothing in the emitted code marks this as XML.
		f.addCode( OP_pushstring, f.addString( _value ) );
	}
}
