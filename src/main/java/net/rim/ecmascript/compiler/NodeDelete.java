/*
 * Compiles a delete expression by picking an opcode from the operand's node type: arguments, a
 * name, a field and an element each get their own delete opcode. Any other operand is evaluated,
 * its value is dropped, and true is pushed.
 */
package net.rim.ecmascript.compiler;

class NodeDelete extends Node
{
	protected Node _lhs;

	NodeDelete( Node lhs )
	{
		_lhs = lhs;
	}

	void generate( Function f ) throws CompileError
	{
		if ( _lhs instanceof NodeArguments )
		{
			f.addCode( OP_deletearguments );
		}
		else if ( _lhs instanceof NodeId )
		{
			f.addCode( OP_deletename, ( (NodeId) _lhs ).getName() );
		}
		else if ( _lhs instanceof NodeDot )
		{
			NodeDot dot = (NodeDot) _lhs;

			// The object is pushed first, and the field's pool index travels as the operand of
			// deletefield.
			dot._lhs.generate( f );
			f.addCode( OP_deletefield, ( (NodeDot) _lhs ).getName() );
		}
		else if ( _lhs instanceof NodeIndex )
		{
			NodeIndex index = (NodeIndex) _lhs;

			index._lhs.generate( f );
			index._rhs.generate( f );
			f.addCode( OP_deleteelement );
		}
		else
		{
			// Just discard the result and push true.
			_lhs.generateAndDiscard( f );
			f.addCode( OP_pushtrue );
		}
	}
}
