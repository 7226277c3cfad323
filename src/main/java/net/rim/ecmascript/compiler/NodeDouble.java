/*
 * Pushes a floating-point literal by its index in the function's double pool.
 */
package net.rim.ecmascript.compiler;

class NodeDouble extends Node
{
	protected int _value;
	private Function _function;
	private double _number;

	NodeDouble( Function f, double value )
	{
		_function = f;
		_number = value;
		_value = f.addDouble( new Double( value ) );
	}

	void generate( Function f ) throws CompileError
	{
		f.addCode( OP_pushdouble, _value );
	}

	/**
	 * Registers the negated number, so later generate calls push the new pool index.
	 */
	void negate()
	{
		_number = -_number;
		_value = _function.addDouble( new Double( _number ) );
	}
}
