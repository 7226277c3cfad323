/*
 * Executes compiled function code with a switch over opcodes on one value stack held by the
 * GlobalObject. Each execute starts at g._sp, and every call out stores sp back there so the
 * callee works above the caller's operands. runGlobal, callFunction and construct are the entry
 * points. A script function gets an activation object and a scope link and re-enters execute; a
 * host function is run by setting its parameter fields around run. Each execute links a Frame into
 * g._frame for the collector and unlinks it in finally. Failures become a ThrownValue that goes to
 * the innermost try handler or to the caller with a trace line.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.compiler.CompileError;
import net.rim.ecmascript.compiler.OpcodeConstants;
import net.rim.ecmascript.compiler.OpcodeStrings;
import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * The interpreter: runs the code of compiled functions on a value stack, and makes the calls
 * between script and host functions.
 */
final class Context implements OpcodeConstants
{
    private Context() {}

    /**
     * execute refuses to start a frame once g._depth reaches this, raising an internal error
     * instead of overflowing the Java stack.
     */
    private static final int MAX_DEPTH = 1000;

    /**
     * The state of a running function that the collector must see.
     */
    static final class Frame
    {
        Frame _parent;
        CompiledScript _script;
        ESFunction _func;
        ESObject _thiz;
        ESObject _varObj;
        ScopeChain _scope;
        long[] _temps;
        /**
         * _parms, _first and _num describe the argument window, usually inside the shared stack
         * array; _result is what returnundef returns, and _line is the latest line number.
         */
        long[] _parms;
        int _first;
        int _num;
        ScopeChain[] _handlerScopes;
        int _nHandlers;
        long _result = Value.UNDEFINED;
        int _line;

        /**
         * Marks only the _num arguments from _first, because the rest of a shared parms array
         * belongs to other frames. It also marks the handler scopes, because a catch will restore
         * them.
         */
        void mark(Value.Marker m)
        {
            m.object(_func);
            m.object(_thiz);
            m.object(_varObj);
            for (ScopeChain s = _scope; s != null; s = s._next)
                m.object(s._object);
            for (int h = 0; h < _nHandlers; h++)
                for (ScopeChain s = _handlerScopes[h]; s != null; s = s._next)
                    m.object(s._object);
            if (_temps != null)
                for (int i = 0; i < _temps.length; i++)
                    m.value(_temps[i]);
            if (_parms != null)
                for (int i = 0; i < _num; i++)
                    m.value(_parms[_first + i]);
            m.value(_result);
        }
    }

    // Calls ////////////////////////////////////////////////////////////////

    /**
     * Runs the entry function of a script as global code.
     */
    static long runGlobal(GlobalObject g, CompiledScript script) throws ThrownValue
    {
        // Global code uses the global object as this, as the variable object and as the only scope
        // link, with no arguments.
        return execute(g, script, script.getMain(), null, g, g, new ScopeChain(null, g, g), Names.NoParms, 0, 0);
    }

    /**
     * Calls a function with this set to thiz (the global object when null), or constructs with it.
     */
    static long callFunction(ESFunction func, ESObject thiz, long[] parms, int first, int num, boolean constructing)
        throws ThrownValue
    {
        // When constructing, thiz is ignored; a host constructor is called with the global object
        // as this.
        GlobalObject g = GlobalObject.getInstance();
        if (constructing)
            return construct(g, func, parms, first, num);
        if (thiz == null)
            thiz = g;
        if (func instanceof HostFunction)
            return callHost(g, (HostFunction) func, thiz, parms, first, num, false);
        return callScript(g, func, thiz, parms, first, num);
    }

    private static long callHost(GlobalObject g, HostFunction hf, ESObject thiz, long[] parms, int first, int num,
                                 boolean constructing) throws ThrownValue
    {
        // The parameter fields live on the shared host function object, so they are saved and
        // restored around run; a re-entrant call to the same host function leaves the outer call's
        // values intact.
        long[] savedParms = hf._parmArray;
        int savedFirst = hf._firstParm;
        int savedNum = hf._numParms;
        ESObject savedThis = hf._this;
        boolean savedConstructing = hf._constructing;
        hf._parmArray = parms;
        hf._firstParm = first;
        hf._numParms = num;
        hf._this = thiz;
        hf._constructing = constructing;
        // While _hostDepth is above zero, OP_linenum never starts a collection.
        g._hostDepth++;
        try
        {
            return hf.run();
        }
        finally
        {
            g._hostDepth--;
            hf._parmArray = savedParms;
            hf._firstParm = savedFirst;
            hf._numParms = savedNum;
            hf._this = savedThis;
            hf._constructing = savedConstructing;
        }
    }

