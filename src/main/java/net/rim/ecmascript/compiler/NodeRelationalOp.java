/*
 * Emits both operands and then the comparison opcode held in _op; as a condition, it branches on
 * that result to the given labels.
 */
package net.rim.ecmascript.compiler;

class NodeRelationalOp extends NodeBinary
{
	private int _op ;

	NodeRelationalOp( int op, Node lhs, Node rhs )
	{
		super( lhs, rhs );	
		_op = op;
	}
	
	void genIf( Function f, Label trueLabel, Label falseLabel ) throws CompileError
	{
		generate( f );
		f.genIf( trueLabel, falseLabel );
	}
	
	void generate( Function f ) throws CompileError
	{
		_lhs.generate( f );
		_rhs.generate( f );
		f.addCode( _op );
	}
}
