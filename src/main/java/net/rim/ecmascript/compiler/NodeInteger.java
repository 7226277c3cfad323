package net.rim.ecmascript.compiler;

class NodeInteger extends Node
{
	protected int _value;

	NodeInteger( Function f, int value )
	{
		// f is unused here: the int is stored directly rather than pooled, unlike NodeDouble.
		_value = value;
	}

	/*****************************************************************************
	**      Description:
	**        Push the intvalue onto the stack.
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
		// The push opcode is left to f.pushIntValue and is not chosen here.
		f.pushIntValue( _value );
	}

	/*****************************************************************************
	**      Description:
	**        Returns the value of the Integer.
	**
	**
	**      Arguments:
	**        void
	**
	**      Return:
	**        _value		The value of the integer.
	*****************************************************************************/
	int getValue()
	{
		return _value;
	}
}