    private static long callScript(GlobalObject g, ESFunction f, ESObject thiz, long[] parms, int first, int num)
        throws ThrownValue
    {
        CompiledScript script = f._script;
        CompiledScript.FunctionCode fc = script.getFunction(f._index);
        ESObject activation = new ESObject(Names.activation, null);
        // Parameters beyond the passed count get undefined. E.g. f(1) with params a, b binds a = 1
        // and b = undefined, while extra arguments stay only in the parms window.
        for (int i = 0; i < fc.params.length; i++)
            activation.addField(script.getString(fc.params[i]), ESObject.DontDelete, i < num ? parms[first + i] : Value.UNDEFINED);
        for (int i = 0; i < fc.vars.length; i++)
        {
            String name = script.getString(fc.vars[i]);
            // A var with a parameter's name is skipped so the argument value survives. The
            // function's own name is bound only if no parameter or var took it.
            if (activation.ownField(name) == null)
                activation.addField(name, ESObject.DontDelete, Value.UNDEFINED);
        }
        if (fc.name >= 0 && activation.ownField(script.getString(fc.name)) == null)
            activation.addField(script.getString(fc.name), ESObject.DontDelete, Value.makeObjectValue(f));
        // createarguments sets f._arguments, so the previous object is put back afterwards, also
        // after a recursive call or a throw.
        ESObject savedArguments = f._arguments;
        try
        {
            // The new scope link puts the activation on top of the scope the function closed over.
            return execute(g, script, f._index, f, thiz, activation, new ScopeChain(f._scope, activation, g), parms, first, num);
        }
        finally
        {
            f._arguments = savedArguments;
        }
    }

    /**
     * new func(parms): a host constructor makes its own object; a script function gets a fresh
     * object whose prototype is its prototype field.
     */
    static long construct(GlobalObject g, ESFunction func, long[] parms, int first, int num) throws ThrownValue
    {
        if (func instanceof HostFunction)
        {
            long rc = callHost(g, (HostFunction) func, g, parms, first, num, true);
            // A host constructor that returns a primitive has it wrapped into an object.
            if (Value.getType(rc) != Value.OBJECT)
                rc = Value.makeObjectValue(Convert.toObject(rc));
            return rc;
        }
        ESObject prototype = Value.getObjectValue(func.getField(Names.prototype));
        // A prototype field that is not an object falls back to the Object prototype.
        if (prototype == null)
            prototype = g.objectPrototype;
        ESObject obj = new ESObject(Names.Object, prototype);
        long objValue = Value.makeObjectValue(obj);
        long rc = callScript(g, func, obj, parms, first, num);
        // The new object is the result unless the function itself returns an object.
        return Value.getType(rc) == Value.OBJECT ? rc : objValue;
    }

    // Operators ////////////////////////////////////////////////////////////

    static long add(long a, long b) throws ThrownValue
    {
        // When both are INTEGER, the int sits in the low 32 bits. Summing in long avoids wrapping,
        // e.g. 2147483647 + 1 gives 2147483648 through makeLongValue.
        if (Value.getType(a) == Value.INTEGER && Value.getType(b) == Value.INTEGER)
            return Value.makeLongValue((long) (int) a + (int) b);
        a = Convert.toPrimitive(a, Convert.HINT_NONE);
        b = Convert.toPrimitive(b, Convert.HINT_NONE);
        // After toPrimitive, a string on either side makes the result a concatenation, e.g. 1 +
        // "2" gives 12; otherwise both are added as doubles.
        if (Value.getType(a) == Value.STRING || Value.getType(b) == Value.STRING)
            return Value.makeStringValue(Convert.toString(a).concat(Convert.toString(b)));
        return Value.makeDoubleValue(Convert.toDouble(a) + Convert.toDouble(b));
    }

    static long arithmetic(int op, long a, long b) throws ThrownValue
    {
        if (Value.getType(a) == Value.INTEGER && Value.getType(b) == Value.INTEGER)
        {
            long x = (int) a;
            long y = (int) b;
            switch (op)
            {
            case OP_sub:
                return Value.makeLongValue(x - y);
            case OP_mul:
                // A zero factor skips the fast path so the double product can carry a negative
                // zero, e.g. -3 * 0.
                if (x != 0 && y != 0)
                    return Value.makeLongValue(x * y);
                break;
            case OP_mod:
                // Only a non-negative dividend with a positive divisor stays in ints. -4 % 2
                // (negative zero) and x % 0 (NaN) take the double path, and division never has an
                // int path.
                if (y > 0 && x >= 0)
                    return Value.makeLongValue(x % y);
                break;
            }
        }
        double x = Convert.toDouble(a);
        double y = Convert.toDouble(b);
        switch (op)
        {
        case OP_sub:
            return Value.makeDoubleValue(x - y);
        case OP_mul:
            return Value.makeDoubleValue(x * y);
        case OP_div:
            return Value.makeDoubleValue(x / y);
        // The default serves OP_mod and any other op passed in.
        default:
            return Value.makeDoubleValue(x % y);
        }
    }

    static long bitwise(int op, long a, long b) throws ThrownValue
    {
        int x = Convert.toInt32(a);
        switch (op)
        {
        case OP_bitand:
            return Value.makeIntegerValue(x & Convert.toInt32(b));
        case OP_bitor:
            return Value.makeIntegerValue(x | Convert.toInt32(b));
        case OP_bitxor:
            return Value.makeIntegerValue(x ^ Convert.toInt32(b));
        case OP_lsh:
            // Shift counts use only their low five bits, e.g. 1 << 33 is 1 << 1 = 2.
            return Value.makeIntegerValue(x << (Convert.toInt32(b) & 31));
        case OP_rsh:
            return Value.makeIntegerValue(x >> (Convert.toInt32(b) & 31));
        default:
            // The unsigned shift works on the value widened to an unsigned long, because the
            // result can exceed int range, e.g. -1 >>> 0 is 4294967295.
            return Value.makeLongValue((x & 0xFFFFFFFFL) >>> (Convert.toInt32(b) & 31));
        }
    }

