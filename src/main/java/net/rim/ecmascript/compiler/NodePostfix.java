/*
 * Compiles postfix ++ and -- on names, fields and elements, switching on the operand kind that
 * genLeft returns. The value form converts the old value to a number and keeps a copy beneath the
 * target before _op runs, so the expression yields the old number while the new one is stored. The
 * discarding form emits one incname for names and keeps no copy for fields and elements. The
 * saving form hands the old number to saveGlobalReturn instead of duplicating it.
 */
package net.rim.ecmascript.compiler;

class NodePostfix extends NodeAssignment
{
	private int _op;

	/**
	 * Assigns ++ or -- to the operation of the equation
	 * @param op
	 * @param lhs
	 */
	NodePostfix( int op, Node lhs )
	{
		super( lhs, null );

		_op = op;
	}

	/*****************************************************************************
	**      Description:
	**        Generate Postfix Code.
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
		int lhsType = genLeft( f );

		switch( lhsType )
		{
			case 0 : // identifier
				f.addCode( OP_getname, ( (NodeId) _lhs ).getNameOrArguments( f ) );
				f.addCode( OP_tonumber );
				// Stack goes old, old, then old, new; putname stores new and leaves old as the
				// result.
				f.addCode( OP_dup );
				f.addCode( _op );
				f.addCode( OP_putname, ( (NodeId) _lhs ).getName() );
				break;

			case 1 : // field access
				f.addCode( OP_dup );
				f.addCode( OP_getfield, ( (NodeDot) _lhs ).getName() );
				f.addCode( OP_tonumber );
				// With the object below the old number, dup_x1 gives old obj old; after _op,
				// putfield consumes obj and new, so old remains.
				f.addCode( OP_dup_x1 );
				f.addCode( _op );
				f.addCode( OP_putfield, ( (NodeDot) _lhs ).getName() );
				break;

			case 2 : // element access
				f.addCode( OP_dup2 );
				f.addCode( OP_getelement );
				f.addCode( OP_tonumber );
				// Same idea one level deeper: obj idx old becomes old obj idx old, and putelement
				// leaves old.
				f.addCode( OP_dup_x2 );
				f.addCode( _op );
				f.addCode( OP_putelement );
		}
	}

	void generateAndDiscard( Function f ) throws CompileError
	{
		int lhsType = genLeft( f );

		switch( lhsType )
		{
			case 0 : // identifier
				// The operand packs the step into the top byte and the name index into the low 24
				// bits. For index 5, ++ gives 0x01000005 and -- gives 0xFF000005, so the index
				// must fit in 24 bits.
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
				f.addCode( OP_tonumber );
				// saveGlobalReturn is emitted while the old number is on top, before _op runs, so
				// the pre-increment value is the one it sees.
				f.saveGlobalReturn();
				f.addCode( _op );
				f.addCode( OP_putname, ( (NodeId) _lhs ).getName() );
				break;

			case 1 : // field access
				f.addCode( OP_dup );
				f.addCode( OP_getfield, ( (NodeDot) _lhs ).getName() );
				f.addCode( OP_tonumber );
				f.saveGlobalReturn();
				f.addCode( _op );
				f.addCode( OP_putfield, ( (NodeDot) _lhs ).getName() );
				break;

			case 2 : // element access
				f.addCode( OP_dup2 );
				f.addCode( OP_getelement );
				f.addCode( OP_tonumber );
				f.saveGlobalReturn();
				f.addCode( _op );
				f.addCode( OP_putelement );
		}
	}
}
