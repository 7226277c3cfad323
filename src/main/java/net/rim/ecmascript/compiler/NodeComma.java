/*
 * Emits every expression but the last for side effects only; as a statement, even the last one is
 * discarded, so nothing is left.
 */
package net.rim.ecmascript.compiler;

/**
 * a, b: the value of the last expression.
 */
class NodeComma extends NodeNary
{
    void generate(Function f) throws CompileError
    {
        int n = getNumChildren();
        for (int i = 0; i < n - 1; i++)
            getChild(i).generateAndDiscard(f);
        getChild(n - 1).generate(f);
    }

    void generateAndDiscard(Function f) throws CompileError
    {
        int n = getNumChildren();
        for (int i = 0; i < n; i++)
            getChild(i).generateAndDiscard(f);
    }
}