    /**
     * The abstract relational comparison: -1, 0, 1, or 2 when a NaN makes it undefined.
     */
    static int compare(long a, long b) throws ThrownValue
    {
        if (Value.getType(a) == Value.INTEGER && Value.getType(b) == Value.INTEGER)
        {
            int x = (int) a;
            int y = (int) b;
            return x < y ? -1 : x > y ? 1 : 0;
        }
        // Both sides are made primitive with a number hint before the string test, so objects
        // compare through their primitive values.
        a = Convert.toPrimitive(a, Convert.HINT_NUMBER);
        b = Convert.toPrimitive(b, Convert.HINT_NUMBER);
        if (Value.getType(a) == Value.STRING && Value.getType(b) == Value.STRING)
        {
            int c = Value.getStringValue(a).compareTo(Value.getStringValue(b));
            return c < 0 ? -1 : c > 0 ? 1 : 0;
        }
        double x = Convert.toDouble(a);
        double y = Convert.toDouble(b);
        // x != x holds only for NaN. Returning 2 then makes every caller's test false, since cmplt
        // needs -1 and cmple needs -1 or 0.
        if (x != x || y != y)
            return 2;
        return x < y ? -1 : x > y ? 1 : 0;
    }

    static boolean strictEquals(long a, long b)
    {
        // Numbers compare as doubles, so INTEGER 1 equals DOUBLE 1.0 and NaN never equals itself;
        // other values compare by their encoded bits.
        if (Value.isNumber(a) && Value.isNumber(b))
            return Value.getDoubleValue(a) == Value.getDoubleValue(b);
        return a == b;
    }

    static boolean equals(long a, long b) throws ThrownValue
    {
        int ta = Value.getType(a);
        int tb = Value.getType(b);
        if (Value.isNumber(a) && Value.isNumber(b))
            return Value.getDoubleValue(a) == Value.getDoubleValue(b);
        if (ta == tb)
            return a == b;
        boolean aNull = ta == Value.NULL_TYPE || ta == Value.UNDEFINED_TYPE;
        boolean bNull = tb == Value.NULL_TYPE || tb == Value.UNDEFINED_TYPE;
        // null and undefined equal each other and nothing else.
        if (aNull || bNull)
            return aNull && bNull;
        // A boolean is remade as an INTEGER from its low 32 bits, and the comparison restarts with
        // it.
        if (ta == Value.BOOLEAN)
            return equals(Value.makeIntegerValue((int) a), b);
        if (tb == Value.BOOLEAN)
            return equals(a, Value.makeIntegerValue((int) b));
        if ((Value.isNumber(a) && tb == Value.STRING) || (ta == Value.STRING && Value.isNumber(b)))
            return Convert.toDouble(a) == Convert.toDouble(b);
        // An object side is made primitive and compared again, so each recursion removes one
        // object or boolean.
        if (ta == Value.OBJECT)
            return equals(Convert.toPrimitive(a, Convert.HINT_NONE), b);
        if (tb == Value.OBJECT)
            return equals(a, Convert.toPrimitive(b, Convert.HINT_NONE));
        return false;
    }

    static String typeOf(long v)
    {
        switch (Value.getType(v))
        {
        case Value.INTEGER:
        case Value.DOUBLE:
            return Names.number;
        case Value.BOOLEAN:
            return Names._boolean;
        case Value.STRING:
            return Names.string;
        case Value.NULL_TYPE:
            // null reports object, and only a function object reports function.
            return Names.object;
        case Value.OBJECT:
            return Value.getObjectValue(v) instanceof ESFunction ? Names.function : Names.object;
        default:
            return Names.undefined;
        }
    }

    static long increment(long v, int step) throws ThrownValue
    {
        // The long sum avoids int overflow; step comes from inc, dec or incname's operand.
        if (Value.getType(v) == Value.INTEGER)
            return Value.makeLongValue((long) (int) v + step);
        return Value.makeDoubleValue(Convert.toDouble(v) + step);
    }

