/*
 * Builds the instruction stream for one ECMAScript function or script as an int array, with one
 * word per opcode and one per operand, while strings and doubles go to the Compiler's shared
 * pools. Jumps target labels: a jump to a label not yet placed writes -1 and records that slot,
 * and genLabel later patches every recorded slot with the label's position. genIf and genGoto hold
 * their jump back until the next emit or label, so a jump to the label placed right after it can
 * be shortened or dropped. Each emitting method calls flush first, which keeps held jumps in
 * order.
 */
package net.rim.ecmascript.compiler;

import java.io.PrintStream;

import net.rim.ecmascript.util.IntVector;

/**
 * Represents an ECMAScript function or script while its code is generated: its code buffer,
 * labels, temporaries, parameters and variables. Pools are shared by the whole script.
 */
class Function implements OpcodeConstants
{
    /**
     * Indexed by opcode masked to 0..255; true means the opcode is followed by exactly one operand
     * word, which dump uses to step through the code.
     */
    private static final boolean[] HAS_OPERAND = new boolean[256];

    static
    {
        byte[] ops = { OP_call, OP_call_eval, OP_call_constructor, OP_call_java_constructor, OP_deletename,
                       OP_deletefield, OP_getfield, OP_getname, OP_getlocal, OP_getglobal, OP_putglobal,
                       OP_getname_this, OP_gettemp, OP_iffalse, OP_iftrue, OP_incname, OP_jmp, OP_jsr,
                       OP_newfunction, OP_pushdouble, OP_pushint, OP_pushstring, OP_pushnewarray, OP_pushtry,
                       OP_putfield, OP_constname, OP_putname, OP_putlocal, OP_puttemp, OP_ret, OP_typeofname,
                       OP_linenum, OP_getmethod };
        // Masking maps an opcode stored as a negative byte to its unsigned index.
        for (int i = 0; i < ops.length; i++)
            HAS_OPERAND[ops[i] & 0xFF] = true;
    }

    private Compiler _c;
    private int _index;
    private String _id;
    private boolean _global;

    /**
     * Starts at 64 words and is doubled in emit when full.
     */
    private int[] _code = new int[64];
    /**
     * Count of words written, which is also the position genLabel records for a label placed now.
     */
    private int _size;
    private int _nTemps;
    private boolean _needsScope;
    private boolean _usesArguments;
    private IntVector _params = new IntVector();
    private IntVector _vars = new IntVector();
    int _sourceStart;
    int _sourceEnd;

    // A conditional jump or goto not emitted yet, so that one to the next label costs nothing.
    private boolean _pendingIf;
    /**
     * The true and false targets matter only while _pendingIf is set; _pendingGoto is null when no
     * goto is held.
     */
    private Label _pendingTrue;
    private Label _pendingFalse;
    private Label _pendingGoto;

    Function(Compiler c, int index, String id, boolean global)
    {
        _c = c;
        _index = index;
        _id = id;
        _global = global;
    }

    static boolean hasOperand(int op)
    {
        return HAS_OPERAND[op & 0xFF];
    }

    int getIndex()
    {
        return _index;
    }

    String getId()
    {
        return _id;
    }

    boolean isGlobal()
    {
        return _global;
    }

    void setNeedsScope()
    {
        _needsScope = true;
    }

    void setUsesArguments()
    {
        _usesArguments = true;
    }

    boolean usesArguments()
    {
        return _usesArguments;
    }

    int addId(String name)
    {
        return _c.addString(name);
    }

    int addString(String s)
    {
        return _c.addString(s);
    }

    int addDouble(Double d)
    {
        return _c.addDouble(d);
    }

    String getString(int id)
    {
        return _c.getString(id);
    }

    void addParam(String name)
    {
        _params.addElement(addId(name));
    }

    void addVar(String name)
    {
        // Duplicates are found by pool id, so a name already declared as a variable or a parameter
        // is not added again; addParam does no such check.
        int id = addId(name);
        for (int i = 0; i < _vars.size(); i++)
            if (_vars.elementAt(i) == id)
                return;
        for (int i = 0; i < _params.size(); i++)
            if (_params.elementAt(i) == id)
                return;
        _vars.addElement(id);
    }

    int[] getParams()
    {
        return _params.toArray();
    }

    int[] getVars()
    {
        return _vars.toArray();
    }

    int allocTemp()
    {
        // Temporaries are numbered from 0 and never released, so getNumTemps is the number of
        // slots the function needs.
        return _nTemps++;
    }

    int getNumTemps()
    {
        return _nTemps;
    }

    // Code /////////////////////////////////////////////////////////////////

