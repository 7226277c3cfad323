/*
 * Compiles the literal false into a single push-false instruction.
 */
package net.rim.ecmascript.compiler;

class NodeFalse extends Node
{
	void generate( Function f ) throws CompileError
	{
		f.addCode( OP_pushfalse );
	}
}
