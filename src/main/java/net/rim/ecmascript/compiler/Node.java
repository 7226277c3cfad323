/*
 * Base of expression nodes. Subclasses emit stack code in generate, and the statement,
 * global-script and branch forms are built on it. A node overrides these forms to avoid pushing a
 * value it would only pop.
 */
package net.rim.ecmascript.compiler;

/**
 * An expression of the parse tree; it emits the code that leaves its value on the stack.
 */
abstract class Node implements OpcodeConstants
{
    /**
     * Emits the code that pushes the value.
     */
    abstract void generate(Function f) throws CompileError;

    /**
     * Emits the code for the side effects only.
     */
    void generateAndDiscard(Function f) throws CompileError
    {
        generate(f);
        f.addCode(OP_pop);
    }

    /**
     * Emits the code of an expression statement of global code, whose value is the script's.
     */
    void generateAndSave(Function f) throws CompileError
    {
        generate(f);
        // saveGlobalReturn is called while the value is still on top of the stack, before the pop.
        f.saveGlobalReturn();
        f.addCode(OP_pop);
    }

    /**
     * Emits a test that goes to trueLabel or falseLabel.
     */
    void genIf(Function f, Label trueLabel, Label falseLabel) throws CompileError
    {
        generate(f);
        f.genIf(trueLabel, falseLabel);
    }
}
