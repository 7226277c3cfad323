/*
 * Implements Array construction and the Array.prototype methods for any object that has a length
 * field and numbered elements. Every method works only through the static helpers length, get,
 * has, put and setLength. Most methods read length once, then copy, shift or delete elements by
 * index, and write length last. Indexes that has() reports absent stay holes instead of becoming
 * undefined values. populate() installs each method on the prototype as an anonymous HostFunction.
 * sort gathers the present values, merge-sorts them with compare, and writes them back at the
 * front.
 */
package net.rim.ecmascript.runtime;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * Internal representation for the javascript Array prototype object (ES3 section 15.4.4). The
 * methods work on any object with a length and numbered fields.
 */
class ESArrayPrototype extends ESArray
{
    /**
     * Array(length) or Array(item, ...), with or without new.
     */
    static class Constructor extends net.rim.ecmascript.runtime.Constructor
    {
        Constructor()
        {
            // Needs GlobalObject.getInstance() to return a global whose arrayPrototype is already
            // built, because it goes to the base constructor together with Names.Array.
            super(Names.Array, GlobalObject.getInstance().arrayPrototype);
        }

        public long run() throws ThrownValue
        {
            ESArray array = new ESArray();
            int n = getNumParms();
            // Only a lone numeric argument counts as a length, so Array("3") or Array(1, 2) create
            // elements instead.
            if (n == 1 && Value.isNumber(getParm(0)))
            {
                long length = Convert.toUint32(getParm(0));
                // toUint32 changes any value that is not a whole number in 0..2^32-1. 3.5 becomes
                // 3 and -1 becomes 4294967295, both differ from the argument, so each throws a
                // RangeError.
                if (length != Convert.toDouble(getParm(0)))
                    throw ThrownValue.rangeError(Resources.getString(J2SEConstants.runtimeInappropriateArrayLength),
                                                 Convert.toString(getParm(0)));
                array.setLength(length);
            }
            else
            {
                // With no arguments the loop does not run and an empty array comes back; otherwise
                // argument i becomes element i.
                for (int i = 0; i < n; i++)
                    array.setElementAt(i, getParm(i));
            }
            return Value.makeObjectValue(array);
        }
    }

    ESArrayPrototype()
    {
        // The prototype object is itself an array, and its own prototype is the global Object
        // prototype.
        super(Names.Array, GlobalObject.getInstance().objectPrototype);
    }

    static long length(ESObject o) throws ThrownValue
    {
        // Every method reads length through this helper and not through ESArray state, which is
        // why the methods work on any object with a length field.
        return Convert.toUint32(o.getField(Names.length));
    }

    static long get(ESObject o, long i) throws ThrownValue
    {
        // Reads by numeric key and cannot tell a hole from a stored value, so callers that must
        // keep holes check has first.
        return o.getElement(Value.makeLongValue(i));
    }

    static boolean has(ESObject o, long i) throws ThrownValue
    {
        // Presence is tested on the decimal field name, so index 5 looks up the field "5".
        return o.hasField(Long.toString(i).intern());
    }

    static void put(ESObject o, long i, long value) throws ThrownValue
    {
        o.putElement(Value.makeLongValue(i), value);
    }

    static void setLength(ESObject o, long length) throws ThrownValue
    {
        // Writes length as a plain field, and the methods call it last, after every element move.
        o.putField(Names.length, Value.makeLongValue(length));
    }

    static String join(ESObject o, String separator) throws ThrownValue
    {
        // Separators go only between elements, so three elements with "," give a,b,c and a length
        // of 0 gives the empty string. Every index, hole or not, is read through get and converted
        // by Convert.toJoinString.
        long len = length(o);
        StringBuffer b = new StringBuffer();
        for (long i = 0; i < len; i++)
        {
            if (i > 0)
                b.append(separator);
            b.append(Convert.toJoinString(get(o, i), true));
        }
        return b.toString();
    }

    /**
     * The relative index of ES3 slice and splice: negative counts from the end.
     */
    static long relative(long value, long len) throws ThrownValue
    {
        // The value goes through Convert.toInteger. A negative result counts back from len and
        // stops at 0, while a positive one stops at len: with len 5, -2 gives 3, -9 gives 0 and 7
        // gives 5.
        double d = Convert.toInteger(value);
        if (d < 0)
            return (long) Math.max(len + d, 0);
        return (long) Math.min(d, len);
    }

