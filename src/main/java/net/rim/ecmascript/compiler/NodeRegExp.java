/*
 * Builds the regular expression through the global object's RegExp, so a local of that name is not
 * used; missing flags become an empty string.
 */
package net.rim.ecmascript.compiler;

/**
 * A regular expression literal: a new RegExp made from its source and flags.
 */
class NodeRegExp extends Node
{
    private String _source;
    private String _flags;

    NodeRegExp(String source, String flags)
    {
        _source = source;
        _flags = flags == null ? "" : flags;
    }

    void generate(Function f) throws CompileError
    {
        f.addCode(OP_getglobal, f.addId("RegExp"));
        f.addCode(OP_pushstring, f.addString(_source));
        f.addCode(OP_pushstring, f.addString(_flags));
        f.addCode(OP_call_constructor, 2);
    }
}
