/*
 * Builds and owns the global environment of one script run. init creates every built-in prototype
 * and constructor, populates them, and installs the constructors, constants, Math, the Java
 * package roots and the global functions as non-enumerable fields. The static _instance marks the
 * current global object: newInstance sets it, run sets it for the length of a script and then
 * restores the earlier one, and helpers such as errorPrototypeFor and HostFunction.getVersion read
 * it. run hands the compiled script to Context.runGlobal, which works on the stack and frame
 * fields kept here. collect marks from this object, the live stack slots and the frame chain.
 */
package net.rim.ecmascript.runtime;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.TimeZone;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * The global object of a script run: it holds the built-in prototypes and constructors, the
 * global functions, and the interpreter's stack. One instance is current at a time.
 */
public class GlobalObject extends ESObject
{
    /**
     * Static and shared by all callers, so only one global object is current at a time; it is null
     * before newInstance and after clearInstance.
     */
    private static GlobalObject _instance;

    /** Count of the opcodes run. */
    public static long opCount;

    // Prototypes
    ESObject objectPrototype;
    ESObject functionPrototype;
    ESObject arrayPrototype;
    ESObject stringPrototype;
    ESObject booleanPrototype;
    ESObject numberPrototype;
    ESObject datePrototype;
    ESObject regExpPrototype;
    ESObject errorPrototype;
    ESObject evalErrorPrototype;
    ESObject rangeErrorPrototype;
    ESObject referenceErrorPrototype;
    ESObject syntaxErrorPrototype;
    ESObject typeErrorPrototype;
    ESObject URIErrorPrototype;
    ESObject internalErrorPrototype;

    // Constructors
    ESObject objectConstructor;
    ESObject functionConstructor;
    ESObject arrayConstructor;
    ESObject stringConstructor;
    ESObject booleanConstructor;
    ESObject numberConstructor;
    ESObject dateConstructor;
    ESObject regExpConstructor;
    ESObject errorConstructor;
    ESObject evalErrorConstructor;
    ESObject rangeErrorConstructor;
    ESObject referenceErrorConstructor;
    ESObject syntaxErrorConstructor;
    ESObject typeErrorConstructor;
    ESObject URIErrorConstructor;

    /** Where the compiler and the tracer write. */
    public PrintStream debugOut;
    /** The flags of the running script, handed on to code compiled at run time. */
    public int compilerFlags;

    /**
     * The stream print() writes to; it is System.out until run replaces it.
     */
    private PrintStream _out = System.out;
    private int _version;
    /**
     * Read by getTimeZone; starts as the machine's zone, and setFakeTimeZone can replace it.
     */
    private TimeZone _timeZone = TimeZone.getDefault();
    /**
     * Null means global variable reads and writes are not redirected.
     */
    private RedirectedObject _redirect;

    // Interpreter state
    long[] _stack = new long[65536];
    /**
     * _sp is the top of _stack, the fixed 65536-slot interpreter stack; collect treats only the
     * slots below the sp it is given as live.
     */
    int _sp;
    int _depth;
    int _hostDepth;
    Context.Frame _frame;
    HostFunction _eval;

    /**
     * Private, so a global object can only be made through newInstance, which also runs init.
     */
    private GlobalObject()
    {
        super("global", null, true);
    }

    /**
     * The current global object, or null.
     */
    public static GlobalObject getInstance()
    {
        return _instance;
    }

    /**
     * Makes a fresh global object with all the built-ins and makes it the current one.
     */
    public static GlobalObject newInstance()
    {
        // Value.reset is called before the new object is built, so the new object is the first
        // thing made after the reset.
        Value.reset();
        GlobalObject global = new GlobalObject();
        // _instance is set before init, so anything init builds that calls getInstance sees this
        // new object and not the previous one.
        _instance = global;
        global.init();
        return global;
    }

    /**
     * Ends the use of this global object.
     */
    public void clearInstance()
    {
        // Only clears the static reference when this object is the current one, so clearing an
        // older global object leaves a newer one in place.
        if (_instance == this)
            _instance = null;
    }

