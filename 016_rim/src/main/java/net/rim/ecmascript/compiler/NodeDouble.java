package net.rim.ecmascript.compiler;

class NodeDouble extends Node
{
	protected int _value;

	NodeDouble( Function f, double value )
	{
		// The pool index, not the number itself, is kept and emitted.
		_value = f.addDouble( new Double( value ) );
	}

	void generate( Function f ) throws CompileError
	{
		f.addCode( OP_pushdouble, _value );
	}

	void negate()
	{
		_value = -_value;
	}
}
