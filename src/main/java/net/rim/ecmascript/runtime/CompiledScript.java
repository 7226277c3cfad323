/*
 * Holds everything needed to run a script: the string and double pools, the optional source text,
 * one record per function, and the entry function's index. The compiler fills it through the
 * constructor and addFunction. The interpreter reads records, constants and source lines by index.
 * Pooled string values and the line-start table are built lazily and cached. serialize and
 * deserialize share one fixed field order, and reading rejects a stream whose tag or compiler
 * version differs.
 */
package net.rim.ecmascript.runtime;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.rim.ecmascript.compiler.Compiler;
import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Misc;
import net.rim.ecmascript.util.Resources;

/**
 * The compiled form of a script: its constant pools and its functions (the script's own code is
 * one of them), which can be written to a stream and read back.
 */
public class CompiledScript
{
    /**
     * Written first by serialize and checked first by deserialize, to reject streams of another
     * kind.
     */
    private static final int MAGIC = 0x45534353; // "ESCS"

    /** The function uses its arguments object. */
    public static final int USES_ARGUMENTS = 1;

    /**
     * One function's record. name, params and vars are string-pool indices, and name is negative
     * when there is none. sourceStart and sourceEnd are offsets into the script source.
     */
    static final class FunctionCode
    {
        int name;
        int[] params;
        int[] vars;
        int[] code;
        int nTemps;
        int flags;
        int sourceStart;
        int sourceEnd;
    }

    private int _version;
    private String _source;
    private String[] _strings;
    private double[] _doubles;
    /**
     * Starts empty so addFunction can always copy and extend it.
     */
    private FunctionCode[] _functions = new FunctionCode[0];
    /**
     * Index of the entry function, which runGlobal runs as global code.
     */
    private int _main;

    /**
     * Lazily built values of the pooled strings, each DEFAULT until first asked for; _stringEpoch
     * records the handle-table epoch they belong to.
     */
    private long[] _stringValues;
    private int _stringEpoch;
    /**
     * _lineStarts[k - 1] is the offset where line k starts, with one extra entry of length + 1
     * closing the last line; it is built on first use.
     */
    private int[] _lineStarts;

    public CompiledScript(int version, String source, String[] strings, double[] doubles, int main)
    {
        _version = version;
        _source = source;
        _strings = strings;
        _doubles = doubles;
        _main = main;
        // Interns each entry in place, which changes the caller's array too, so equal names share
        // one String instance.
        for (int i = 0; i < strings.length; i++)
            strings[i] = strings[i].intern();
    }

    /**
     * Adds a function; they are numbered in the order added.
     */
    public void addFunction(int name, int[] params, int[] vars, int[] code, int nTemps, int flags, int sourceStart, int sourceEnd)
    {
        FunctionCode f = new FunctionCode();
        f.name = name;
        f.params = params;
        f.vars = vars;
        f.code = code;
        f.nTemps = nTemps;
        f.flags = flags;
        f.sourceStart = sourceStart;
        f.sourceEnd = sourceEnd;
        // The array grows by one with a copy on each call, so a function's index is the number of
        // functions added before it.
        FunctionCode[] functions = new FunctionCode[_functions.length + 1];
        System.arraycopy(_functions, 0, functions, 0, _functions.length);
        functions[_functions.length] = f;
        _functions = functions;
    }

    int getVersion()
    {
        return _version;
    }

    int getMain()
    {
        return _main;
    }

    FunctionCode getFunction(int index)
    {
        return _functions[index];
    }

    public int getNumFunctions()
    {
        return _functions.length;
    }

    public int[] getCode(int index)
    {
        return _functions[index].code;
    }

    String getString(int index)
    {
        return _strings[index];
    }

    double getDouble(int index)
    {
        return _doubles[index];
    }

    /**
     * The value of a pooled string, kept until the handle table changes.
     */
    long getStringValue(int index)
    {
        int epoch = Value.getEpoch();
        // When the epoch moves on, every cached value is dropped at once rather than entry by
        // entry.
        if (_stringValues == null || _stringEpoch != epoch)
        {
            _stringValues = new long[_strings.length];
            java.util.Arrays.fill(_stringValues, Value.DEFAULT);
            _stringEpoch = epoch;
        }
        long v = _stringValues[index];
        // Only a DEFAULT slot is filled, so each string is converted at most once per epoch.
        if (v == Value.DEFAULT)
            v = _stringValues[index] = Value.makeStringValue(_strings[index]);
        return v;
    }

    String getFunctionSource(int index)
    {
        FunctionCode f = _functions[index];
        // Returns null when there is no source, or when the record's range is empty or runs past
        // the end of the source.
        if (_source == null || f.sourceEnd <= f.sourceStart || f.sourceEnd > _source.length())
            return null;
        return _source.substring(f.sourceStart, f.sourceEnd);
    }