    /**
     * Runs in three phases: create all prototypes, create all constructors, then populate. Every
     * prototype and constructor field is already set before the first populate call, so no
     * populate call sees a null field.
     */
    private void init()
    {
        objectPrototype = new ESObjectPrototype();
        // The global object itself inherits from Object.prototype.
        setPrototype(objectPrototype);
        functionPrototype = new ESFunctionPrototype();
        arrayPrototype = new ESArrayPrototype();
        stringPrototype = new ESStringPrototype();
        booleanPrototype = new ESBooleanPrototype();
        numberPrototype = new ESNumberPrototype();
        datePrototype = new ESDatePrototype();
        regExpPrototype = new ESRegExpPrototype();
        errorPrototype = new ESErrorPrototype();
        evalErrorPrototype = new ESEvalErrorPrototype();
        rangeErrorPrototype = new ESRangeErrorPrototype();
        referenceErrorPrototype = new ESReferenceErrorPrototype();
        syntaxErrorPrototype = new ESSyntaxErrorPrototype();
        typeErrorPrototype = new ESTypeErrorPrototype();
        URIErrorPrototype = new ESURIErrorPrototype();
        // internalErrorPrototype inherits from errorPrototype and has no constructor of its own,
        // so it is not in the constructors array below and gets no global name.
        internalErrorPrototype = new ESErrorPrototype(Names.InternalError, errorPrototype);

        objectConstructor = new ESObjectPrototype.Constructor();
        functionConstructor = new ESFunctionPrototype.Constructor();
        arrayConstructor = new ESArrayPrototype.Constructor();
        stringConstructor = new ESStringPrototype.Constructor();
        booleanConstructor = new ESBooleanPrototype.Constructor();
        numberConstructor = new ESNumberPrototype.Constructor();
        dateConstructor = new ESDatePrototype.Constructor();
        regExpConstructor = new ESRegExpPrototype.Constructor();
        errorConstructor = new ESErrorPrototype.Constructor();
        evalErrorConstructor = new ESEvalErrorPrototype.Constructor();
        rangeErrorConstructor = new ESRangeErrorPrototype.Constructor();
        referenceErrorConstructor = new ESReferenceErrorPrototype.Constructor();
        syntaxErrorConstructor = new ESSyntaxErrorPrototype.Constructor();
        typeErrorConstructor = new ESTypeErrorPrototype.Constructor();
        URIErrorConstructor = new ESURIErrorPrototype.Constructor();

        // Populated in the same order as created; internalErrorPrototype is populated with
        // errorConstructor, so its constructor link leads to the Error constructor.
        objectPrototype.populate();
        functionPrototype.populate();
        arrayPrototype.populate();
        stringPrototype.populate();
        booleanPrototype.populate();
        numberPrototype.populate();
        datePrototype.populate();
        regExpPrototype.populate();
        errorPrototype.populate();
        evalErrorPrototype.populate();
        rangeErrorPrototype.populate();
        referenceErrorPrototype.populate();
        syntaxErrorPrototype.populate();
        typeErrorPrototype.populate();
        URIErrorPrototype.populate();
        ((ESErrorPrototype) internalErrorPrototype).populate(errorConstructor);

        // Each constructor is installed under its own getName(), so the global name always matches
        // the function's name; the cast to HostFunction needs every entry to be a HostFunction.
        ESObject[] constructors = {
            objectConstructor, functionConstructor, arrayConstructor, stringConstructor, booleanConstructor,
            numberConstructor, dateConstructor, regExpConstructor, errorConstructor, evalErrorConstructor,
            rangeErrorConstructor, referenceErrorConstructor, syntaxErrorConstructor, typeErrorConstructor,
            URIErrorConstructor };
        for (int i = 0; i < constructors.length; i++)
            addField(((HostFunction) constructors[i]).getName(), DontEnum, Value.makeObjectValue(constructors[i]));

        // NaN, Infinity and undefined are DontEnum and DontDelete; Math, Packages and java are
        // only DontEnum, so scripts can delete them.
        addField(Names.NaN, DontEnum | DontDelete, Value.NaN);
        addField(Names.Infinity, DontEnum | DontDelete, Value.makeDoubleValue(Double.POSITIVE_INFINITY));
        addField(Names.undefined, DontEnum | DontDelete, Value.UNDEFINED);
        addField(Names.Math, DontEnum, Value.makeObjectValue(new ESMath()));
        // Packages is rooted at the empty package name, and java at the "java" package.
        addField(Names.Packages, DontEnum, Value.makeObjectValue(new JavaPackage("")));
        addField("java", DontEnum, Value.makeObjectValue(new JavaPackage("java")));
        // The global functions are added last, after the constructors and constants.
        populateFunctions();
    }