    private static int compare(ESFunction comparefn, long a, long b) throws ThrownValue
    {
        // undefined sorts after every other value and two undefined values compare equal, so the
        // comparator never receives undefined.
        int ta = Value.getType(a);
        int tb = Value.getType(b);
        if (ta == Value.UNDEFINED_TYPE)
            return tb == Value.UNDEFINED_TYPE ? 0 : 1;
        if (tb == Value.UNDEFINED_TYPE)
            return -1;
        if (comparefn != null)
        {
            // The comparator is called with a null this and the two values, and only the sign of
            // its numeric result is kept.
            double d = Convert.toDouble(Context.callFunction(comparefn, null, new long[] { a, b }, 0, 2, false));
            return d < 0 ? -1 : d > 0 ? 1 : 0;
        }
        // With no comparator both values are compared as strings in String.compareTo order, so 10
        // sorts before 9.
        return Convert.toString(a).compareTo(Convert.toString(b));
    }

    private static void mergeSort(long[] a, long[] tmp, int lo, int hi, ESFunction comparefn) throws ThrownValue
    {
        // Sorts a[lo..hi) in place, using the same range of tmp as scratch; ranges of zero or one
        // element are already sorted.
        if (hi - lo < 2)
            return;
        // The unsigned shift keeps the midpoint right even if lo + hi overflows int.
        int mid = (lo + hi) >>> 1;
        mergeSort(a, tmp, lo, mid, comparefn);
        mergeSort(a, tmp, mid, hi, comparefn);
        int i = lo;
        int j = mid;
        int k = lo;
        // The right element is taken only when it is strictly smaller, so equal elements keep
        // their original order and the sort is stable.
        while (i < mid && j < hi)
            tmp[k++] = compare(comparefn, a[j], a[i]) < 0 ? a[j++] : a[i++];
        while (i < mid)
            tmp[k++] = a[i++];
        while (j < hi)
            tmp[k++] = a[j++];
        // The merged run is copied back so the caller sees a sorted over the same range.
        System.arraycopy(tmp, lo, a, lo, hi - lo);
    }

