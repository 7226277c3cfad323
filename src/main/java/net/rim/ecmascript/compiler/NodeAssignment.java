/*
 * Emits stores to a name, a field or an element. genLeft pushes the target's base; an operator
 * form then reads the old value and combines it with the right side. The store opcode keeps a copy
 * of the result only when the value is wanted, which is why generate and generateAndDiscard differ
 * only in keep.
 */
package net.rim.ecmascript.compiler;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * lhs = rhs, or lhs op= rhs when an operator is given; also the base of ++ and --.
 */
class NodeAssignment extends NodeBinary
{
    private int _op = -1;

    NodeAssignment(Node lhs, Node rhs)
    {
        super(lhs, rhs);
    }

    NodeAssignment(int op, Node lhs, Node rhs)
    {
        super(lhs, rhs);
        _op = op;
    }

    /**
     * Pushes what the store needs below the value: nothing for a name (0), the object for a
     * field (1), the object and the key for an element (2).
     */
    int genLeft(Function f) throws CompileError
    {
        if (_lhs instanceof NodeId)
            return 0;
        if (_lhs instanceof NodeDot)
        {
            ((NodeDot) _lhs)._lhs.generate(f);
            return 1;
        }
        if (_lhs instanceof NodeIndex)
        {
            ((NodeIndex) _lhs)._lhs.generate(f);
            ((NodeIndex) _lhs)._rhs.generate(f);
            return 2;
        }
        // Any other target, such as a call, is rejected at compile time, reported at position 0.
        throw new CompileError(Resources.getString(J2SEConstants.compilerNotAssignmentLValue), 0);
    }

    private void gen(Function f, boolean keep) throws CompileError
    {
        int lhsType = genLeft(f);
        // For x += 2 this emits getname x, then the 2, then the operator opcode held in _op; -1
        // means plain =.
        if (_op >= 0)
        {
            switch (lhsType)
            {
            case 0:
                f.addCode(OP_getname, ((NodeId) _lhs).getName());
                break;
            case 1:
                // The object is duplicated so one copy feeds getfield and the other stays for
                // putfield; dup2 does the same for the object and key pair.
                f.addCode(OP_dup);
                f.addCode(OP_getfield, ((NodeDot) _lhs).getName());
                break;
            default:
                f.addCode(OP_dup2);
                f.addCode(OP_getelement);
            }
            _rhs.generate(f);
            f.addCode(_op);
        }
        else
            _rhs.generate(f);
        // Each dup variant tucks a copy of the value under the operands the store pops, e.g.
        // dup_x1 turns obj, v into v, obj, v, so v remains afterwards.
        switch (lhsType)
        {
        case 0:
            if (keep)
                f.addCode(OP_dup);
            f.addCode(OP_putname, ((NodeId) _lhs).getName());
            break;
        case 1:
            if (keep)
                f.addCode(OP_dup_x1);
            f.addCode(OP_putfield, ((NodeDot) _lhs).getName());
            break;
        default:
            if (keep)
                f.addCode(OP_dup_x2);
            f.addCode(OP_putelement);
        }
    }

    void generate(Function f) throws CompileError
    {
        gen(f, true);
    }

    void generateAndDiscard(Function f) throws CompileError
    {
        gen(f, false);
    }
}