    /**
     * The prototype of the error type of the given name, for error objects made by the runtime.
     */
    static ESObject errorPrototypeFor(String name)
    {
        // Returns null when no global object is current, so callers must handle that case.
        GlobalObject g = _instance;
        if (g == null)
            return null;
        // Plain string comparison against the known error names; any other name, including "Error"
        // itself, falls through to errorPrototype.
        if (name.equals(Names.EvalError))
            return g.evalErrorPrototype;
        if (name.equals(Names.RangeError))
            return g.rangeErrorPrototype;
        if (name.equals(Names.ReferenceError))
            return g.referenceErrorPrototype;
        if (name.equals(Names.SyntaxError))
            return g.syntaxErrorPrototype;
        if (name.equals(Names.TypeError))
            return g.typeErrorPrototype;
        if (name.equals(Names.URIError))
            return g.URIErrorPrototype;
        if (name.equals(Names.InternalError))
            return g.internalErrorPrototype;
        return g.errorPrototype;
    }

    /**
     * The script language version, set from the compiled script by run and changeable by the
     * script's version() function.
     */
    int getVersion()
    {
        return _version;
    }

    TimeZone getTimeZone()
    {
        return _timeZone;
    }

    /**
     * Uses a fixed time zone (US Pacific) instead of the machine's, so that date results do not
     * depend on where a test runs.
     */
    public void setFakeTimeZone()
    {
        // The zone is looked up by ID, so date results use a fixed zone and not the one the
        // machine reports.
        _timeZone = TimeZone.getTimeZone("America/Los_Angeles");
    }

    /**
     * Sends the reads and assignments of global variables to redirect first.
     */
    public void setRedirectionObject(RedirectedObject redirect)
    {
        _redirect = redirect;
    }

    /**
     * With no redirect, this returns Value.DEFAULT, which means the value is not supplied here and
     * the normal global lookup applies.
     */
    public long requestFieldValue(String id) throws ThrownValue, BuildArgumentsException, GetFunctionLengthException
    {
        return _redirect == null ? Value.DEFAULT : _redirect.requestFieldValue(id);
    }

    public boolean notifyFieldChanged(String id, long value) throws ThrownValue
    {
        // With no redirect, every change is accepted (true); otherwise the redirect object
        // decides.
        return _redirect == null || _redirect.notifyFieldChanged(id, value);
    }

    void mark(Value.Marker m)
    {
        // The redirect object is marked along with the global's own fields, so it stays reachable
        // as long as the global object does.
        super.mark(m);
        m.object(_redirect);
    }

    /**
     * Frees the handles no longer reachable; sp is the top of the interpreter stack.
     */
    void collect(int sp)
    {
        // Marks from three roots: the global object, the stack slots below sp, and every frame up
        // the _parent chain from the current frame. Any handle reached from none of these is freed
        // by endCollection.
        Value.Marker m = Value.startCollection();
        m.object(this);
        // Only slots below sp are marked; values left above the stack top count as dead.
        for (int i = 0; i < sp; i++)
            m.value(_stack[i]);
        for (Context.Frame f = _frame; f != null; f = f._parent)
            f.mark(m);
        Value.endCollection(m);
    }

    /**
     * Runs a compiled script as global code. out receives print(), debugOut the compiler's and
     * tracer's output; flags are the compiler flags, handed on to eval and Function.
     */
    public long run(PrintStream out, int flags, PrintStream debugOut, CompiledScript script) throws ThrownValue
    {
        // These settings stay in place after the run, so later calls to print, eval or Function
        // still use this run's streams and flags.
        _out = out;
        this.debugOut = debugOut;
        compilerFlags = flags;
        _version = script.getVersion();
        // The previous current object is saved so nested or interleaved runs of different global
        // objects each see their own global object during their run.
        GlobalObject saved = _instance;
        _instance = this;
        try
        {
            return Context.runGlobal(this, script);
        }
        finally
        {
            // If no object was current before the run, this one stays current afterwards instead
            // of going back to null.
            _instance = saved == null ? this : saved;
        }
    }

    /**
     * Uses flags 0 and sends debug output to the same stream as print().
     */
    public long run(PrintStream out, CompiledScript script) throws ThrownValue
    {
        return run(out, 0, out, script);
    }

