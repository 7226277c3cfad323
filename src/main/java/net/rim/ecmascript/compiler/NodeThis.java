/*
 * Compiles the this keyword into a single push-this instruction.
 */
package net.rim.ecmascript.compiler;

class NodeThis extends Node {
    void generate (Function f) throws CompileError
    {
        f.addCode (OP_pushthis);
    }
}
