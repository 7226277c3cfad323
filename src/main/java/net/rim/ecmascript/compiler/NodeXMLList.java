package net.rim.ecmascript.compiler;

class NodeXMLList extends Node
{
	protected String _value;

	NodeXMLList( String value )
	{
		_value = value;
	}

	/*****************************************************************************
	**      Description:
	**        Add the string to the Value Pool.  
	**
	**	   There is no difference in the output byte code for strings and XML
	**
	**      Arguments:
	**        f          Represents an ECMAScript function or script
	**
	**      Return:
	**        void
	*****************************************************************************/

	void generate( Function f ) throws CompileError
	{
		// Same opcode and pooling as NodeString, so the emitted code is identical to that of a
		// string literal.
		f.addCode( OP_pushstring, f.addString( _value ) );
	}
}
