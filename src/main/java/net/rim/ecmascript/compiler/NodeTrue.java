/*
 * Compiles the literal true into a single push-true instruction.
 */
package net.rim.ecmascript.compiler;

class NodeTrue extends Node {
    void generate (Function f) throws CompileError
    {
        f.addCode (OP_pushtrue);
    }
}