    void populate()
    {
        // Links back to the Array constructor without making the field enumerable.
        addField(Names.constructor, DontEnum, Value.makeObjectValue(GlobalObject.getInstance().arrayConstructor));

        addHostFunction(new HostFunction(Names.Array, Names.toString)
            {
                public long run() throws ThrownValue
                {
                    // toString and toLocaleString both join with a comma and no other separator.
                    return Value.makeStringValue(join(getThis(), ","));
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.toLocaleString)
            {
                public long run() throws ThrownValue
                {
                    return Value.makeStringValue(join(getThis(), ","));
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.join, 1)
            {
                public long run() throws ThrownValue
                {
                    long separator = getParm(0);
                    // Only an undefined separator falls back to ","; any other value goes through
                    // Convert.toString.
                    return Value.makeStringValue(join(getThis(), Value.getType(separator) == Value.UNDEFINED_TYPE
                                                                 ? "," : Convert.toString(separator)));
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.reverse)
            {
                public long run() throws ThrownValue
                {
                    ESObject o = getThis();
                    long len = length(o);
                    // Swaps from both ends toward the middle, and len 0 makes upper -1 so the loop
                    // does not run. Both presences and both values are read before either write,
                    // and a hole at one end becomes a deleted index at the other.
                    for (long lower = 0, upper = len - 1; lower < upper; lower++, upper--)
                    {
                        boolean hasLower = has(o, lower);
                        boolean hasUpper = has(o, upper);
                        long lowerValue = get(o, lower);
                        long upperValue = get(o, upper);
                        if (hasUpper)
                            put(o, lower, upperValue);
                        else
                            o.deleteElement(Value.makeLongValue(lower));
                        if (hasLower)
                            put(o, upper, lowerValue);
                        else
                            o.deleteElement(Value.makeLongValue(upper));
                    }
                    return Value.makeObjectValue(o);
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.sort, 1)
            {
                public long run() throws ThrownValue
                {
                    ESObject o = getThis();
                    // compare treats a null comparefn as no comparator.
                    ESFunction comparefn = Value.checkIfFunctionValue(getParm(0));
                    long len = length(o);
                    int n = 0;
                    long[] values = new long[0];
                    // Holes are skipped, so the n present values get packed at the front. The
                    // buffer grows as n*2+1: 1, 3, 7 and so on.
                    for (long i = 0; i < len; i++)
                        if (has(o, i))
                        {
                            if (n == values.length)
                            {
                                long[] grown = new long[n * 2 + 1];
                                System.arraycopy(values, 0, grown, 0, n);
                                values = grown;
                            }
                            values[n++] = get(o, i);
                        }
                    // Trimmed to exactly n so the sort covers only present values.
                    long[] sorted = new long[n];
                    System.arraycopy(values, 0, sorted, 0, n);
                    // The sort is bracketed by startRecurse and endRecurse, and the finally ends
                    // it even when a comparator throws. In that case o is left unchanged, because
                    // nothing is written back until the sort completes.
                    Object state = startRecurse();
                    try
                    {
                        mergeSort(sorted, new long[n], 0, n, comparefn);
                    }
                    finally
                    {
                        endRecurse(state);
                    }
                    // Sorted values go to indexes 0..n-1, and every index from n to len-1 is
                    // deleted. For example, [3, hole, 1] gives 1 and 3 at 0 and 1, index 2
                    // deleted, and the length stays 3.
                    for (int i = 0; i < n; i++)
                        put(o, i, sorted[i]);
                    for (long i = n; i < len; i++)
                        o.deleteElement(Value.makeLongValue(i));
                    return Value.makeObjectValue(o);
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.push, 1)
            {
                public long run() throws ThrownValue
                {
                    ESObject o = getThis();
                    long len = length(o);
                    // Each argument goes to the next index in turn, and the new length is both
                    // stored and returned.
                    for (int i = 0; i < getNumParms(); i++)
                        put(o, len++, getParm(i));
                    setLength(o, len);
                    return Value.makeLongValue(len);
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.pop)
            {
                public long run() throws ThrownValue
                {
                    ESObject o = getThis();
                    long len = length(o);
                    // An empty object still has its length written as 0, and undefined is
                    // returned.
                    if (len == 0)
                    {
                        setLength(o, 0);
                        return Value.UNDEFINED;
                    }
                    // The last element is read, then deleted, and only then is the length shrunk
                    // by one.
                    long v = get(o, len - 1);
                    o.deleteElement(Value.makeLongValue(len - 1));
                    setLength(o, len - 1);
                    return v;
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.shift)
            {
                public long run() throws ThrownValue
                {
                    ESObject o = getThis();
                    long len = length(o);
                    if (len == 0)
                    {
                        setLength(o, 0);
                        return Value.UNDEFINED;
                    }
                    // The first value is read before the loop overwrites index 0; holes move down
                    // as deletions.
                    long first = get(o, 0);
                    for (long k = 1; k < len; k++)
                    {
                        if (has(o, k))
                            put(o, k - 1, get(o, k));
                        else
                            o.deleteElement(Value.makeLongValue(k - 1));
                    }
                    // The last index is always deleted, because its value has moved down or it was
                    // already absent.
                    o.deleteElement(Value.makeLongValue(len - 1));
                    setLength(o, len - 1);
                    return first;
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.unshift, 1)
            {
                public long run() throws ThrownValue
                {
                    ESObject o = getThis();
                    long len = length(o);
                    int n = getNumParms();
                    // Elements move from the top down, so none is overwritten before it has moved.
                    // With len 2 and one argument, index 1 goes to 2, index 0 goes to 1, and then
                    // the argument lands at 0.
                    for (long k = len - 1; k >= 0; k--)
                    {
                        if (has(o, k))
                            put(o, k + n, get(o, k));
                        else
                            o.deleteElement(Value.makeLongValue(k + n));
                    }
                    for (int i = 0; i < n; i++)
                        put(o, i, getParm(i));
                    setLength(o, len + n);
                    return Value.makeLongValue(len + n);
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.slice, 2)
            {
                public long run() throws ThrownValue
                {
                    ESObject o = getThis();
                    long len = length(o);
                    // start and end are relative indexes, so negative values count from the end.
                    long start = relative(getParm(0), len);
                    long end = Value.getType(getParm(1)) == Value.UNDEFINED_TYPE ? len : relative(getParm(1), len);
                    ESArray a = new ESArray();
                    long n = 0;
                    // n counts every index in range, holes included, so holes keep their offsets
                    // in the result. When start >= end the loop does not run and n stays 0.
                    for (long k = start; k < end; k++, n++)
                        if (has(o, k))
                            a.setElementAt(n, get(o, k));
                    a.setLength(Math.max(n, 0));
                    return Value.makeObjectValue(a);
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.splice, 2)
            {
                public long run() throws ThrownValue
                {
                    ESObject o = getThis();
                    long len = length(o);
                    long start = relative(getParm(0), len);
                    // With fewer than two arguments everything from start on is removed; otherwise
                    // the count is clamped to 0..len-start.
                    long deleteCount = getNumParms() < 2 ? len - start
                                       : (long) Math.min(Math.max(Convert.toInteger(getParm(1)), 0), len - start);
                    ESArray removed = new ESArray();
                    // removed keeps holes at their offsets and gets length deleteCount even when
                    // some indexes were absent.
                    for (long k = 0; k < deleteCount; k++)
                        if (has(o, start + k))
                            removed.setElementAt(k, get(o, start + k));
                    removed.setLength(deleteCount);
                    int items = Math.max(getNumParms() - 2, 0);
                    // Fewer items than deleted elements shifts the tail left. With len 5, start 1,
                    // deleteCount 2 and one item, index 3 moves to 2 and index 4 moves to 3.
                    if (items < deleteCount)
                    {
                        for (long k = start; k < len - deleteCount; k++)
                        {
                            if (has(o, k + deleteCount))
                                put(o, k + items, get(o, k + deleteCount));
                            else
                                o.deleteElement(Value.makeLongValue(k + items));
                        }
                        // Deletes the slots left over past the new end; in that example only index
                        // 4 goes.
                        for (long k = len; k > len - deleteCount + items; k--)
                            o.deleteElement(Value.makeLongValue(k - 1));
                    }
                    else if (items > deleteCount)
                    {
                        // More items than deleted elements shifts the tail right, starting from
                        // the top. With len 3, start 1, no deletions and two items, index 2 moves
                        // to 4 and index 1 moves to 3.
                        for (long k = len - deleteCount; k > start; k--)
                        {
                            if (has(o, k + deleteCount - 1))
                                put(o, k + items - 1, get(o, k + deleteCount - 1));
                            else
                                o.deleteElement(Value.makeLongValue(k + items - 1));
                        }
                    }
                    // The items then fill the gap from start on.
                    for (int i = 0; i < items; i++)
                        put(o, start + i, getParm(i + 2));
                    // New length is len - deleteCount + items, so 5 - 2 + 1 gives 4.
                    setLength(o, len - deleteCount + items);
                    return Value.makeObjectValue(removed);
                }
            });

        addHostFunction(new HostFunction(Names.Array, Names.concat, 1)
            {
                public long run() throws ThrownValue
                {
                    ESArray a = new ESArray();
                    long n = 0;
                    // i = -1 stands for this, so the receiver comes first. Arrays are spread, with
                    // holes advancing n but left unset, and any other value is appended as one
                    // element.
                    for (int i = -1; i < getNumParms(); i++)
                    {
                        long item = i < 0 ? Value.makeObjectValue(getThis()) : getParm(i);
                        ESArray array = Value.checkIfArrayValue(item);
                        if (array != null)
                        {
                            long len = length(array);
                            for (long k = 0; k < len; k++, n++)
                                if (has(array, k))
                                    a.setElementAt(n, get(array, k));
                        }
                        else
                            a.setElementAt(n++, item);
                    }
                    a.setLength(n);
                    return Value.makeObjectValue(a);
                }
            });
    }
}
