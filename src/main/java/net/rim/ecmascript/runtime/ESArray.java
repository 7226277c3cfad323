/*
 * Implements a script array whose elements are split between a growable long table for low indices
 * and ordinary named fields inherited from ESObject for far or attribute-bearing indices. Names
 * are first run through arrayIndex, and every property hook (get, put, add, delete, attributes,
 * enumeration) sends index names to the table when they fall inside it and to the superclass
 * otherwise. setElementAt is the single write path: it grows the table when an index is near
 * enough and moves any matching fields into the new slots. A slot holding Value.DEFAULT is a hole,
 * so lookups fall through to the field path.
 */
package net.rim.ecmascript.runtime;

import java.util.HashSet;
import java.util.Vector;

import net.rim.ecmascript.resources.J2SEConstants;
import net.rim.ecmascript.util.Resources;

/**
 * A script array: the low indices are kept in a dense table, far ones as plain fields.
 */
public class ESArray extends ESObject
{
    /**
     * Slots start as Value.DEFAULT holes, so the constructors must fill the table; a zero slot
     * would read as a real value.
     */
    private long[] _elements = new long[4];
    /**
     * One past the highest index written, or the value given to setLength; it is kept apart from
     * the table size and may exceed it.
     */
    private long _length;

    public ESArray()
    {
        super(Names.Array, GlobalObject.getInstance().arrayPrototype);
        java.util.Arrays.fill(_elements, Value.DEFAULT);
    }

    ESArray(String objectClass, ESObject prototype)
    {
        super(objectClass, prototype);
        java.util.Arrays.fill(_elements, Value.DEFAULT);
    }

    /**
     * The canonical array index a name stands for, or -1.
     */
    static long arrayIndex(String name)
    {
        // Accepts only canonical decimal indices: "42" gives 42, "042" and "" give -1, and more
        // than ten digits gives -1 before any overflow can occur.
        int len = name.length();
        if (len == 0 || len > 10)
            return -1;
        char c = name.charAt(0);
        if (c == '0')
            return len == 1 ? 0 : -1;
        long v = 0;
        for (int i = 0; i < len; i++)
        {
            c = name.charAt(i);
            if (c < '0' || c > '9')
                return -1;
            v = v * 10 + (c - '0');
        }
        // Ten digits fit easily in a long. The limit is exclusive, so "4294967295" gives -1 and
        // the largest index is 4294967294.
        return v < 4294967295L ? v : -1;
    }

    public long getLength()
    {
        return _length;
    }

    /**
     * Appends a value at the end of the array.
     */
    public void append(long value) throws ThrownValue
    {
        setElementAt(_length, value);
    }

    private boolean isDense(long index)
    {
        // Grows the table only for an index below twice its size plus 64; with 4 slots, index 71
        // stays dense but 72 becomes a field.
        return index < _elements.length || index < _elements.length * 2L + 64;
    }

    long getElementAt(long index) throws ThrownValue
    {
        if (index < _elements.length)
        {
            long v = _elements[(int) index];
            // A hole may still be backed by a field, or by whatever getField finds under the
            // decimal name.
            return v == Value.DEFAULT ? getField(Long.toString(index)) : v;
        }
        return getField(Long.toString(index));
    }

    void setElementAt(long index, long value) throws ThrownValue
    {
        if (index < _elements.length || isDense(index))
        {
            if (index >= _elements.length)
            {
                int oldLength = _elements.length;
                // New size is the larger of index + 1 and double: with 4 slots, index 10 gives 11
                // and index 5 gives 8.
                long[] elements = new long[(int) Math.max(index + 1, _elements.length * 2L)];
                java.util.Arrays.fill(elements, Value.DEFAULT);
                System.arraycopy(_elements, 0, elements, 0, _elements.length);
                _elements = elements;
                // Only when _length passed the old table can fields exist for indices that now fit
                // in the table.
                if (_length > oldLength)
                {
                    Vector v = new Vector();
                    super.enumerateOwn(v, new HashSet());
                    for (int i = 0; i < v.size(); i++)
                    {
                        String name = (String) v.elementAt(i);
                        long j = arrayIndex(name);
                        // Fields with attributes stay as fields, since the table cannot record
                        // attributes.
                        if (j >= oldLength && j < _elements.length && super.getAttributes(name) == 0)
                        {
                            _elements[(int) j] = super.getOwnProperty(name);
                            super.deleteField(name);
                        }
                    }
                }
            }
            _elements[(int) index] = value;
        }
        else
            super.addField(Long.toString(index).intern(), 0, value);
        if (index >= _length)
            _length = index + 1;
    }