    /**
     * The text of a line of the source (numbered from 1), or "" when unknown.
     */
    String getSourceLine(int line)
    {
        if (_source == null || line <= 0)
            return "";
        if (_lineStarts == null)
        {
            int n = 1;
            for (int i = 0; i < _source.length(); i++)
                if (_source.charAt(i) == '\n')
                    n++;
            _lineStarts = new int[n + 1];
            n = 1;
            for (int i = 0; i < _source.length(); i++)
                if (_source.charAt(i) == '\n')
                    _lineStarts[n++] = i + 1;
            _lineStarts[n] = _source.length() + 1;
        }
        if (line >= _lineStarts.length)
            return "";
        int start = _lineStarts[line - 1];
        int end = _lineStarts[line] - 1;
        // trim also drops a carriage return left from CRLF text.
        return _source.substring(start, Math.max(start, end)).trim();
    }

    private static void writeString(DataOutputStream out, String s) throws IOException
    {
        // Length-prefixed: the int counts UTF-8 bytes, not characters.
        byte[] b = s.getBytes("UTF-8");
        out.writeInt(b.length);
        out.write(b);
    }

    private static String readString(DataInputStream in) throws IOException
    {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    private static void writeInts(DataOutputStream out, int[] a) throws IOException
    {
        out.writeInt(a.length);
        for (int i = 0; i < a.length; i++)
            out.writeInt(a[i]);
    }

    private static int[] readInts(DataInputStream in) throws IOException
    {
        int[] a = new int[in.readInt()];
        for (int i = 0; i < a.length; i++)
            a[i] = in.readInt();
        return a;
    }

    /**
     * Writes the script to out (not closed).
     */
    public void serialize(OutputStream out) throws IOException
    {
        // Builds the whole image in memory first, so out receives it in one write.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeInt(MAGIC);
        // The compiler's major and minor versions come before _version, which is the script's own
        // version and is not checked on reading.
        d.writeShort(Compiler.getMajorVersion());
        d.writeShort(Compiler.getMinorVersion());
        d.writeShort(_version);
        d.writeBoolean(_source != null);
        if (_source != null)
            writeString(d, _source);
        d.writeInt(_strings.length);
        for (int i = 0; i < _strings.length; i++)
            writeString(d, _strings[i]);
        d.writeInt(_doubles.length);
        for (int i = 0; i < _doubles.length; i++)
            d.writeDouble(_doubles[i]);
        // Main is written before the functions because deserialize needs it for the constructor
        // before any are added.
        d.writeInt(_main);
        d.writeInt(_functions.length);
        for (int i = 0; i < _functions.length; i++)
        {
            FunctionCode f = _functions[i];
            d.writeInt(f.name);
            writeInts(d, f.params);
            writeInts(d, f.vars);
            d.writeInt(f.nTemps);
            d.writeInt(f.flags);
            d.writeInt(f.sourceStart);
            d.writeInt(f.sourceEnd);
            // Each record ends with its code array, while addFunction takes code fourth, so the
            // reader holds the other fields in locals first.
            writeInts(d, f.code);
        }
        d.flush();
        out.write(bytes.toByteArray());
        out.flush();
    }

    /**
     * Reads a script written by serialize.
     */
    public static CompiledScript deserialize(InputStream in) throws IOException
    {
        if (in == null)
            throw new IOException("no input");
        DataInputStream d = new DataInputStream(in);
        // A wrong tag reports ? as the found version, since none can be read.
        if (d.readInt() != MAGIC)
            throw new IOException(Misc.format(Resources.getString(J2SEConstants.runtimeIncompatibleScript),
                                              new String[] { "?", Compiler.getMajorVersion() + "." + Compiler.getMinorVersion() }));
        int major = d.readShort();
        int minor = d.readShort();
        // Both versions must match exactly; output from any other compiler build is refused.
        if (major != Compiler.getMajorVersion() || minor != Compiler.getMinorVersion())
            throw new IOException(Misc.format(Resources.getString(J2SEConstants.runtimeIncompatibleScript),
                                              new String[] { major + "." + minor, Compiler.getMajorVersion() + "." + Compiler.getMinorVersion() }));
        int version = d.readShort();
        String source = d.readBoolean() ? readString(d) : null;
        String[] strings = new String[d.readInt()];
        for (int i = 0; i < strings.length; i++)
            strings[i] = readString(d);
        double[] doubles = new double[d.readInt()];
        for (int i = 0; i < doubles.length; i++)
            doubles[i] = d.readDouble();
        // The constructor interns the read strings again, as it does for a freshly compiled
        // script.
        CompiledScript script = new CompiledScript(version, source, strings, doubles, d.readInt());
        int n = d.readInt();
        for (int i = 0; i < n; i++)
        {
            int name = d.readInt();
            int[] params = readInts(d);
            int[] vars = readInts(d);
            int nTemps = d.readInt();
            int flags = d.readInt();
            int start = d.readInt();
            int end = d.readInt();
            script.addFunction(name, params, vars, readInts(d), nTemps, flags, start, end);
        }
        return script;
    }
}
