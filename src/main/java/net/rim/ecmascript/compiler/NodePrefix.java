/*
 * Compiles prefix ++ and -- using the same three operand kinds from genLeft as the postfix form.
 * Here _op runs first and the new value is the one duplicated, so the expression yields the
 * updated value, and no tonumber is emitted. The discarding form uses the same incname packing,
 * and the saving form passes the new value to saveGlobalReturn.
 */
package net.rim.ecmascript.compiler;

class NodePrefix extends NodeAssignment
{
	private int _op;

	NodePrefix( int op, Node lhs )
	{
		super( lhs, null );

		_op = op;
	}

	void generate( Function f ) throws CompileError
	{
		int lhsType = genLeft( f );

		switch( lhsType )
		{
			case 0 : // identifier
				f.addCode( OP_getname, ( (NodeId) _lhs ).getNameOrArguments( f ) );
				f.addCode( _op );
				f.addCode( OP_dup );
				f.addCode( OP_putname, ( (NodeId) _lhs ).getName() );
				break;

			case 1 : // field access
				f.addCode( OP_dup );
				f.addCode( OP_getfield, ( (NodeDot) _lhs ).getName() );
				f.addCode( _op );
				// dup_x1 turns obj new into new obj new, so putfield stores the new value and
				// leaves a copy as the result.
				f.addCode( OP_dup_x1 );
				f.addCode( OP_putfield, ( (NodeDot) _lhs ).getName() );
				break;

			case 2 : // element access
				f.addCode( OP_dup2 );
				f.addCode( OP_getelement );
				f.addCode( _op );
				f.addCode( OP_dup_x2 );
				f.addCode( OP_putelement );
		}
	}

	void generateAndDiscard( Function f ) throws CompileError
	{
		int lhsType = genLeft( f );

		switch( lhsType )
		{
			case 0 : // identifier
				f.addCode( OP_incname, ( _op == OP_inc
											 ? ( 1 << 24 )
											 : ( -1 << 24 ) ) | ( (NodeId) _lhs ).getNameOrArguments( f ) );
				break;

			case 1 : // field access
				f.addCode( OP_dup );
				f.addCode( OP_getfield, ( (NodeDot) _lhs ).getName() );
				f.addCode( _op );
				f.addCode( OP_putfield, ( (NodeDot) _lhs ).getName() );
				break;

			case 2 : // element access
				f.addCode( OP_dup2 );
				f.addCode( OP_getelement );
				f.addCode( _op );
				f.addCode( OP_putelement );
		}
	}

	void generateAndSave( Function f ) throws CompileError
	{
		int lhsType = genLeft( f );

		switch( lhsType )
		{
			case 0 : // identifier
				f.addCode( OP_getname, ( (NodeId) _lhs ).getNameOrArguments( f ) );
				f.addCode( _op );
				// Unlike the postfix form, saveGlobalReturn here sees the value after _op has
				// applied the step.
				f.saveGlobalReturn();
				f.addCode( OP_putname, ( (NodeId) _lhs ).getName() );
				break;

			case 1 : // field access
				f.addCode( OP_dup );
				f.addCode( OP_getfield, ( (NodeDot) _lhs ).getName() );
				f.addCode( _op );
				f.saveGlobalReturn();
				f.addCode( OP_putfield, ( (NodeDot) _lhs ).getName() );
				break;

			case 2 : // element access
				f.addCode( OP_dup2 );
				f.addCode( OP_getelement );
				f.addCode( _op );
				f.saveGlobalReturn();
				f.addCode( OP_putelement );
		}
	}
}