    /**
     * Calls a function with the global object as this.
     */
    public long callFunction(ESFunction function, long[] parms) throws ThrownValue
    {
        // Passes the whole parms array (from index 0, parms.length values) and the constructor
        // flag false.
        return Context.callFunction(function, this, parms, 0, parms.length, false);
    }

    /**
     * first and num select a window of parms, so callers can pass part of a larger array without
     * copying it.
     */
    public long callFunction(ESFunction function, ESObject thiz, long[] parms, int first, int num) throws ThrownValue
    {
        return Context.callFunction(function, thiz, parms, first, num, false);
    }

    /**
     * Same as callFunction, but with the constructor flag set to true.
     */
    public long callConstructor(ESFunction function, ESObject thiz, long[] parms, int first, int num) throws ThrownValue
    {
        return Context.callFunction(function, thiz, parms, first, num, true);
    }

    // Global functions /////////////////////////////////////////////////////

    private static final String URI_RESERVED = ";/?:@&=+$,";
    /**
     * URI_RESERVED and URI_UNESCAPED are the character sets that encode leaves as they are and
     * that decode keeps in escaped form; the four URI functions below combine them differently.
     */
    private static final String URI_UNESCAPED = "-_.!~*'()";

    /**
     * ASCII letters and digits only; Character.isLetterOrDigit would also accept non-ASCII
     * letters.
     */
    private static boolean isAlnum(char c)
    {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9');
    }

    /**
     * Copies ASCII letters, digits and characters in unescapedSet as they are. Every other UTF-16
     * code point becomes the %XX form of each of its UTF-8 bytes, in upper-case hex. For example
     * 'é' (U+00E9) becomes bytes C3 A9 and so "%C3%A9".
     */
    private static String encode(String s, String unescapedSet) throws ThrownValue
    {
        StringBuffer b = new StringBuffer();
        for (int k = 0; k < s.length(); k++)
        {
            char c = s.charAt(k);
            if (isAlnum(c) || unescapedSet.indexOf(c) != -1)
            {
                b.append(c);
                continue;
            }
            String chars;
            // A low surrogate with no high surrogate before it cannot be encoded and raises a
            // URIError.
            if (c >= 0xDC00 && c <= 0xDFFF)
                throw ThrownValue.uriError(Resources.getString(J2SEConstants.runtimeBadURI));
            if (c >= 0xD800 && c <= 0xDBFF)
            {
                // A high surrogate must be followed by a low surrogate. The pair is encoded
                // together as one 4-byte UTF-8 sequence, and k is advanced past the second half.
                if (k + 1 >= s.length() || s.charAt(k + 1) < 0xDC00 || s.charAt(k + 1) > 0xDFFF)
                    throw ThrownValue.uriError(Resources.getString(J2SEConstants.runtimeBadURI));
                chars = s.substring(k, k + 2);
                k++;
            }
            else
                chars = String.valueOf(c);
            try
            {
                // The "UTF-8" charset is always present in Java, so the catch below only rethrows
                // as an Error.
                byte[] bytes = chars.getBytes("UTF-8");
                for (int i = 0; i < bytes.length; i++)
                {
                    b.append('%');
                    // The & 15 masks the sign extension of negative bytes, so 0xC3 gives the
                    // digits C and 3. forDigit returns lower case, hence the upper-casing.
                    b.append(Character.toUpperCase(Character.forDigit((bytes[i] >> 4) & 15, 16)));
                    b.append(Character.toUpperCase(Character.forDigit(bytes[i] & 15, 16)));
                }
            }
            catch (UnsupportedEncodingException e)
            {
                throw new Error(e.toString());
            }
        }
        return b.toString();
    }