    private static ESObject objectFor(long v) throws ThrownValue
    {
        int type = Value.getType(v);
        if (type == Value.OBJECT)
            return Value.getObjectValue(v);
        // null and undefined raise a TypeError naming the value; other primitives are wrapped.
        if (type == Value.NULL_TYPE || type == Value.UNDEFINED_TYPE)
            throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIsNotAnObject), Convert.toString(v));
        return Convert.toObject(v);
    }

    static long getProperty(long o, String name) throws ThrownValue
    {
        // A string's length is read directly, without wrapping the string.
        if (Value.getType(o) == Value.STRING && name.equals(Names.length))
            return Value.makeIntegerValue(Value.getStringValue(o).length());
        return objectFor(o).getField(name);
    }

    static long getElement(long o, long key) throws ThrownValue
    {
        if (Value.getType(o) == Value.OBJECT)
            return Value.getObjectValue(o).getElement(key);
        // For a non-object base, the key becomes an interned string and goes through getProperty,
        // so objectFor still rejects null and undefined.
        return getProperty(o, Convert.toInternString(key));
    }

    // The interpreter //////////////////////////////////////////////////////

    private static String name(CompiledScript script, int id)
    {
        return script.getString(id);
    }

    /**
     * Runs function index of script. func is null for global and eval code, whose vars are
     * declared on varObj.
     */
    static long execute(GlobalObject g, CompiledScript script, int index, ESFunction func, ESObject thiz,
                        ESObject varObj, ScopeChain scope, long[] parms, int first, int num) throws ThrownValue
    {
        CompiledScript.FunctionCode fc = script.getFunction(index);
        // Global and eval code hoist their vars here. An existing field is kept, so eval
        // redeclaring a var keeps its value.
        if (func == null)
        {
            for (int i = 0; i < fc.vars.length; i++)
            {
                String name = script.getString(fc.vars[i]);
                if (!varObj.hasOwnField(name))
                    varObj.addField(name, ESObject.DontDelete, Value.UNDEFINED);
            }
        }
        // The check comes before the frame is linked, so the finally below never runs for a
        // rejected call and depth stays balanced.
        if (g._depth >= MAX_DEPTH)
            throw ThrownValue.internalError("too much recursion");

        Frame frame = new Frame();
        frame._script = script;
        frame._func = func;
        frame._thiz = thiz;
        frame._varObj = varObj;
        frame._scope = scope;
        frame._parms = parms;
        frame._first = first;
        frame._num = num;
        frame._temps = fc.nTemps == 0 ? null : new long[fc.nTemps];
        // The frame joins g._frame for the collector and is unlinked in the finally.
        frame._parent = g._frame;
        g._frame = frame;
        g._depth++;

        int[] code = fc.code;
        long[] stack = g._stack;
        // All frames share g._stack; this one starts at g._sp, where the caller left its top.
        int base = g._sp;
        int sp = base;
        int pc = 0;
        // handlers is local, while its count _nHandlers lives on the frame.
        int[] handlers = null;
        long thisValue = Value.makeObjectValue(thiz);
        // lastName keeps the most recent looked-up name so a failed call can name its target;
        // calls reset it.
        String lastName = null;
        // The top bit of compilerFlags turns on per-opcode tracing to debugOut.
        boolean trace = (g.compilerFlags & 0x80000000) != 0;

        try
        {
            // The outer loop restarts the inner one after a handler has caught a throw and reset
            // pc and sp.
            for (;;)
            {
                try
                {
                    for (;;)
                    {
                        // Operands follow the opcode in code, and each case advances pc past them;
                        // opCount counts every executed opcode across all frames.
                        int op = code[pc++];
                        GlobalObject.opCount++;
                        // Each traced line shows the opcode's index, its name and the stack depth
                        // above base.
                        if (trace && g.debugOut != null)
                            g.debugOut.println("  " + (pc - 1) + ": " + OpcodeStrings.get(op) + " [" + (sp - base) + "]");
                        long a;
                        long b;
                        int n;
                        // Only the low 8 bits of op select the case, and the same byte goes to
                        // arithmetic and bitwise.
                        switch ((byte) op)
                        {
                        case OP_linenum:
                            // The line is kept for error traces. It is also the only point where a
                            // collection may start, and sp is passed so the live stack is seen.
                            frame._line = code[pc++];
                            if (g._hostDepth == 0 && Value.collectionWanted())
                                g.collect(sp);
                            break;

                        // Constants
                        case OP_pushundef:
                            stack[sp++] = Value.UNDEFINED;
                            break;
                        case OP_pushnull:
                            stack[sp++] = Value.NULL;
                            break;
                        case OP_pushtrue:
                            stack[sp++] = Value.TRUE;
                            break;
                        case OP_pushfalse:
                            stack[sp++] = Value.FALSE;
                            break;
                        case OP_pushzero:
                            stack[sp++] = Value.ZERO;
                            break;
                        case OP_pushone:
                            stack[sp++] = Value.ONE;
                            break;
                        case OP_pushint:
                            // pushint carries the integer inline, while pushdouble and pushstring
                            // carry pool indices.
                            stack[sp++] = Value.makeIntegerValue(code[pc++]);
                            break;
                        case OP_pushdouble:
                            stack[sp++] = Value.makeDoubleValue(script.getDouble(code[pc++]));
                            break;
                        case OP_pushstring:
                            stack[sp++] = script.getStringValue(code[pc++]);
                            break;
                        case OP_pushthis:
                            stack[sp++] = thisValue;
                            break;
                        case OP_pushglobal:
                            stack[sp++] = Value.makeObjectValue(g);
                            break;
                        case OP_pushnew:
                            stack[sp++] = Value.makeObjectValue(new ESObject());
                            break;
                        case OP_pushnewarray:
                        {
                            // Pops n values, e.g. x, y, z with n = 3 becomes [x, y, z]. A slot
                            // holding DEFAULT is left unset, and setLength keeps the length n
                            // either way.
                            n = code[pc++];
                            ESArray array = new ESArray();
                            for (int i = 0; i < n; i++)
                            {
                                long v = stack[sp - n + i];
                                if (v != Value.DEFAULT)
                                    array.setElementAt(i, v);
                            }
                            array.setLength(n);
                            sp -= n;
                            stack[sp++] = Value.makeObjectValue(array);
                            break;
                        }

                        // Stack
                        case OP_pop:
                            sp--;
                            break;
                        case OP_dup:
                            stack[sp] = stack[sp - 1];
                            sp++;
                            break;
                        case OP_dup2:
                            // dup2 copies the two top slots, e.g. obj, key becomes obj, key, obj,
                            // key.
                            stack[sp] = stack[sp - 2];
                            stack[sp + 1] = stack[sp - 1];
                            sp += 2;
                            break;
                        case OP_dup_x1:
                            // dup_x1 turns x, y into y, x, y, putting a copy of the top under the
                            // second slot.
                            a = stack[sp - 1];
                            stack[sp - 1] = stack[sp - 2];
                            stack[sp - 2] = a;
                            stack[sp++] = a;
                            break;
                        case OP_dup_x2:
                            // dup_x2 turns x, y, z into z, x, y, z, so the value survives a
                            // putelement that pops three.
                            a = stack[sp - 1];
                            stack[sp - 1] = stack[sp - 2];
                            stack[sp - 2] = stack[sp - 3];
                            stack[sp - 3] = a;
                            stack[sp++] = a;
                            break;
                        case OP_swap:
                            a = stack[sp - 1];
                            stack[sp - 1] = stack[sp - 2];
                            stack[sp - 2] = a;
                            break;
                        case OP_gettemp:
                            stack[sp++] = frame._temps[code[pc++]];
                            break;
                        case OP_puttemp:
                            // Temps are slots of this frame, indexed by the operand and sized by
                            // nTemps.
                            frame._temps[code[pc++]] = stack[--sp];
                            break;
                        case OP_savetemp:
                            // savetemp copies the top into _result without popping; returnundef
                            // later returns it.
                            frame._result = stack[sp - 1];
                            break;

                        // Names
                        case OP_getname:
                            // getname records the name for call error messages.
                            lastName = name(script, code[pc++]);
                            stack[sp++] = frame._scope.getName(lastName);
                            break;
                        case OP_putname:
                            frame._scope.putName(name(script, code[pc++]), stack[--sp]);
                            break;
                        case OP_constname:
                            // constname defines a read-only, non-deletable field directly on the
                            // variable object, not through the scope.
                            frame._varObj.addField(name(script, code[pc++]), ESObject.ReadOnly | ESObject.DontDelete, stack[--sp]);
                            break;
                        case OP_getglobal:
                            // getglobal and putglobal bypass the scope chain and use the global
                            // object directly.
                            stack[sp++] = g.getField(name(script, code[pc++]));
                            break;
                        case OP_putglobal:
                            g.putField(name(script, code[pc++]), stack[--sp]);
                            break;
                        case OP_getname_this:
                        {
                            lastName = name(script, code[pc++]);
                            ESObject o = frame._scope.find(lastName);
                            // A missing name raises a ReferenceError naming it.
                            if (o == null)
                                throw ThrownValue.referenceError(Resources.getString(J2SEConstants.runtimeNameIsNotDefined), lastName);
                            // The this slot is undefined when the name lives on the global object
                            // or on an activation, and the call then uses the global object. A
                            // name found on a with object makes that object this.
                            stack[sp++] = o == g || o.getObjectClass() == Names.activation ? Value.UNDEFINED : Value.makeObjectValue(o);
                            stack[sp++] = o.getField(lastName);
                            break;
                        }
                        case OP_incname:
                        {
                            n = code[pc++];
                            // The operand packs the name index in its low 24 bits and a signed
                            // step in the top 8, which the arithmetic shift keeps negative, e.g.
                            // -1 for a decrement; nothing is pushed.
                            String id = name(script, n & 0xFFFFFF);
                            frame._scope.putName(id, increment(Convert.toNumber(frame._scope.getName(id)), n >> 24));
                            break;
                        }
                        case OP_typeofname:
                        {
                            String id = name(script, code[pc++]);
                            ESObject o = frame._scope.find(id);
                            // A name found nowhere gives undefined instead of an error.
                            stack[sp++] = Value.makeStringValue(o == null ? Names.undefined : typeOf(o.getField(id)));
                            break;
                        }
                        case OP_deletename:
                        {
                            String id = name(script, code[pc++]);
                            ESObject o = frame._scope.find(id);
                            // Deleting an unknown name reports true.
                            stack[sp++] = Value.makeBooleanValue(o == null || o.deleteField(id));
                            break;
                        }
                        case OP_deletearguments:
                            stack[sp++] = Value.FALSE;
                            break;
                        case OP_createarguments:
                        {
                            // The arguments object copies the num passed values, gets a
                            // non-enumerable callee and is bound on the variable object.
                            // func._arguments is set only for a function call, and callScript
                            // restores it.
                            ESArray args = new ESArray(Names.Arguments, g.objectPrototype);
                            for (int i = 0; i < num; i++)
                                args.setElementAt(i, parms[first + i]);
                            args.addField(Names.callee, ESObject.DontEnum, Value.makeObjectValue(func));
                            varObj.addField(Names.arguments, ESObject.DontDelete, Value.makeObjectValue(args));
                            if (func != null)
                                func._arguments = args;
                            break;
                        }

                        // Fields and elements
                        case OP_getfield:
                            lastName = name(script, code[pc++]);
                            stack[sp - 1] = getProperty(stack[sp - 1], lastName);
                            break;
                        case OP_putfield:
                            a = stack[--sp];
                            b = stack[--sp];
                            // The name operand is consumed on both paths. For a primitive base,
                            // objectFor still throws on null or undefined; otherwise nothing is
                            // stored.
                            if (Value.getType(b) == Value.OBJECT)
                                Value.getObjectValue(b).putField(name(script, code[pc++]), a);
                            else
                            {
                                objectFor(b);
                                pc++;
                            }
                            break;
                        case OP_getelement:
                            b = stack[--sp];
                            stack[sp - 1] = getElement(stack[sp - 1], b);
                            break;
                        case OP_putelement:
                            a = stack[--sp];
                            b = stack[--sp];
                            // putelement pops the value, the key and the base in that order and
                            // pushes nothing.
                            objectFor(stack[--sp]).putElement(b, a);
                            break;
                        case OP_deletefield:
                            stack[sp - 1] = Value.makeBooleanValue(objectFor(stack[sp - 1]).deleteField(name(script, code[pc++])));
                            break;
                        case OP_deleteelement:
                            b = stack[--sp];
                            stack[sp - 1] = Value.makeBooleanValue(objectFor(stack[sp - 1]).deleteElement(b));
                            break;
                        case OP_getmethod:
                        {
                            lastName = name(script, code[pc++]);
                            // getmethod leaves the base's object form below the method, giving the
                            // this, function layout that call expects; a primitive this becomes
                            // its wrapper object.
                            ESObject o = objectFor(stack[sp - 1]);
                            stack[sp - 1] = Value.makeObjectValue(o);
                            stack[sp++] = o.getField(lastName);
                            break;
                        }
                        case OP_getelement_method:
                        {
                            b = stack[--sp];
                            // The key's string form is kept for error messages.
                            lastName = Convert.toString(b);
                            ESObject o = objectFor(stack[sp - 1]);
                            stack[sp - 1] = Value.makeObjectValue(o);
                            stack[sp++] = o.getElement(b);
                            break;
                        }

                        // Calls
                        case OP_call:
                        case OP_call_eval:
                        {
                            n = code[pc++];
                            // The stack holds this, the function and n arguments. fpos is the
                            // function's slot and fpos - 1 the this slot, and the arguments are
                            // read in place from fpos + 1.
                            int fpos = sp - n - 1;
                            ESFunction f = Value.checkIfFunctionValue(stack[fpos]);
                            if (f == null)
                                throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                                                            lastName != null ? lastName : Convert.toString(stack[fpos]));
                            long t = stack[fpos - 1];
                            int tt = Value.getType(t);
                            // An undefined or null this becomes the global object; any other value
                            // is converted to an object.
                            ESObject thisObj = tt == Value.UNDEFINED_TYPE || tt == Value.NULL_TYPE ? g : Convert.toObject(t);
                            // Storing sp makes the callee's frame start above the arguments, so
                            // its pushes cannot overwrite them.
                            g._sp = sp;
                            long rc;
                            // Direct eval happens only when the opcode is call_eval and the callee
                            // really is g._eval; with no argument it gets undefined.
                            if ((byte) op == OP_call_eval && f == g._eval)
                                rc = eval(g, frame, n == 0 ? Value.UNDEFINED : stack[fpos + 1]);
                            else
                                rc = callFunction(f, thisObj, stack, fpos + 1, n, false);
                            // Removes this, the function and the arguments, then pushes the result
                            // into the this slot.
                            sp = fpos - 1;
                            stack[sp++] = rc;
                            lastName = null;
                            break;
                        }
                        case OP_call_constructor:
                        {
                            n = code[pc++];
                            int fpos = sp - n - 1;
                            ESFunction f = Value.checkIfFunctionValue(stack[fpos]);
                            if (f == null)
                                throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIsNotAFunction),
                                                            lastName != null ? lastName : Convert.toString(stack[fpos]));
                            g._sp = sp;
                            long rc = construct(g, f, stack, fpos + 1, n);
                            // A constructor call has no this slot, so the result replaces the
                            // function.
                            sp = fpos;
                            stack[sp++] = rc;
                            lastName = null;
                            break;
                        }
                        case OP_call_java_constructor:
                        {
                            n = code[pc++];
                            // The overrides value is on top, above the class and its n arguments;
                            // the result goes one slot below the class.
                            long overrides = stack[--sp];
                            int cpos = sp - n - 1;
                            g._sp = sp;
                            long rc = JavaClass.construct(stack[cpos], stack, cpos + 1, n, overrides);
                            sp = cpos - 1;
                            stack[sp++] = rc;
                            break;
                        }
                        case OP_newfunction:
                            // The new closure captures the current scope, including any with
                            // objects in effect.
                            stack[sp++] = Value.makeObjectValue(new ESFunction(script, code[pc++], frame._scope));
                            break;
                        case OP_return:
                            // Returning from inside the loop still runs the finally below, which
                            // restores g._sp, the depth and the frame chain.
                            return stack[--sp];
                        case OP_returnundef:
                            return frame._result;

                        // Jumps
                        case OP_jmp:
                            // Jump operands are absolute indices into code.
                            pc = code[pc];
                            break;
                        case OP_iftrue:
                            // A taken branch jumps; an untaken one steps pc past the target
                            // operand.
                            if (Convert.toBoolean(stack[--sp]))
                                pc = code[pc];
                            else
                                pc++;
                            break;
                        case OP_iffalse:
                            if (!Convert.toBoolean(stack[--sp]))
                                pc = code[pc];
                            else
                                pc++;
                            break;
                        case OP_jsr:
                            // jsr pushes pc + 1, the index past its own operand, as an INTEGER.
                            // ret reads its return index from the temp named by its operand,
                            // taking the low 32 bits.
                            stack[sp++] = Value.makeIntegerValue(pc + 1);
                            pc = code[pc];
                            break;
                        case OP_ret:
                            pc = (int) frame._temps[code[pc]];
                            break;

                        // Exceptions and with
                        case OP_pushtry:
                            // Handlers are pairs of handler pc and the sp at pushtry: 16 ints for
                            // 8 handlers at first, doubled when full. _handlerScopes keeps the
                            // scope to restore alongside each pair.
                            if (handlers == null)
                            {
                                handlers = new int[16];
                                frame._handlerScopes = new ScopeChain[8];
                            }
                            else if (frame._nHandlers * 2 == handlers.length)
                            {
                                int[] h = new int[handlers.length * 2];
                                System.arraycopy(handlers, 0, h, 0, handlers.length);
                                handlers = h;
                                ScopeChain[] s = new ScopeChain[frame._nHandlers * 2];
                                System.arraycopy(frame._handlerScopes, 0, s, 0, frame._nHandlers);
                                frame._handlerScopes = s;
                            }
                            handlers[frame._nHandlers * 2] = code[pc++];
                            handlers[frame._nHandlers * 2 + 1] = sp;
                            frame._handlerScopes[frame._nHandlers++] = frame._scope;
                            break;
                        case OP_poptry:
                            frame._nHandlers--;
                            break;
                        case OP_throw:
                            throw new ThrownValue(stack[--sp]);
                        case OP_pushwith:
                            // with on null or undefined raises a TypeError through objectFor.
                            frame._scope = new ScopeChain(frame._scope, objectFor(stack[--sp]), g);
                            break;
                        case OP_popwith:
                            frame._scope = frame._scope._next;
                            break;

                        // for-in
                        case OP_forinstart:
                        {
                            a = stack[sp - 1];
                            int type = Value.getType(a);
                            // null or undefined iterate an empty object, so the loop body never
                            // runs.
                            ESObject o = type == Value.NULL_TYPE || type == Value.UNDEFINED_TYPE ? new ESObject() : Convert.toObject(a);
                            stack[sp - 1] = Value.makeObjectValue(new ObjectEnumerator(o));
                            break;
                        }
                        case OP_forintest:
                            // forintest and forinnext replace the enumerator on top, so it must
                            // have been duplicated first to survive.
                            stack[sp - 1] = Value.makeBooleanValue(((ObjectEnumerator) Value.getObjectValue(stack[sp - 1])).hasNextElement());
                            break;
                        case OP_forinnext:
                            stack[sp - 1] = Value.makeStringValue((String) ((ObjectEnumerator) Value.getObjectValue(stack[sp - 1])).nextElement());
                            break;

                        // Operators
                        case OP_add:
                            b = stack[--sp];
                            stack[sp - 1] = add(stack[sp - 1], b);
                            break;
                        case OP_sub:
                        case OP_mul:
                        case OP_div:
                        case OP_mod:
                            b = stack[--sp];
                            stack[sp - 1] = arithmetic((byte) op, stack[sp - 1], b);
                            break;
                        case OP_bitand:
                        case OP_bitor:
                        case OP_bitxor:
                        case OP_lsh:
                        case OP_rsh:
                        case OP_ursh:
                            b = stack[--sp];
                            stack[sp - 1] = bitwise((byte) op, stack[sp - 1], b);
                            break;
                        case OP_bitnot:
                            stack[sp - 1] = Value.makeIntegerValue(~Convert.toInt32(stack[sp - 1]));
                            break;
                        case OP_neg:
                            a = stack[sp - 1];
                            // An INTEGER zero goes through doubles so that negating 0 gives
                            // negative zero. The long negation covers -(-2147483648) = 2147483648.
                            if (Value.getType(a) == Value.INTEGER && (int) a != 0)
                                stack[sp - 1] = Value.makeLongValue(-(long) (int) a);
                            else
                                stack[sp - 1] = Value.makeDoubleValue(-Convert.toDouble(a));
                            break;
                        case OP_tonumber:
                            // tonumber, inc and dec convert first, so a string operand is made
                            // numeric before stepping.
                            stack[sp - 1] = Convert.toNumber(stack[sp - 1]);
                            break;
                        case OP_inc:
                            stack[sp - 1] = increment(Convert.toNumber(stack[sp - 1]), 1);
                            break;
                        case OP_dec:
                            stack[sp - 1] = increment(Convert.toNumber(stack[sp - 1]), -1);
                            break;
                        case OP_testeq:
                            // testeq pushes the boolean negation, and testne the boolean value
                            // itself.
                            stack[sp - 1] = Value.makeBooleanValue(!Convert.toBoolean(stack[sp - 1]));
                            break;
                        case OP_testne:
                            stack[sp - 1] = Value.makeBooleanValue(Convert.toBoolean(stack[sp - 1]));
                            break;
                        case OP_typeof:
                            stack[sp - 1] = Value.makeStringValue(typeOf(stack[sp - 1]));
                            break;
                        case OP_cmpeq:
                            b = stack[--sp];
                            stack[sp - 1] = Value.makeBooleanValue(equals(stack[sp - 1], b));
                            break;
                        case OP_cmpne:
                            b = stack[--sp];
                            stack[sp - 1] = Value.makeBooleanValue(!equals(stack[sp - 1], b));
                            break;
                        case OP_cmpstricteq:
                            b = stack[--sp];
                            stack[sp - 1] = Value.makeBooleanValue(strictEquals(stack[sp - 1], b));
                            break;
                        case OP_cmpstrictne:
                            b = stack[--sp];
                            stack[sp - 1] = Value.makeBooleanValue(!strictEquals(stack[sp - 1], b));
                            break;
                        case OP_cmplt:
                            b = stack[--sp];
                            // Each relational opcode pops the right operand and replaces the left
                            // with a boolean.
                            stack[sp - 1] = Value.makeBooleanValue(compare(stack[sp - 1], b) == -1);
                            break;
                        case OP_cmpgt:
                            b = stack[--sp];
                            stack[sp - 1] = Value.makeBooleanValue(compare(stack[sp - 1], b) == 1);
                            break;
                        case OP_cmple:
                            b = stack[--sp];
                            n = compare(stack[sp - 1], b);
                            // compare returning 2 for NaN makes <= and >= false too.
                            stack[sp - 1] = Value.makeBooleanValue(n == -1 || n == 0);
                            break;
                        case OP_cmpge:
                            b = stack[--sp];
                            n = compare(stack[sp - 1], b);
                            stack[sp - 1] = Value.makeBooleanValue(n == 1 || n == 0);
                            break;
                        case OP_in:
                        {
                            b = stack[--sp];
                            // The right side must be an object; the left is made an interned
                            // string name.
                            ESObject o = Value.getObjectValue(b);
                            if (o == null)
                                throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIsNotAnObject), Convert.toString(b));
                            stack[sp - 1] = Value.makeBooleanValue(o.hasField(Convert.toInternString(stack[sp - 1])));
                            break;
                        }
                        case OP_instanceof:
                        {
                            b = stack[--sp];
                            ESFunction f = Value.checkIfFunctionValue(b);
                            if (f == null)
                                throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIsNotAFunction), Convert.toString(b));
                            ESObject o = Value.getObjectValue(stack[sp - 1]);
                            ESObject prototype = Value.getObjectValue(f.getField(Names.prototype));
                            boolean rc = false;
                            // A non-object left side gives false without checking the prototype.
                            // An object with a non-object prototype field raises a TypeError.
                            if (o != null && prototype == null)
                                throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeProtoIsNotAnObject),
                                                            Convert.toString(f.getField(Names.prototype)), f.getFunctionName());
                            // The walk starts at o's own prototype, so o instanceof F is true only
                            // if F.prototype appears somewhere above o, never o itself.
                            for (o = o == null ? null : o.getPrototype(); o != null && !rc; o = o.getPrototype())
                                rc = o == prototype;
                            stack[sp - 1] = Value.makeBooleanValue(rc);
                            break;
                        }

                        default:
                            // An unknown opcode becomes an internal error, which try handlers can
                            // catch like any other.
                            throw ThrownValue.internalError("bad opcode " + OpcodeStrings.get(op));
                        }
                    }
                }
                catch (Throwable t)
                {
                    ThrownValue tv;
                    // Java failures map to internal errors: a StackOverflowError, an index failure
                    // with sp at the stack's end, or any other RuntimeException. Other Errors pass
                    // through unchanged.
                    if (t instanceof ThrownValue)
                        tv = (ThrownValue) t;
                    else if (t instanceof StackOverflowError)
                        tv = ThrownValue.internalError("too much recursion");
                    else if (t instanceof ArrayIndexOutOfBoundsException && sp >= stack.length - 1)
                        tv = ThrownValue.internalError("stack overflow");
                    else if (t instanceof RuntimeException)
                        tv = ThrownValue.internalError(t.toString());
                    else
                        throw (Error) t;
                    // With no handler left, the current line and its source text are added to the
                    // trace, and the caller's execute sees the same ThrownValue in its own catch.
                    if (frame._nHandlers == 0)
                    {
                        tv.addTrace(frame._line, script.getSourceLine(frame._line));
                        throw tv;
                    }
                    tv.clearTrace();
                    // The innermost handler is popped, pc, sp and scope are reset to their pushtry
                    // values, and the thrown value is pushed; e.g. a try entered at sp 5 resumes
                    // with the value at stack[5].
                    frame._nHandlers--;
                    pc = handlers[frame._nHandlers * 2];
                    sp = handlers[frame._nHandlers * 2 + 1];
                    frame._scope = frame._handlerScopes[frame._nHandlers];
                    stack[sp++] = tv.getValue();
                    g._sp = sp;
                }
            }
        }
        finally
        {
            // Runs on return and on throw alike, so the shared stack top, the depth and the frame
            // chain always go back to what the caller had.
            g._sp = base;
            g._depth--;
            g._frame = frame._parent;
        }
    }

    /**
     * eval(source) called directly: the code runs in the caller's scope with its this and
     * variable object.
     */
    private static long eval(GlobalObject g, Frame frame, long source) throws ThrownValue
    {
        // A non-string argument is returned unchanged, e.g. eval(3) gives 3.
        if (Value.getType(source) != Value.STRING)
            return source;
        CompiledScript code;
        try
        {
            // Only the low 16 bits of compilerFlags reach the compiler, so the trace bit is not
            // passed on.
            code = new net.rim.ecmascript.compiler.Compiler(Value.getStringValue(source), g.getVersion(), g.debugOut,
                                                              g.compilerFlags & 0xFFFF).compile();
        }
        catch (CompileError ce)
        {
            // A compile failure becomes a SyntaxError carrying the compiler's message.
            throw ThrownValue.syntaxError(Misc.format(Resources.getString(J2SEConstants.compilerInEvalString),
                                                      new String[] { ce.getMessage() }));
        }
        // func is null, so the code's vars are hoisted onto the caller's variable object, and the
        // code sees the caller's scope, including with objects.
        return execute(g, code, code.getMain(), null, frame._thiz, frame._varObj, frame._scope, Names.NoParms, 0, 0);
    }
}
