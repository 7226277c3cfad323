/*
 * Builds the String constructor, with fromCharCode, and the methods of String.prototype. Each
 * method gets its receiver's text from thisString and its numeric arguments from intParm or
 * ESArrayPrototype.relative, then works on Java strings. match, replace, search and split take
 * either a RegExp or a value regExpParm compiles as a pattern. Apart from non-global match, they
 * drive Java Matchers directly instead of calling exec. replace produces each replacement through
 * replaceOne, which either expands $ forms in expand or calls a script function between
 * startRecurse and endRecurse.
 */
package net.rim.ecmascript.runtime;

import java.util.regex.Matcher;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * Internal representation for the javascript String prototype object (ES3 section 15.5.4).
 */
class ESStringPrototype extends ESString
{
    /**
     * String(value) converts; new String(value) makes a String object.
     */
    static class Constructor extends net.rim.ecmascript.runtime.Constructor
    {
        Constructor()
        {
            super(Names.String, GlobalObject.getInstance().stringPrototype);
            // Each argument goes through ToInt32, and the cast to char keeps the low 16 bits. For
            // example, 65601 becomes 65, which is 'A'.
            addHostFunction(new HostFunction(Names.String, Names.fromCharCode, 1)
                {
                    public long run() throws ThrownValue
                    {
                        StringBuffer b = new StringBuffer();
                        for (int i = 0; i < getNumParms(); i++)
                            b.append((char) Convert.toInt32(getParm(i)));
                        return Value.makeStringValue(b.toString());
                    }
                });
        }

        public long run() throws ThrownValue
        {
            // With no argument at all the result is the empty string, while an explicit undefined
            // still goes through ToString.
            String s = getNumParms() == 0 ? "" : Convert.toString(getParm(0));
            if (calledAsConstructor())
                return Value.makeObjectValue(new ESString(s));
            return Value.makeStringValue(s);
        }
    }

    ESStringPrototype()
    {
        // The prototype is itself a String object whose value is the empty string.
        super("", true);
        setPrototype(GlobalObject.getInstance().objectPrototype);
    }

    /**
     * The string this stands for.
     */
    static String thisString(HostFunction f) throws ThrownValue
    {
        ESObject thiz = f.getThis();
        if (thiz instanceof ESString)
            return ((ESString) thiz).getValue();
        // Any other receiver is converted by ToString on the object, so these methods also work on
        // a plain object's string form.
        return Convert.toString(Value.makeObjectValue(thiz));
    }

    /**
     * Undefined gives defaultValue; otherwise ToInteger is clamped to the int range. For example,
     * 1e10 becomes Integer.MAX_VALUE, which keeps later comparisons with lengths within int.
     */
    static int intParm(HostFunction f, int i, int defaultValue) throws ThrownValue
    {
        long v = f.getParm(i);
        if (Value.getType(v) == Value.UNDEFINED_TYPE)
            return defaultValue;
        double d = Convert.toInteger(v);
        return d > Integer.MAX_VALUE ? Integer.MAX_VALUE : d < Integer.MIN_VALUE ? Integer.MIN_VALUE : (int) d;
    }

    /**
     * A RegExp is used as-is, keeping its flags and lastIndex. Anything else is compiled as a new
     * flagless pattern, with undefined as the empty pattern, so a string argument is read as
     * pattern syntax rather than literally.
     */
    private static ESRegExp regExpParm(long v) throws ThrownValue
    {
        ESObject o = Value.getObjectValue(v);
        if (o instanceof ESRegExp)
            return (ESRegExp) o;
        return new ESRegExp(Value.getType(v) == Value.UNDEFINED_TYPE ? "" : Convert.toString(v), "");
    }

