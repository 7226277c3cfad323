/*
 * Compiles the null literal into a single push-null instruction.
 */
package net.rim.ecmascript.compiler;

class NodeNull extends Node
{
	void generate( Function f ) throws CompileError
	{
		f.addCode( OP_pushnull );
	}
}