    void setLength(long length) throws ThrownValue
    {
        if (length < _length)
        {
            // The table is never shrunk. Slots from the new length up to the old length or the
            // table end become holes.
            for (long i = length; i < Math.min(_length, _elements.length); i++)
                _elements[(int) i] = Value.DEFAULT;
            if (_length > _elements.length)
            {
                Vector v = new Vector();
                super.enumerateOwn(v, new HashSet());
                for (int i = 0; i < v.size(); i++)
                {
                    String name = (String) v.elementAt(i);
                    // Non-index names give -1, which is never at or above a non-negative length,
                    // so they survive.
                    if (arrayIndex(name) >= length)
                        super.deleteField(name);
                }
            }
        }
        _length = length;
    }

    long getOwnProperty(String name) throws ThrownValue
    {
        if (name == Names.length || name.equals(Names.length))
            return Value.makeLongValue(_length);
        long index = arrayIndex(name);
        // A hole comes back as Value.DEFAULT rather than falling through to the superclass.
        if (index >= 0 && index < _elements.length)
            return _elements[(int) index];
        return super.getOwnProperty(name);
    }

    public int getAttributes(String name)
    {
        if (name.equals(Names.length))
            return DontEnum | DontDelete;
        long index = arrayIndex(name);
        if (index >= 0 && index < _elements.length)
            return _elements[(int) index] == Value.DEFAULT ? -1 : 0;
        return super.getAttributes(name);
    }

    public void putField(String name, long value) throws ThrownValue
    {
        if (!notifyFieldChanged(name, value))
            return;
        if (name.equals(Names.length))
        {
            double d = Convert.toDouble(value);
            // The length must be an exact uint32: 1.5 becomes 1 and -1 becomes 4294967295, and
            // both throw a RangeError.
            long length = Convert.toUint32(value);
            if (length != d)
                throw ThrownValue.rangeError(Resources.getString(J2SEConstants.runtimeInappropriateArrayLength), Convert.toString(value));
            setLength(length);
            return;
        }
        long index = arrayIndex(name);
        if (index >= 0)
            setElementAt(index, value);
        else
            super.putField(name, value);
    }

    public void addField(String name, int attributes, long value)
    {
        long index = arrayIndex(name);
        if (index >= 0 && attributes == 0)
        {
            try
            {
                setElementAt(index, value);
                return;
            }
            catch (ThrownValue tv)
            {
                // cannot happen: setElementAt only stores
            }
        }
        super.addField(name, attributes, value);
    }

    public boolean deleteField(String name) throws ThrownValue
    {
        if (name.equals(Names.length))
            return false;
        long index = arrayIndex(name);
        // Clearing a slot reports success even if it was already a hole.
        if (index >= 0 && index < _elements.length)
        {
            _elements[(int) index] = Value.DEFAULT;
            return true;
        }
        return super.deleteField(name);
    }

    public long getElement(long element) throws ThrownValue
    {
        // The fast path is used only for a non-negative INTEGER value on an exact ESArray;
        // subclasses always go through the superclass lookup.
        if (Value.getType(element) == Value.INTEGER && (int) element >= 0 && getClass() == ESArray.class)
            return getElementAt((int) element);
        return super.getElement(element);
    }

    public void putElement(long element, long value) throws ThrownValue
    {
        if (Value.getType(element) == Value.INTEGER && (int) element >= 0 && getClass() == ESArray.class)
            setElementAt((int) element, value);
        else
            super.putElement(element, value);
    }

    void mark(Value.Marker m)
    {
        super.mark(m);
        // Holes are passed to the marker as well, since every slot is visited.
        for (int i = 0; i < _elements.length; i++)
            m.value(_elements[i]);
    }

    void enumerateOwn(Vector v, HashSet seen)
    {
        // Slots at or past _length are skipped, and the names come out in ascending order before
        // any field names.
        int n = (int) Math.min(_length, _elements.length);
        for (int i = 0; i < n; i++)
        {
            if (_elements[i] != Value.DEFAULT)
            {
                String name = Integer.toString(i).intern();
                if (seen.add(name))
                    v.addElement(name);
            }
        }
        // Seeding seen with length stops the superclass from listing it. Far indices held as
        // fields are then listed by the superclass.
        seen.add(Names.length);
        super.enumerateOwn(v, seen);
    }
}
