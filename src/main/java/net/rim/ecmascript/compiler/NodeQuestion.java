/*
 * Compiles ?: by branching on the condition with genIf, then emitting the true arm, a jump past
 * the false arm, and the false arm, so only the chosen arm's value reaches the end label.
 */
package net.rim.ecmascript.compiler;

class NodeQuestion extends NodeBinary
{
	private Node _cond;
	private Compiler _c;

	NodeQuestion( Compiler c, Node cond, Node lhs, Node rhs )
	{
		super( lhs, rhs );
		_cond = cond;
		_c = c;
	}

	/*****************************************************************************
	**      Description:
	**        Generate Code. ?: operation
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
		Label endLabel = new Label( _c );
		Label falseLabel = new Label( _c );
		Label trueLabel = new Label( _c );

		_cond.genIf( f, trueLabel, falseLabel );
		f.genLabel( trueLabel );
		_lhs.generate( f );
		// Without this jump the true arm would fall through into the false arm and leave two
		// values.
		f.genGoto( endLabel );
		f.genLabel( falseLabel );
		_rhs.generate( f );
		f.genLabel( endLabel );
	}
}