    private void emit(int word)
    {
        if (_size == _code.length)
        {
            // The 65th word grows the array from 64 to 128.
            int[] code = new int[_size * 2];
            System.arraycopy(_code, 0, code, 0, _size);
            _code = code;
        }
        _code[_size++] = word;
    }

    private void emitJump(int op, Label label)
    {
        emit(op & 0xFF);
        if (label.isPlaced())
            emit(label._position);
        else
        {
            // Records the index of the operand slot, which is _size before the -1 placeholder is
            // written; genLabel overwrites it.
            label._fixups.addElement(_size);
            emit(-1);
        }
    }

    /**
     * Emits a jump held back.
     */
    private void flush()
    {
        if (_pendingIf)
        {
            // Neither target is known to follow here, so the full form is written: iftrue then
            // jmp, four words.
            _pendingIf = false;
            emitJump(OP_iftrue, _pendingTrue);
            emitJump(OP_jmp, _pendingFalse);
        }
        else if (_pendingGoto != null)
        {
            Label l = _pendingGoto;
            _pendingGoto = null;
            emitJump(OP_jmp, l);
        }
    }

    void addCode(int op)
    {
        flush();
        emit(op & 0xFF);
    }

    void addCode(int op, int operand)
    {
        flush();
        emit(op & 0xFF);
        emit(operand);
    }

    void pushIntValue(int value)
    {
        // 0 and 1 have one-word opcodes; any other value takes OP_pushint plus an operand word.
        if (value == 0)
            addCode(OP_pushzero);
        else if (value == 1)
            addCode(OP_pushone);
        else
            addCode(OP_pushint, value);
    }

    /**
     * Pops a value and goes to trueLabel when it converts to true, else to falseLabel.
     */
    void genIf(Label trueLabel, Label falseLabel)
    {
        // Flushing first writes out any jump already held before this one takes its place.
        flush();
        _pendingIf = true;
        _pendingTrue = trueLabel;
        _pendingFalse = falseLabel;
    }

    void genGoto(Label label)
    {
        flush();
        _pendingGoto = label;
    }

    /**
     * Emits a jump to label right away (one that a label after it must not drop).
     */
    void genJump(int op, Label label)
    {
        flush();
        emitJump(op, label);
    }

    void genLabel(Label label)
    {
        // For genIf(T, F) followed by genLabel(F), only iftrue T is written, two words;
        // genLabel(T) writes iffalse F instead; any other label gets both jumps.
        if (_pendingIf)
        {
            _pendingIf = false;
            if (label == _pendingFalse)
                emitJump(OP_iftrue, _pendingTrue);
            else if (label == _pendingTrue)
                emitJump(OP_iffalse, _pendingFalse);
            else
            {
                emitJump(OP_iftrue, _pendingTrue);
                emitJump(OP_jmp, _pendingFalse);
            }
        }
        else if (_pendingGoto != null)
        {
            // A goto to the label being placed is dropped, since control falls through to it.
            if (_pendingGoto != label)
                emitJump(OP_jmp, _pendingGoto);
            _pendingGoto = null;
        }
        // Once the position is set, later jumps to this label write it directly; the fixups are
        // cleared so they are not patched again.
        label._position = _size;
        for (int i = 0; i < label._fixups.size(); i++)
            _code[label._fixups.elementAt(i)] = _size;
        label._fixups.removeAllElements();
    }

    /**
     * Copies the value on top of the stack to the script's result.
     */
    void saveGlobalReturn()
    {
        addCode(OP_savetemp);
    }

    int[] getCode()
    {
        // A held jump is written out rather than lost, so a label placed after this call can no
        // longer drop it.
        flush();
        int[] code = new int[_size];
        System.arraycopy(_code, 0, code, 0, _size);
        return code;
    }

    /**
     * Lists the code, one instruction a line.
     */
    void dump(PrintStream out)
    {
        int[] code = getCode();
        out.println("function " + _index + (_id == null ? "" : " " + _id) + ":");
        // pc moves one word per opcode and one more when hasOperand says an operand follows.
        for (int pc = 0; pc < code.length;)
        {
            int op = code[pc];
            StringBuffer b = new StringBuffer();
            b.append("  ").append(pc).append(": ").append(OpcodeStrings.get(op));
            pc++;
            if (hasOperand(op))
            {
                int operand = code[pc++];
                b.append(' ').append(operand);
                // Casting to byte undoes the 0xFF masking so the stored word equals the opcode
                // constant; these opcodes take a string pool id, shown with its text.
                if ((byte) op == OP_pushstring || (byte) op == OP_getname || (byte) op == OP_putname || (byte) op == OP_getfield
                    || (byte) op == OP_putfield || (byte) op == OP_getmethod || (byte) op == OP_getname_this)
                    b.append(" (").append(getString(operand)).append(')');
            }
            out.println(b.toString());
        }
    }
}