    /**
     * The replacement text for one match, with its $ forms expanded (ES3 section 15.5.4.11).
     */
    private static String expand(String replacement, String s, int start, int end, String[] groups)
    {
        if (replacement.indexOf('$') == -1)
            return replacement;
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < replacement.length(); i++)
        {
            char c = replacement.charAt(i);
            // A $ at the very end of the replacement is copied literally.
            if (c != '$' || i + 1 == replacement.length())
            {
                b.append(c);
                continue;
            }
            char next = replacement.charAt(i + 1);
            // $$, $&, $` and $' insert a dollar, the match, the text before the match and the text
            // after it, each consuming two characters.
            if (next == '$')
            {
                b.append('$');
                i++;
            }
            else if (next == '&')
            {
                b.append(s.substring(start, end));
                i++;
            }
            else if (next == '`')
            {
                b.append(s.substring(0, start));
                i++;
            }
            else if (next == '\'')
            {
                b.append(s.substring(end));
                i++;
            }
            else if (Character.isDigit(next))
            {
                int n = next - '0';
                int used = 1;
                // A second digit is used only when the two-digit number names an existing group.
                // For example, with 3 groups, $12 means group 1 followed by the text 2.
                if (i + 2 < replacement.length() && Character.isDigit(replacement.charAt(i + 2)))
                {
                    int nn = n * 10 + (replacement.charAt(i + 2) - '0');
                    if (nn >= 1 && nn <= groups.length)
                    {
                        n = nn;
                        used = 2;
                    }
                }
                // A single $0, or a number above the group count, stays as text; with 2 groups, $5
                // remains "$5". A group that did not take part inserts nothing.
                if (n >= 1 && n <= groups.length)
                {
                    if (groups[n - 1] != null)
                        b.append(groups[n - 1]);
                    i += used;
                }
                else
                    b.append(c);
            }
            else
                b.append(c);
        }
        return b.toString();
    }

    /**
     * Without a function, the replacement string is expanded. With one, the function receives the
     * match, each group (undefined when unmatched), the match position and the whole string, and
     * its result goes through ToString.
     */
    private static String replaceOne(HostFunction f, ESFunction fn, String replacement, String s, int start, int end,
                                     String[] groups) throws ThrownValue
    {
        if (fn == null)
            return expand(replacement, s, start, end, groups);
        long[] args = new long[groups.length + 3];
        args[0] = Value.makeStringValue(s.substring(start, end));
        for (int i = 0; i < groups.length; i++)
            args[i + 1] = groups[i] == null ? Value.UNDEFINED : Value.makeStringValue(groups[i]);
        args[groups.length + 1] = Value.makeIntegerValue(start);
        args[groups.length + 2] = Value.makeStringValue(s);
        // The finally makes sure endRecurse runs even when the script callback throws; the
        // callback gets null as this.
        Object state = f.startRecurse();
        try
        {
            return Convert.toString(Context.callFunction(fn, null, args, 0, args.length, false));
        }
        finally
        {
            f.endRecurse(state);
        }
    }

    /**
     * Holds groups 1..groupCount without the whole match, with null for groups that did not take
     * part.
     */
    private static String[] groups(Matcher m)
    {
        String[] groups = new String[m.groupCount()];
        for (int i = 0; i < groups.length; i++)
            groups[i] = m.group(i + 1);
        return groups;
    }

    void populate()
    {
        // Every registration sits inside this try, so a ThrownValue from any call here leaves
        // through rethrow even though populate declares none.
        try
        {
        addField(Names.constructor, DontEnum, Value.makeObjectValue(GlobalObject.getInstance().stringConstructor));

        addHostFunction(new HostFunction(Names.String, Names.toString)
            {
                public long run() throws ThrownValue
                {
                    // Only a real String object is accepted here, with no conversion of other
                    // receivers.
                    if (!(getThis() instanceof ESString))
                        throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), getName());
                    return Value.makeStringValue(((ESString) getThis()).getValue());
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.valueOf)
            {
                public long run() throws ThrownValue
                {
                    if (!(getThis() instanceof ESString))
                        throw ThrownValue.typeError(Resources.getString(J2SEConstants.runtimeIncompatibleThis), getName());
                    return Value.makeStringValue(((ESString) getThis()).getValue());
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.charAt, 1)
            {
                public long run() throws ThrownValue
                {
                    String s = thisString(this);
                    int pos = intParm(this, 0, 0);
                    // A position outside the string gives the empty string, so "abc".charAt(3) is
                    // "".
                    return Value.makeStringValue(pos < 0 || pos >= s.length() ? "" : s.substring(pos, pos + 1));
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.charCodeAt, 1)
            {
                public long run() throws ThrownValue
                {
                    String s = thisString(this);
                    int pos = intParm(this, 0, 0);
                    // A position out of range gives NaN instead of a code.
                    return pos < 0 || pos >= s.length() ? Value.NaN : Value.makeIntegerValue(s.charAt(pos));
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.concat, 1)
            {
                public long run() throws ThrownValue
                {
                    StringBuffer b = new StringBuffer(thisString(this));
                    for (int i = 0; i < getNumParms(); i++)
                        b.append(Convert.toString(getParm(i)));
                    return Value.makeStringValue(b.toString());
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.indexOf, 1)
            {
                public long run() throws ThrownValue
                {
                    String s = thisString(this);
                    // The start is clamped to 0..length before Java's indexOf runs. For example,
                    // "abc".indexOf("", 10) gives 3.
                    int pos = Math.min(Math.max(intParm(this, 1, 0), 0), s.length());
                    return Value.makeIntegerValue(s.indexOf(Convert.toString(getParm(0)), pos));
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.lastIndexOf, 1)
            {
                public long run() throws ThrownValue
                {
                    String s = thisString(this);
                    double d = Convert.toDouble(getParm(1));
                    // A NaN position (d != d) searches from the end; otherwise the position is
                    // clamped to 0..length. For example, "abcabc".lastIndexOf("c", 4) gives 2.
                    int pos = d != d ? s.length() : (int) Math.min(Math.max(Convert.toInteger(getParm(1)), 0), s.length());
                    return Value.makeIntegerValue(s.lastIndexOf(Convert.toString(getParm(0)), pos));
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.localeCompare, 1)
            {
                public long run() throws ThrownValue
                {
                    int c = java.text.Collator.getInstance().compare(thisString(this), Convert.toString(getParm(0)));
                    // The default locale's Collator is used, and its result is folded to -1, 0 or
                    // 1.
                    return Value.makeIntegerValue(c < 0 ? -1 : c > 0 ? 1 : 0);
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.match, 1)
            {
                public long run() throws ThrownValue
                {
                    String s = thisString(this);
                    ESRegExp r = regExpParm(getParm(0));
                    // A non-global pattern behaves exactly like exec, result array or null
                    // included.
                    if (!r.isGlobal())
                        return r.exec(s);
                    Matcher m = r.matcher(s);
                    ESArray a = new ESArray();
                    int n = 0;
                    int from = 0;
                    while (from <= s.length() && m.find(from))
                    {
                        a.setElementAt(n++, Value.makeStringValue(m.group()));
                        from = m.end() == m.start() ? m.end() + 1 : m.end();
                    }
                    // lastIndex is reset afterwards, and no match at all gives null rather than an
                    // empty array.
                    r.putField(Names.lastIndex, Value.ZERO);
                    return n == 0 ? Value.NULL : Value.makeObjectValue(a);
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.replace, 2)
            {
                public long run() throws ThrownValue
                {
                    String s = thisString(this);
                    long pattern = getParm(0);
                    ESFunction fn = Value.checkIfFunctionValue(getParm(1));
                    // A callable second argument is kept as the callback; anything else is
                    // converted once to the replacement string.
                    String replacement = fn == null ? Convert.toString(getParm(1)) : null;
                    StringBuffer b = new StringBuffer();
                    ESObject o = Value.getObjectValue(pattern);
                    // A non-RegExp pattern is converted to a string, and only its first literal
                    // occurrence is replaced, with no groups available to $n.
                    if (!(o instanceof ESRegExp))
                    {
                        String p = Convert.toString(pattern);
                        int i = s.indexOf(p);
                        if (i == -1)
                            return Value.makeStringValue(s);
                        b.append(s.substring(0, i));
                        b.append(replaceOne(this, fn, replacement, s, i, i + p.length(), new String[0]));
                        b.append(s.substring(i + p.length()));
                        return Value.makeStringValue(b.toString());
                    }
                    ESRegExp r = (ESRegExp) o;
                    Matcher m = r.matcher(s);
                    // The search starts at 0 whatever lastIndex holds.
                    int last = 0;
                    int from = 0;
                    // Text between matches is copied from last, and each match is replaced. A
                    // non-global pattern stops after the first, and an empty match moves the
                    // search one past it as in match.
                    while (from <= s.length() && m.find(from))
                    {
                        b.append(s.substring(last, m.start()));
                        b.append(replaceOne(this, fn, replacement, s, m.start(), m.end(), groups(m)));
                        last = m.end();
                        if (!r.isGlobal())
                            break;
                        from = m.end() == m.start() ? m.end() + 1 : m.end();
                    }
                    // The tail after the last match is kept, so with no match the string comes
                    // back unchanged.
                    b.append(s.substring(last));
                    if (r.isGlobal())
                        r.putField(Names.lastIndex, Value.ZERO);
                    return Value.makeStringValue(b.toString());
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.search, 1)
            {
                public long run() throws ThrownValue
                {
                    // Always scans from the start and neither reads nor writes lastIndex, even for
                    // a global pattern.
                    Matcher m = regExpParm(getParm(0)).matcher(thisString(this));
                    return Value.makeIntegerValue(m.find() ? m.start() : -1);
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.slice, 2)
            {
                public long run() throws ThrownValue
                {
                    String s = thisString(this);
                    long len = s.length();
                    // Both ends come from ESArrayPrototype.relative against the length, with an
                    // undefined end meaning the length. A start at or past the end gives the empty
                    // string.
                    int start = (int) ESArrayPrototype.relative(getParm(0), len);
                    int end = Value.getType(getParm(1)) == Value.UNDEFINED_TYPE ? (int) len : (int) ESArrayPrototype.relative(getParm(1), len);
                    return Value.makeStringValue(start >= end ? "" : s.substring(start, end));
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.split, 2)
            {
                public long run() throws ThrownValue
                {
                    String s = thisString(this);
                    long separator = getParm(0);
                    // An undefined limit means 4294967295, the largest uint32; otherwise ToUint32
                    // applies. A limit of 0 returns an empty array at once.
                    long limit = Value.getType(getParm(1)) == Value.UNDEFINED_TYPE ? 0xFFFFFFFFL : Convert.toUint32(getParm(1));
                    ESArray a = new ESArray();
                    int n = 0;
                    if (limit == 0)
                        return Value.makeObjectValue(a);
                    // An undefined separator gives a one-element array holding the whole string.
                    if (Value.getType(separator) == Value.UNDEFINED_TYPE)
                    {
                        a.setElementAt(0, Value.makeStringValue(s));
                        return Value.makeObjectValue(a);
                    }
                    ESObject o = Value.getObjectValue(separator);
                    if (o instanceof ESRegExp)
                    {
                        Matcher m = ((ESRegExp) o).matcher(s);
                        // For an empty string, the result is empty if the pattern matches at
                        // position 0, and otherwise holds that one empty string.
                        if (s.length() == 0)
                        {
                            if (!m.lookingAt())
                                a.setElementAt(0, Value.makeStringValue(s));
                            return Value.makeObjectValue(a);
                        }
                        int p = 0;
                        int q = 0;
                        // p marks where the current piece starts and q where the next search
                        // begins. A match starting at the end of the string ends the loop.
                        while (q < s.length() && m.find(q) && m.start() < s.length())
                        {
                            if (m.end() == p)
                            {
                                q = m.start() + 1;
                                continue;
                            }
                            a.setElementAt(n++, Value.makeStringValue(s.substring(p, m.start())));
                            if (n == limit)
                                return Value.makeObjectValue(a);
                            // The captured groups follow each piece, undefined when unmatched, and
                            // each one counts toward the limit.
                            for (int g = 1; g <= m.groupCount(); g++)
                            {
                                a.setElementAt(n++, m.group(g) == null ? Value.UNDEFINED : Value.makeStringValue(m.group(g)));
                                if (n == limit)
                                    return Value.makeObjectValue(a);
                            }
                            p = m.end();
                            q = p;
                        }
                        // Whatever follows the last separator becomes the final element.
                        a.setElementAt(n, Value.makeStringValue(s.substring(p)));
                        return Value.makeObjectValue(a);
                    }
                    String sep = Convert.toString(separator);
                    // An empty separator splits into single characters, stopping at the limit.
                    if (sep.length() == 0)
                    {
                        for (int i = 0; i < s.length() && n < limit; i++)
                            a.setElementAt(n++, Value.makeStringValue(s.substring(i, i + 1)));
                        return Value.makeObjectValue(a);
                    }
                    int last = 0;
                    int i;
                    // Separators are found left to right without overlap, and the limit is checked
                    // after each piece. For example, "a,b,c".split(",", 2) gives ["a", "b"].
                    while ((i = s.indexOf(sep, last)) != -1)
                    {
                        a.setElementAt(n++, Value.makeStringValue(s.substring(last, i)));
                        if (n == limit)
                            return Value.makeObjectValue(a);
                        last = i + sep.length();
                    }
                    a.setElementAt(n, Value.makeStringValue(s.substring(last)));
                    return Value.makeObjectValue(a);
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.substring, 2)
            {
                public long run() throws ThrownValue
                {
                    String s = thisString(this);
                    // Both ends are clamped to 0..length and swapped if reversed, with an
                    // undefined end meaning the length. For example, "hello".substring(4, 1) gives
                    // "ell".
                    int start = Math.min(Math.max(intParm(this, 0, 0), 0), s.length());
                    int end = Math.min(Math.max(intParm(this, 1, s.length()), 0), s.length());
                    return Value.makeStringValue(s.substring(Math.min(start, end), Math.max(start, end)));
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.substr, 2)
            {
                public long run() throws ThrownValue
                {
                    String s = thisString(this);
                    int start = (int) ESArrayPrototype.relative(getParm(0), s.length());
                    // The count defaults to the characters left after start and is clamped between
                    // 0 and that remainder; a count of 0 or less gives the empty string.
                    int length = Math.min(Math.max(intParm(this, 1, s.length() - start), 0), s.length() - start);
                    return Value.makeStringValue(length <= 0 ? "" : s.substring(start, start + length));
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.toLowerCase)
            {
                public long run() throws ThrownValue
                {
                    // Java's default-locale case mapping serves both the plain and the locale
                    // forms below.
                    return Value.makeStringValue(thisString(this).toLowerCase());
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.toLocaleLowerCase)
            {
                public long run() throws ThrownValue
                {
                    return Value.makeStringValue(thisString(this).toLowerCase());
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.toUpperCase)
            {
                public long run() throws ThrownValue
                {
                    return Value.makeStringValue(thisString(this).toUpperCase());
                }
            });

        addHostFunction(new HostFunction(Names.String, Names.toLocaleUpperCase)
            {
                public long run() throws ThrownValue
                {
                    return Value.makeStringValue(thisString(this).toUpperCase());
                }
            });
        }
        catch (Throwable undeclared)
        {
            // rethrow never returns, so this throw only satisfies the compiler; the caught
            // Throwable propagates unwrapped.
            throw rethrow(undeclared);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }
}
