/*
 * Encodes every script value in one long and owns the table behind string and object handles. The
 * make methods pack values and the get methods unpack them by getType. Strings are interned, so
 * each distinct string has one handle, while an object keeps its handle in its own fields, tagged
 * with the table generation. Collection is a mark pass: startCollection begins it, roots are fed
 * through the Marker, and endCollection finishes it by freeing unmarked handles for reuse by
 * store.
 */
package net.rim.ecmascript.runtime;

import java.util.HashMap;

/**
 * A script value packed in a long. Numbers that are not whole ints are stored as the bits of the
 * double (every NaN as one NaN). All other values use the negative quiet NaN space: the type sits
 * in bits 40-42 and the payload (an int, a boolean, or the handle of a string or object) in the low
 * 32 bits. Strings and objects live in a handle table that is emptied when a new global object is
 * made, so equal strings and the same object always give the same long.
 */
public final class Value
{
    private Value() {}

    // Types returned by getType
    static final int INTEGER = 0;
    static final int DEFAULT_TYPE = 1;
    static final int UNDEFINED_TYPE = 2;
    static final int NULL_TYPE = 3;
    static final int BOOLEAN = 4;
    static final int STRING = 5;
    static final int OBJECT = 6;
    static final int DOUBLE = 7;

    /**
     * A value with all 13 top bits set is tagged. A stored double never has them all set, because
     * every NaN is stored as the positive CANONICAL_NAN.
     */
    private static final long TAG = 0xFFF8000000000000L;
    private static final long CANONICAL_NAN = 0x7FF8000000000000L;

    private static long tag(int type, int payload)
    {
        // The payload is masked to 32 bits so that a negative int does not spill into the tag. For
        // example, tag(INTEGER, -1) keeps -1 in the low word, and getPayload recovers it by
        // casting.
        return TAG | ((long) type << 40) | (payload & 0xFFFFFFFFL);
    }

    public static final long UNDEFINED = tag(UNDEFINED_TYPE, 0);
    public static final long NULL = tag(NULL_TYPE, 0);
    public static final long TRUE = tag(BOOLEAN, 1);
    public static final long FALSE = tag(BOOLEAN, 0);
    /** Answer of a redirection hook that leaves the field to the normal lookup. */
    public static final long DEFAULT = tag(DEFAULT_TYPE, 0);
    public static final long ZERO = tag(INTEGER, 0);
    public static final long ONE = tag(INTEGER, 1);
    public static final long NaN = CANONICAL_NAN;

    // The handle table
    private static Object[] _heap = new Object[1024];
    private static int _heapSize;
    /**
     * _generation marks handles from earlier tables as stale after reset. _epoch also changes
     * after each collection.
     */
    private static int _generation = 1;
    private static int _epoch = 1;
    private static HashMap _strings = new HashMap();
    private static int[] _free = new int[64];
    private static int _freeCount;
    private static final int MIN_THRESHOLD = 200000;
    /**
     * Number of live handles above which collectionWanted answers true. endCollection sets it to
     * twice the live count, never below MIN_THRESHOLD.
     */
    private static int _threshold = MIN_THRESHOLD;

    /**
     * Empties the handle table; values made before are no longer valid.
     */
    static synchronized void reset()
    {
        _heap = new Object[1024];
        _heapSize = 0;
        _strings = new HashMap();
        _freeCount = 0;
        _threshold = MIN_THRESHOLD;
        // Bumping the generation makes every object's old handle stale, so makeObjectValue stores
        // the object again in the new table.
        _generation++;
        _epoch++;
    }

    /**
     * Changes whenever handles may have been freed.
     */
    static int getEpoch()
    {
        return _epoch;
    }

    /**
     * Does the table hold enough handles to be worth collecting?
     */
    static boolean collectionWanted()
    {
        return _heapSize - _freeCount > _threshold;
    }

    /**
     * Follows the values reachable from the roots it is handed and frees the handles of the
     * others. Called only between statements of script code with no host function running, when
     * every live value is on the interpreter stack or reachable from the frames.
     */
    static final class Marker
    {
        /**
         * Sized when the collection starts. Handles stored later lie past its end and are never
         * marked, and endCollection does not look at them, so they survive.
         */
        private boolean[] _marked = new boolean[_heapSize];
        private java.util.IdentityHashMap _seen = new java.util.IdentityHashMap();
        private java.util.ArrayList _work = new java.util.ArrayList();

        void value(long v)
        {
            int type = getType(v);
            if (type == STRING)
                _marked[(int) v] = true;
            else if (type == OBJECT)
                object((ESObject) _heap[(int) v]);
        }

        void object(ESObject o)
        {
            // The identity map queues each object once, so cycles terminate.
            if (o != null && _seen.put(o, o) == null)
                _work.add(o);
        }

        void run()
        {
            while (!_work.isEmpty())
            {
                ESObject o = (ESObject) _work.remove(_work.size() - 1);
                // Objects with a stale generation, or with a handle newer than the collection, are
                // traversed but have no slot to mark.
                if (o._handleGeneration == _generation && o._handle < _marked.length)
                    _marked[o._handle] = true;
                o.mark(this);
            }
        }
    }

