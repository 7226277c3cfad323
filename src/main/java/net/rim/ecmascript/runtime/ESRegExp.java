/*
 * Holds a compiled script regular expression and runs exec over it. compile checks the flag
 * letters, rewrites the source through translate into Java regex syntax and compiles it with
 * matching Pattern flags. It then stores source, global, ignoreCase, multiline and lastIndex as
 * fields on the object. exec reads and advances lastIndex only for a global pattern, and builds
 * its result through matchArray, which the String methods can also reuse.
 */
package net.rim.ecmascript.runtime;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * A RegExp object; the pattern runs on java.util.regex after the few script forms Java reads
 * differently are rewritten.
 */
class ESRegExp extends ESObject
{
    /**
     * Stays null for an object made by the boolean constructor until compile runs.
     */
    private Pattern _pattern;
    /**
     * Java copy of the g flag, so isGlobal and exec need not read the script-visible global field.
     */
    private boolean _global;

    ESRegExp(String source, String flags) throws ThrownValue
    {
        super(Names.RegExp, GlobalObject.getInstance().regExpPrototype);
        compile(source, flags);
    }

    /**
     * Builds a prototype with no pattern and no fields.
     */
    ESRegExp(boolean isPrototype)
    {
        super(Names.RegExp, null, isPrototype);
    }

    void compile(String source, String flags) throws ThrownValue
    {
        boolean global = false;
        boolean ignoreCase = false;
        boolean multiline = false;
        // Each of g, i and m may appear once, and a repeat or any other character throws
        // SyntaxError. For example, "gig" fails at the second g because global is already true.
        for (int i = 0; i < flags.length(); i++)
        {
            char c = flags.charAt(i);
            if (c == 'g' && !global)
                global = true;
            else if (c == 'i' && !ignoreCase)
                ignoreCase = true;
            else if (c == 'm' && !multiline)
                multiline = true;
            else
                throw ThrownValue.syntaxError(Resources.getString(J2SEConstants.runtimeInvalidRegExpFlags).replace("%1", flags));
        }
        try
        {
            // i becomes case-insensitive matching with Unicode case folding, and m becomes
            // MULTILINE so ^ and $ also match at line breaks. g has no Java counterpart and is
            // handled by exec and its callers.
            _pattern = Pattern.compile(translate(source), (ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0)
                                                          | (multiline ? Pattern.MULTILINE : 0));
        }
        catch (PatternSyntaxException e)
        {
            throw ThrownValue.syntaxError(e.getDescription());
        }
        // Reached only when the pattern compiled, so a failing recompile leaves both _pattern and
        // _global as they were.
        _global = global;
        // The flag and source fields are read-only, while lastIndex stays writable because exec
        // and the String methods store into it.
        int attributes = DontEnum | DontDelete | ReadOnly;
        addField(Names.source, attributes, Value.makeStringValue(source));
        addField(Names.global, attributes, Value.makeBooleanValue(global));
        addField(Names.ignoreCase, attributes, Value.makeBooleanValue(ignoreCase));
        addField(Names.multiline, attributes, Value.makeBooleanValue(multiline));
        addField(Names.lastIndex, DontEnum | DontDelete, Value.ZERO);
    }

