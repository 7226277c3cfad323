/*
 * Compiles || in two ways. As a branch, a true left side jumps straight to the true label and only
 * a false one evaluates the right side. As a value, the left value is kept if the test passes and
 * is otherwise replaced by the right value.
 */
package net.rim.ecmascript.compiler;

class NodeOr extends NodeBinary
{
	Compiler _c;

	NodeOr( Compiler c, Node lhs, Node rhs )
	{
		super( lhs, rhs );
		_c = c;
	}

	void genIf( Function f, Label trueLabel, Label falseLabel ) throws CompileError
	{
		Label nextLabel = new Label( _c );

		_lhs.genIf( f, trueLabel, nextLabel );
		f.genLabel( nextLabel );
		_rhs.genIf( f, trueLabel, falseLabel );
	}

	/*****************************************************************************
	**      Description:
	**        Generate LHS Code. OR(||) operation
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

		_lhs.generate( f );
		// The dup keeps the left value as the possible result while the test and branch consume
		// the copy; on the false path the pop then drops it.
		f.addCode( OP_dup );
		f.addCode( OP_testne );
		f.genIf( endLabel, falseLabel );
		f.genLabel( falseLabel );
		f.addCode( OP_pop );
		_rhs.generate( f );
		f.genGoto( endLabel );
		f.genLabel( endLabel );
	}
}