    /**
     * Turns each run of %XX escapes that forms one complete UTF-8 sequence back into characters,
     * and copies every other character as it is. If the decoded result is a single character in
     * reservedSet, the original escape text is kept instead. For example, with decodeURI "%2F"
     * stays "%2F", while "%C3%A9" becomes 'é'.
     */
    private static String decode(String s, String reservedSet) throws ThrownValue
    {
        StringBuffer b = new StringBuffer();
        int k = 0;
        while (k < s.length())
        {
            char c = s.charAt(k);
            if (c != '%')
            {
                b.append(c);
                k++;
                continue;
            }
            // start remembers where this escape sequence began, so the original text can be copied
            // out if the decoded character is reserved.
            int start = k;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // expected is the byte count of the UTF-8 sequence, taken from its lead byte: 1 below
            // 0x80, 2 from 0xC0, 3 from 0xE0 and 4 from 0xF0. A lead byte from 0x80 to 0xBF gives
            // 0 and is rejected.
            int expected = -1;
            do
            {
                // Each escape needs a '%' and two more characters; a '%' too close to the end of
                // the string raises a URIError.
                if (k + 2 >= s.length())
                    throw ThrownValue.uriError(Resources.getString(J2SEConstants.runtimeBadURI));
                int hi = Character.digit(s.charAt(k + 1), 16);
                int lo = Character.digit(s.charAt(k + 2), 16);
                if (hi < 0 || lo < 0)
                    throw ThrownValue.uriError(Resources.getString(J2SEConstants.runtimeBadURI));
                // Example: "%C3" gives hi 12 and lo 3, so v is 195 (0xC3). That is at least 0xC0,
                // so expected becomes 2 and one more escape must follow.
                int v = hi * 16 + lo;
                if (expected == -1)
                    expected = v < 0x80 ? 1 : v >= 0xF0 ? 4 : v >= 0xE0 ? 3 : v >= 0xC0 ? 2 : 0;
                if (expected == 0)
                    throw ThrownValue.uriError(Resources.getString(J2SEConstants.runtimeBadURI));
                bytes.write(v);
                k += 3;
            }
            while (bytes.size() < expected && k < s.length() && s.charAt(k) == '%');
            // The loop stops early when the escapes run out, so a short sequence such as a lone
            // "%C3" ends with one byte where two were expected, and raises a URIError.
            if (bytes.size() != expected)
                throw ThrownValue.uriError(Resources.getString(J2SEConstants.runtimeBadURI));
            String decoded;
            try
            {
                decoded = new String(bytes.toByteArray(), "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                throw new Error(e.toString());
            }
            // Only a one-character result can be reserved, so multi-byte characters are always
            // decoded.
            if (decoded.length() == 1 && reservedSet.indexOf(decoded.charAt(0)) != -1)
                b.append(s.substring(start, k));
            else
                b.append(decoded);
        }
        return b.toString();
    }

    /**
     * The longest prefix of s (after white space) that is a decimal literal, as a number.
     */
    static double parseFloat(String s)
    {
        // Leading white space is trimmed first, and only the longest leading decimal literal
        // counts. Example: "  3.5e" stops before the 'e' because no exponent digits follow, so the
        // result is 3.5.
        s = Convert.trim(s);
        int i = 0;
        int len = s.length();
        if (i < len && (s.charAt(i) == '+' || s.charAt(i) == '-'))
            i++;
        // The sign test uses charAt(0), which after trim and the optional sign is the sign
        // character itself, so "-Infinity" gives negative infinity.
        if (s.startsWith("Infinity", i))
            return s.charAt(0) == '-' ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        // digits counts digits both before and after the point, so ".5" and "5." are accepted but
        // "." alone and "e5" give NaN.
        int digits = 0;
        while (i < len && s.charAt(i) >= '0' && s.charAt(i) <= '9')
        {
            i++;
            digits++;
        }
        if (i < len && s.charAt(i) == '.')
        {
            i++;
            while (i < len && s.charAt(i) >= '0' && s.charAt(i) <= '9')
            {
                i++;
                digits++;
            }
        }
        if (digits == 0)
            return Double.NaN;
        // end marks the end of the literal without an exponent; it only moves past the exponent
        // when at least one exponent digit follows the 'e' and its optional sign.
        int end = i;
        if (i < len && (s.charAt(i) == 'e' || s.charAt(i) == 'E'))
        {
            i++;
            if (i < len && (s.charAt(i) == '+' || s.charAt(i) == '-'))
                i++;
            int expStart = i;
            while (i < len && s.charAt(i) >= '0' && s.charAt(i) <= '9')
                i++;
            if (i > expStart)
                end = i;
        }
        String number = s.substring(0, end);
        // A trailing point is dropped before parsing, so "5." parses as "5".
        if (number.endsWith("."))
            number = number.substring(0, number.length() - 1);
        return Double.parseDouble(number);
    }

    /**
     * Parses a leading integer. A radix of 0 means decimal unless the digits start with 0x or 0X,
     * and that prefix is also skipped when the radix is 16. Any radix outside 2 to 36, or no
     * digits at all, gives NaN. Example: "0x1F" with radix 0 gives 31, and "12abc" with radix 10
     * gives 12.
     */
    static double parseInt(String s, int radix)
    {
        s = Convert.trim(s);
        int i = 0;
        boolean negative = false;
        if (i < s.length() && (s.charAt(i) == '+' || s.charAt(i) == '-'))
        {
            negative = s.charAt(i) == '-';
            i++;
        }
        if (radix == 0 || radix == 16)
        {
            if (s.startsWith("0x", i) || s.startsWith("0X", i))
            {
                i += 2;
                radix = 16;
            }
        }
        if (radix == 0)
            radix = 10;
        if (radix < 2 || radix > 36)
            return Double.NaN;
        double v = 0;
        int start = i;
        for (; i < s.length(); i++)
        {
            int digit = Character.digit(s.charAt(i), radix);
            // Character.digit also accepts some non-ASCII digit characters; the > 'z' check stops
            // at any character past ASCII 'z', so only ASCII digits and letters count.
            if (digit < 0 || s.charAt(i) > 'z')
                break;
            v = v * radix + digit;
        }
        if (i == start)
            return Double.NaN;
        // Accumulating v * 10 + digit can lose precision after about 15 decimal digits, so longer
        // decimal runs are parsed again by Double.parseDouble to get one correctly rounded result.
        if (radix == 10 && i - start > 15)
            v = Double.parseDouble(s.substring(start, i));
        return negative ? -v : v;
    }

    /**
     * Each global function is an anonymous HostFunction, registered under its own name with the
     * declared length as its third argument. The functions read their arguments through getParm,
     * which returns undefined for missing ones.
     */
    private void populateFunctions()
    {
        // eval is kept in _eval as well as installed as a global field; calling this function
        // object itself always throws an EvalError.
        _eval = new HostFunction("Global", Names.eval, 1)
            {
                public long run() throws ThrownValue
                {
                    // Direct calls are run by the interpreter in the caller's scope.
                    throw ThrownValue.evalError(Resources.getString(J2SEConstants.runtimeEvalNotIndirect));
                }
            };
        addHostFunction(_eval);

        addHostFunction(new HostFunction("Global", Names.parseInt, 2)
            {
                public long run() throws ThrownValue
                {
                    // The radix argument goes through Convert.toInt32, and parseInt above treats a
                    // radix of 0 as 10 (or 16 with a 0x prefix).
                    return Value.makeDoubleValue(parseInt(Convert.toString(getParm(0)), Convert.toInt32(getParm(1))));
                }
            });

        addHostFunction(new HostFunction("Global", Names.parseFloat, 1)
            {
                public long run() throws ThrownValue
                {
                    return Value.makeDoubleValue(parseFloat(Convert.toString(getParm(0))));
                }
            });

        addHostFunction(new HostFunction("Global", Names.isNaN, 1)
            {
                public long run() throws ThrownValue
                {
                    double d = Convert.toDouble(getParm(0));
                    // d != d is true only for NaN.
                    return Value.makeBooleanValue(d != d);
                }
            });

        addHostFunction(new HostFunction("Global", Names.isFinite, 1)
            {
                public long run() throws ThrownValue
                {
                    double d = Convert.toDouble(getParm(0));
                    // Finite means neither NaN (d == d fails) nor positive or negative infinity.
                    return Value.makeBooleanValue(d == d && !Double.isInfinite(d));
                }
            });

        addHostFunction(new HostFunction("Global", Names.escape, 1)
            {
                public long run() throws ThrownValue
                {
                    String s = Convert.toString(getParm(0));
                    StringBuffer b = new StringBuffer();
                    for (int i = 0; i < s.length(); i++)
                    {
                        char c = s.charAt(i);
                        // ASCII letters, digits and "@*_+-./" are kept. A code unit below 256
                        // becomes %XX and any other becomes %uXXXX. Example: ' ' (0x20) gives
                        // 0x120, "120", then "20", so "%20"; OR-ing with 0x100 or 0x10000 and
                        // dropping the first hex digit pads to two or four digits.
                        if (isAlnum(c) || "@*_+-./".indexOf(c) != -1)
                            b.append(c);
                        else if (c < 256)
                            b.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
                        else
                            b.append("%u").append(Integer.toHexString(0x10000 | c).substring(1).toUpperCase());
                    }
                    return Value.makeStringValue(b.toString());
                }
            });

        addHostFunction(new HostFunction("Global", Names.unescape, 1)
            {
                public long run() throws ThrownValue
                {
                    String s = Convert.toString(getParm(0));
                    StringBuffer b = new StringBuffer();
                    for (int i = 0; i < s.length(); i++)
                    {
                        char c = s.charAt(i);
                        if (c == '%')
                        {
                            // "%uXXXX" is tried first and then "%XX". A '%' that starts neither
                            // form stays in the output as it is. The length checks keep hex() from
                            // reading past the end of the string.
                            if (i + 6 <= s.length() && s.charAt(i + 1) == 'u' && hex(s, i + 2, 4) >= 0)
                            {
                                c = (char) hex(s, i + 2, 4);
                                // The loop's own i++ adds one more, so "%uXXXX" consumes all six
                                // characters, and "%XX" below consumes three.
                                i += 5;
                            }
                            else if (i + 3 <= s.length() && hex(s, i + 1, 2) >= 0)
                            {
                                c = (char) hex(s, i + 1, 2);
                                i += 2;
                            }
                        }
                        b.append(c);
                    }
                    return Value.makeStringValue(b.toString());
                }
            });

        addHostFunction(new HostFunction("Global", Names.encodeURI, 1)
            {
                public long run() throws ThrownValue
                {
                    // encodeURI keeps the reserved characters and '#' as they are, so a whole URI
                    // keeps its structure.
                    return Value.makeStringValue(encode(Convert.toString(getParm(0)), URI_RESERVED + URI_UNESCAPED + "#"));
                }
            });

        addHostFunction(new HostFunction("Global", Names.encodeURIComponent, 1)
            {
                public long run() throws ThrownValue
                {
                    // encodeURIComponent keeps only the unreserved marks, so separators such as
                    // '/' and '?' are escaped.
                    return Value.makeStringValue(encode(Convert.toString(getParm(0)), URI_UNESCAPED));
                }
            });

        addHostFunction(new HostFunction("Global", Names.decodeURI, 1)
            {
                public long run() throws ThrownValue
                {
                    // decodeURI keeps escapes that decode to a reserved character or '#' in their
                    // escaped form.
                    return Value.makeStringValue(decode(Convert.toString(getParm(0)), URI_RESERVED + "#"));
                }
            });

        addHostFunction(new HostFunction("Global", Names.decodeURIComponent, 1)
            {
                public long run() throws ThrownValue
                {
                    // With an empty reserved set, every complete escape is decoded.
                    return Value.makeStringValue(decode(Convert.toString(getParm(0)), ""));
                }
            });

        addHostFunction(new HostFunction("Global", Names.print, 1)
            {
                public long run() throws ThrownValue
                {
                    StringBuffer b = new StringBuffer();
                    // All arguments are converted with Convert.toString and joined by single
                    // spaces; with no arguments, an empty line is printed.
                    for (int i = 0; i < getNumParms(); i++)
                    {
                        if (i > 0)
                            b.append(' ');
                        b.append(Convert.toString(getParm(i)));
                    }
                    // Writes to _out, the stream most recently given to run, or System.out before
                    // any run.
                    _out.println(b.toString());
                    return Value.UNDEFINED;
                }
            });

        addHostFunction(new HostFunction("Global", Names.version, 1)
            {
                public long run() throws ThrownValue
                {
                    // With an argument, version sets the language version; either way it returns
                    // the current version.
                    if (getNumParms() > 0)
                        _version = Convert.toInt32(getParm(0));
                    return Value.makeIntegerValue(_version);
                }
            });
    }

    /**
     * Reads length hex digits from start and returns their value, or -1 if any character is not a
     * hex digit. The caller must make sure start + length is within the string.
     */
    private static int hex(String s, int start, int length)
    {
        int v = 0;
        for (int i = start; i < start + length; i++)
        {
            int d = Character.digit(s.charAt(i), 16);
            if (d < 0)
                return -1;
            v = v * 16 + d;
        }
        return v;
    }
}
