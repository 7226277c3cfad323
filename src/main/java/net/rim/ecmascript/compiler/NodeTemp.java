/*
 * Reads a temporary slot by index with gettemp; when its value is discarded, generateAndDiscard
 * emits nothing.
 */
package net.rim.ecmascript.compiler;

class NodeTemp extends Node {
    protected int _id;

    NodeTemp (int id) {
        _id = id;
    }

    void generateAndDiscard (Function f) throws CompileError
    {
    }

    void generate (Function f) throws CompileError
    {
        f.addCode (OP_gettemp, _id);
    }

    int getId () {
        return _id;
    }
}