    static synchronized Marker startCollection()
    {
        return new Marker();
    }

    static synchronized void endCollection(Marker m)
    {
        m.run();
        for (int i = 0; i < m._marked.length; i++)
        {
            Object o = _heap[i];
            if (o == null || m._marked[i])
                continue;
            // A freed string leaves the intern map, so the same string later gets a new handle. A
            // freed object gets generation 0, so it is stored afresh if it is made a value again.
            if (o instanceof String)
                _strings.remove(o);
            else
                ((ESObject) o)._handleGeneration = 0;
            _heap[i] = null;
            if (_freeCount == _free.length)
            {
                int[] free = new int[_freeCount * 2];
                System.arraycopy(_free, 0, free, 0, _freeCount);
                _free = free;
            }
            _free[_freeCount++] = i;
        }
        // For example, 150000 live handles after freeing give a threshold of 300000.
        _threshold = Math.max(MIN_THRESHOLD, 2 * (_heapSize - _freeCount));
        // The epoch changes because freed handles may now be reused for other values.
        _epoch++;
    }

    private static int store(Object o)
    {
        // Freed slots are reused, most recently freed first, before the table grows. The table
        // doubles when it is full.
        if (_freeCount > 0)
        {
            int i = _free[--_freeCount];
            _heap[i] = o;
            return i;
        }
        if (_heapSize == _heap.length)
        {
            Object[] heap = new Object[_heapSize * 2];
            System.arraycopy(_heap, 0, heap, 0, _heapSize);
            _heap = heap;
        }
        _heap[_heapSize] = o;
        return _heapSize++;
    }

    public static int getType(long value)
    {
        return (value & TAG) == TAG ? (int) ((value >>> 40) & 7) : DOUBLE;
    }

    static int getPayload(long value)
    {
        return (int) value;
    }

    public static long makeIntegerValue(int i)
    {
        return tag(INTEGER, i);
    }

    public static long makeBooleanValue(boolean b)
    {
        return b ? TRUE : FALSE;
    }

    /**
     * Whole numbers that fit an int (other than -0) are kept as ints.
     */
    public static long makeDoubleValue(double d)
    {
        int i = (int) d;
        // Whole values that fit an int are stored as INTEGER, so 3.0 becomes integer 3. -0.0 casts
        // to 0, but 1/d is negative infinity, so it stays a double. 1e10 saturates the cast and
        // fails i == d. NaN casts to 0 and also fails, and is then canonicalized.
        if (i == d && (i != 0 || 1 / d > 0))
            return tag(INTEGER, i);
        if (d != d)
            return CANONICAL_NAN;
        return Double.doubleToRawLongBits(d);
    }

    public static long makeLongValue(long l)
    {
        // A long that survives the round trip through int is stored as an integer. Larger ones go
        // through double and may lose precision.
        if ((int) l == l)
            return tag(INTEGER, (int) l);
        return makeDoubleValue((double) l);
    }

    public static synchronized long makeStringValue(String s)
    {
        if (s == null)
            return NULL;
        Integer handle = (Integer) _strings.get(s);
        if (handle == null)
        {
            handle = new Integer(store(s));
            _strings.put(s, handle);
        }
        return tag(STRING, handle.intValue());
    }

    public static synchronized long makeObjectValue(ESObject o)
    {
        if (o == null)
            return NULL;
        if (o._handleGeneration != _generation)
        {
            o._handle = store(o);
            o._handleGeneration = _generation;
        }
        return tag(OBJECT, o._handle);
    }

    public static int getIntegerValue(long value)
    {
        switch (getType(value))
        {
        case INTEGER:
            return (int) value;
        case DOUBLE:
            return (int) Double.longBitsToDouble(value);
        case BOOLEAN:
            // For booleans this is the payload: 1 for true and 0 for false.
            return (int) value;
        default:
            return 0;
        }
    }

    public static double getDoubleValue(long value)
    {
        switch (getType(value))
        {
        case INTEGER:
            return (int) value;
        case DOUBLE:
            return Double.longBitsToDouble(value);
        default:
            return Double.NaN;
        }
    }

    public static boolean getBooleanValue(long value)
    {
        return Convert.toBoolean(value);
    }

    /**
     * The string of a string value, or null for any other value.
     */
    public static synchronized String getStringValue(long value)
    {
        if (getType(value) != STRING)
            return null;
        // The low 32 bits of the value are the handle, and the (int) cast keeps exactly those
        // bits.
        return (String) _heap[(int) value];
    }

    public static synchronized ESObject getObjectValue(long value)
    {
        if (getType(value) != OBJECT)
            return null;
        return (ESObject) _heap[(int) value];
    }

    public static ESObject checkIfObjectValue(long value)
    {
        return getObjectValue(value);
    }

    public static ESFunction checkIfFunctionValue(long value)
    {
        ESObject o = getObjectValue(value);
        return o instanceof ESFunction ? (ESFunction) o : null;
    }

    public static ESArray checkIfArrayValue(long value)
    {
        ESObject o = getObjectValue(value);
        return o instanceof ESArray ? (ESArray) o : null;
    }

    static boolean isNumber(long value)
    {
        int type = getType(value);
        return type == INTEGER || type == DOUBLE;
    }
}