    /**
     * Rewrites the parts of a script pattern that Java reads otherwise.
     */
    static String translate(String source)
    {
        StringBuffer b = new StringBuffer();
        // True while copying the inside of a character class, where \b means backspace.
        boolean inClass = false;
        for (int i = 0; i < source.length(); i++)
        {
            char c = source.charAt(i);
            // A lone backslash at the very end fails this test and is copied as-is further down.
            if (c == '\\' && i + 1 < source.length())
            {
                char next = source.charAt(++i);
                // \v becomes vertical tab, \b inside a class becomes backspace, and \0 not
                // followed by a digit becomes NUL. Escapes Java reads the same way, digit
                // backreferences and escaped non-letters keep their backslash. Any other escaped
                // letter drops it, so \q becomes a plain q.
                if (next == 'v')
                    b.append("\\x0B");
                else if (next == 'b' && inClass)
                    b.append("\\x08");
                else if (next == '0' && (i + 1 >= source.length() || !Character.isDigit(source.charAt(i + 1))))
                    b.append("\\x00");
                else if (next == 'd' || next == 'D' || next == 'w' || next == 'W' || next == 's' || next == 'S'
                         || next == 'b' || next == 'B' || next == 'u' || next == 'x' || next == 'c' || next == 'n'
                         || next == 'r' || next == 't' || next == 'f' || Character.isDigit(next) || !Character.isLetter(next))
                    b.append(c).append(next);
                else
                    b.append(next);
                continue;
            }
            if (inClass)
            {
                // Java reads a nested [ and && as class union and intersection, so both are
                // escaped to stay literal.
                if (c == ']')
                    inClass = false;
                else if (c == '[' || c == '&')
                    b.append('\\');
                b.append(c);
                continue;
            }
            if (c == '[')
            {
                // [^] matches any character, line breaks included, which [\s\S] does in Java. The
                // += 2 plus the loop step skips all three characters.
                if (source.startsWith("[^]", i))
                {
                    b.append("[\\s\\S]");
                    i += 2;
                    continue;
                }
                // [] can never match, so it is written as an empty negative lookahead, which
                // always fails.
                if (source.startsWith("[]", i))
                {
                    b.append("(?!)");
                    i += 1;
                    continue;
                }
                inClass = true;
                b.append(c);
                // A leading ^ is copied at once so the class body starts after it.
                if (i + 1 < source.length() && source.charAt(i + 1) == '^')
                    b.append(source.charAt(++i));
                if (i + 1 < source.length() && source.charAt(i + 1) == ']')
                {
                    b.append("\\]");
                    i++;
                }
                continue;
            }
            b.append(c);
        }
        return b.toString();
    }

    boolean isGlobal()
    {
        return _global;
    }

    /**
     * Each call returns a fresh Matcher, so callers keep their own search position apart from
     * lastIndex.
     */
    Matcher matcher(String s)
    {
        return _pattern.matcher(s);
    }

    /**
     * The array exec returns for a match: the matched text, the groups, index and input.
     */
    static long matchArray(Matcher m, String input) throws ThrownValue
    {
        ESArray a = new ESArray();
        // Element 0 is the whole match and 1..groupCount are the groups, with a non-participating
        // group as undefined. For example, /(a)|(b)/ on "b" gives ["b", undefined, "b"].
        for (int i = 0; i <= m.groupCount(); i++)
        {
            String group = m.group(i);
            a.setElementAt(i, group == null ? Value.UNDEFINED : Value.makeStringValue(group));
        }
        a.addField(Names.index, 0, Value.makeIntegerValue(m.start()));
        a.addField(Names.input, 0, Value.makeStringValue(input));
        return Value.makeObjectValue(a);
    }

    /**
     * RegExp.prototype.exec (ES3 section 15.10.6.2).
     */
    long exec(String s) throws ThrownValue
    {
        int lastIndex = 0;
        if (_global)
        {
            double d = Convert.toInteger(getField(Names.lastIndex));
            // An out-of-range lastIndex, such as 5 on a 3-character string, resets it and fails
            // without searching. A lastIndex equal to the length is still searched.
            if (d < 0 || d > s.length())
            {
                putField(Names.lastIndex, Value.ZERO);
                return Value.NULL;
            }
            lastIndex = (int) d;
        }
        Matcher m = matcher(s);
        if (!m.find(lastIndex))
        {
            if (_global)
                putField(Names.lastIndex, Value.ZERO);
            return Value.NULL;
        }
        if (_global)
            putField(Names.lastIndex, Value.makeIntegerValue(m.end()));
        return matchArray(m, s);
    }
}
