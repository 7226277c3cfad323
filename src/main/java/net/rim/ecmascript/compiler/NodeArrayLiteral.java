/*
 * Pushes each element left to right, with a hole as undefined, then one pushnewarray with the
 * count n; e.g. [1, , 3] gives n = 3.
 */
package net.rim.ecmascript.compiler;

/**
 * [a, b, , c]: the elements are pushed and made into an array; a null child is a hole.
 */
class NodeArrayLiteral extends NodeNary
{
    void generate(Function f) throws CompileError
    {
        int n = getNumChildren();
        for (int i = 0; i < n; i++)
        {
            Node child = getChild(i);
            if (child == null)
                f.addCode(OP_pushundef);
            else
                child.generate(f);
        }
        f.addCode(OP_pushnewarray, n);
    }
}
