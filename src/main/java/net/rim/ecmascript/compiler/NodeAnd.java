/*
 * Short-circuit &&, emitted either as a branch or as a value that is the left or the right
 * operand.
 */
package net.rim.ecmascript.compiler;

/**
 * a && b.
 */
class NodeAnd extends NodeBinary
{
    Compiler _c;

    NodeAnd(Compiler c, Node lhs, Node rhs)
    {
        super(lhs, rhs);
        _c = c;
    }

    void genIf(Function f, Label trueLabel, Label falseLabel) throws CompileError
    {
        Label nextLabel = new Label(_c);

        // A false left side jumps straight to falseLabel.
        _lhs.genIf(f, nextLabel, falseLabel);
        f.genLabel(nextLabel);
        _rhs.genIf(f, trueLabel, falseLabel);
    }

    void generate(Function f) throws CompileError
    {
        Label endLabel = new Label(_c);
        Label trueLabel = new Label(_c);

        // A falsy left operand is the result; otherwise it is popped and replaced by the right.
        _lhs.generate(f);
        // The test consumes the copy, so when the operand is falsy the original value stays as the
        // result rather than a boolean; e.g. 0 && f() leaves 0.
        f.addCode(OP_dup);
        f.addCode(OP_testne);
        f.genIf(trueLabel, endLabel);
        f.genLabel(trueLabel);
        f.addCode(OP_pop);
        _rhs.generate(f);
        f.genLabel(endLabel);
    }
}
