/*
 * Creates a function object from the nested function's index. If the name was exposed at
 * construction, it also binds that name in scope, which is why setNeedsScope is called.
 */
package net.rim.ecmascript.compiler;

class NodeFunction extends Node
{
	private Function _functionExpression;

	private String _id;

	NodeFunction( Function f, boolean exposeName )
	{
		_functionExpression = f;

		if ( exposeName )
			_id = _functionExpression.getId();
	}

	void generate( Function f ) throws CompileError
	{
		f.addCode( OP_newfunction, _functionExpression.getIndex() );

		if ( _id != null )
		{
			f.setNeedsScope();
			// The dup leaves one copy as the expression's value after putname stores the other.
			f.addCode( OP_dup );
			f.addCode( OP_putname, f.addId( _id ) );
		}
	}

	void generateAndDiscard( Function f )
	{
		if ( _id == null )
		{
			return;
		}

		f.setNeedsScope();
		f.addCode( OP_newfunction, _functionExpression.getIndex() );
		f.addCode( OP_putname, f.addId( _id ) );
	}

	int getName()
	{
		return _functionExpression.getIndex();
	}
}
